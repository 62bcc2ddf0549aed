/*
 * Feeds a RecyclerView with one header row followed by one row per chapter. Position 0 is the
 * header, with the status texts and a sort icon, and position p from 1 on shows chapters[p-1], so
 * the item count is always the chapter count plus one. setHeaderAndChapters and setReadState copy
 * what they are given into lists the adapter owns and redraw every row. Today's day-of-year and
 * year are read once in the constructor and decide each row's "new" tag. Taps on the sort icon
 * reverse the list in place, and taps on a chapter row go to the registered ChapterClickListener.
 */
package com.cyvilix.comics.now.activities.detail;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.model.detail.ModelChapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ChapterListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * One animation object is shared by every header bind. It turns 0 to 180 degrees about the
     * icon's centre and keeps its end angle, so each tap replays the same 0-to-180 turn.
     */
    private RotateAnimation sortAnimation;
    /**
     * The adapter owns this list: it is filled from the caller's list by copying its references,
     * and the sort icon reverses it in place.
     */
    private List<ModelChapter> chapters = new ArrayList<>();
    private String status;
    private String statusDetail;
    /**
     * Values of ModelChapter.getIndex for chapters drawn in the read colour; contains() matches
     * them by value.
     */
    private List<Integer> readChapters = new ArrayList<>();
    /**
     * The getIndex value of the chapter that shows the read indicator. It starts at -1, which
     * matches no chapter unless one has index -1.
     */
    private int currentIndex = -1;

    /**
     * Uses the default locale and time zone. It is only used while binding a row.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Set once in the constructor, so an adapter kept past midnight still compares against the day
     * it was built.
     */
    private int todayOfYear;
    private int currentYear;

    /**
     * Replaces the header texts and every chapter. A null list leaves chapters empty, so only the
     * header row is shown.
     */
    public void setHeaderAndChapters(String status, String statusDetail, List<ModelChapter> list) {
        this.status = status;
        this.statusDetail = statusDetail;
        chapters.clear();
        if (list != null) chapters.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces the highlighted chapter and the read set and redraws all rows. A null list clears
     * the read set.
     */
    public void setReadState(int currentIndex, List<Integer> list) {
        this.currentIndex = currentIndex;
        readChapters.clear();
        if (list != null) readChapters.addAll(list);
        notifyDataSetChanged();
    }

    public ChapterListAdapter(Context context) {
        this.context = context;
        // The inflater field is declared near the end of the class but must be set here, before
        // onCreateViewHolder runs.
        inflater = LayoutInflater.from(context);

        sortAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF,0.5f, RotateAnimation.RELATIVE_TO_SELF,0.5f);
        sortAnimation.setFillAfter(true);
        sortAnimation.setDuration(300);

        Calendar calendar = Calendar.getInstance();
        todayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        currentYear = calendar.get(Calendar.YEAR);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header. Every other position is a chapter row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns 0 or 1, so one of the two cases always assigns the holder.
        RecyclerView.ViewHolder finalHolder = null;
        switch (viewType) {
            case 0:
                finalHolder = new HeaderHolder(inflater.inflate(R.layout.item_detail_chapter_header, parent,false));
                break;
            case 1:
                finalHolder = new ChapterHolder(inflater.inflate(R.layout.item_detail_chapter, parent, false));
                break;
        }

        return finalHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChapterHolder) {
            // Subtracts one because the header takes position 0. For example, adapter position 1
            // binds chapters[0].
            bindChapter((ChapterHolder) holder, position-1);
        } else if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder);
        }
    }

    private void bindHeader(final HeaderHolder holder) {
        holder.statusText.setText(status);
        holder.statusDetailText.setText(statusDetail);

        // The listener is set again on every header bind. Reversing changes the order that later
        // binds read from, and the notified range starts at 1 with the chapter count, so it
        // redraws every chapter row and leaves the header alone.
        holder.sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                holder.sortIcon.startAnimation(sortAnimation);
                Collections.reverse(chapters);
                notifyItemRangeChanged(1,chapters.size());
            }
        });
    }

    private void bindChapter(final ChapterHolder holder, int position) {
        final ModelChapter chapter = chapters.get(position);
        // The cover view exists in the row layout but is always hidden for chapters.
        holder.cover.setVisibility(View.GONE);
        holder.nameText.setText(chapter.getName());

        // updateTime is treated as epoch milliseconds. A zero is still formatted here; only the
        // new tag below treats it specially.
        final Date date = new Date();
        date.setTime(chapter.getUpdateTime());
        holder.timeText.setText(dateFormat.format(date));

        long time = chapter.getUpdateTime();
        if (time == 0) holder.newTag.setVisibility(View.GONE);
        else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            // Example: today day 40, item day 39 gives a difference of 1, so the tag is shown; day
            // 38 gives 2, so it is hidden. Across years: today day 1, last year's item day 365
            // gives 1+365-365 = 1, shown (1+366-365 = 2, hidden, when last year had 366 days). A
            // later day in the same year gives a negative difference and also shows.
            int itemOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            int itemYear = calendar.get(Calendar.YEAR);
            // "new" when updated today or yesterday, also across a year boundary
            boolean showNew = (currentYear == itemYear && (todayOfYear-itemOfYear < 2) ||
                    (currentYear-itemYear == 1 && (todayOfYear+calendar.getActualMaximum(Calendar.DAY_OF_YEAR)-itemOfYear < 2)));

            holder.newTag.setVisibility(showNew ? View.VISIBLE : View.GONE);
        }
        holder.praiseText.setText(chapter.getHotCount() + "");
        // The indicator is shown only on the row whose chapter index equals currentIndex.
        holder.readIndicator.setVisibility(currentIndex != chapter.getIndex() ? View.GONE : View.VISIBLE);
        // Both branches set a colour because holders are recycled. Without the else branch, a
        // reused row would keep the grey of an earlier read chapter.
        if (readChapters.contains(chapter.getIndex())) {
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.gray_aeae));
        } else {
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black_2121));
        }

        // The listener field is read at click time, so a listener set after binding is still used.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (ChapterListAdapter.this.listener != null) {
                    listener.onChapterClick(chapter);
                }
            }
        });
    }

    class ChapterHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView nameText;
        TextView newTag;
        TextView timeText;
        TextView praiseText;
        ImageView readIndicator;

        public ChapterHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            newTag = (TextView) itemView.findViewById(R.id.tv_new_tag);
            praiseText = (TextView) itemView.findViewById(R.id.tv_praise);
            readIndicator = (ImageView) itemView.findViewById(R.id.iv_read_position);
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        TextView statusText;
        TextView statusDetailText;
        ImageView sortIcon;

        public HeaderHolder(View itemView) {
            super(itemView);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            statusDetailText = (TextView) itemView.findViewById(R.id.tv_status_detail);
            sortIcon = (ImageView) itemView.findViewById(R.id.iv_sort);
        }
    }

    @Override
    public int getItemCount() {return chapters.size() + 1;}

    private LayoutInflater inflater;

    /**
     * Called with the ModelChapter of the row that was tapped.
     */
    interface ChapterClickListener {
        void onChapterClick(ModelChapter chapter);
    }

    public void setListener(ChapterClickListener listener) {
        this.listener = listener;
    }

    private ChapterClickListener listener;
}
