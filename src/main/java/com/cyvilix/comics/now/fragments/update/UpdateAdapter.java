/*
 * Feeds a RecyclerView with a flat list of update rows, where each UpdateState's index selects the
 * row type: 0 is a comic card and 1 is a weekday header. One extra footer row of type 2 is
 * appended after the list. setData replaces the rows together with a map from group index to
 * header position, which getHeaderPosition reads back. Clicks go to an optional UpdateListener.
 * addCommentCount and setPraised change the stored ModelUpdateDay and request a rebind; setPraised
 * passes a payload so that only the praise counter is redrawn and animated.
 */
package com.cyvilix.comics.now.fragments.update;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.model.update.ModelCategory;
import com.cyvilix.comics.now.model.update.ModelUpdateDay;
import com.cyvilix.comics.now.model.update.UpdateState;
import com.cyvilix.comics.now.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateAdapter extends RecyclerView.Adapter {

    /**
     * Rows in display order. The adapter position equals the list index for every position except
     * the trailing footer at items.size().
     */
    private List<UpdateState> items = new ArrayList<>();
    /**
     * Maps a group index to the adapter position of that group's header; setData replaces the
     * whole map.
     */
    private Map<Integer, Integer> positionMap = new HashMap<>();

    private Context          context;
    private LayoutInflater   inflater;
    private UpdateListener   listener;
    /**
     * Loaded once and shared by every comic row; the payload bind clears it and restarts it on the
     * tapped row's praise view.
     */
    private Animation        praiseAnimation;

    public UpdateAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        praiseAnimation = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
    }

    public void setData(List<UpdateState> updates, Map<Integer, Integer> positions) {
        items.clear();
        items.addAll(updates);

        positionMap.clear();
        positionMap.putAll(positions);

        notifyDataSetChanged();
    }

    /**
     * When the group has no entry, returns getItemCount(), one past the last position; e.g. with 7
     * items plus the footer, an unknown group yields 8.
     */
    public int getHeaderPosition(int groupIndex) {
        if (positionMap.containsKey(groupIndex)) return positionMap.get(groupIndex);

        return getItemCount();
    }

    /**
     * Returns the row's count field, which onBindViewHolder treats as a day offset for header
     * rows; the position must be below items.size().
     */
    public int getWeekday(int position) {
        return items.get(position).getCount();
    }

    /**
     * Only positions below items.size() whose row is a comic (index 0) are updated. The count is
     * added to the stored comment count.
     */
    public void addCommentCount(int position, int count) {
        if (items.size() > position &&
                items.get(position).getIndex() == 0) {
            items.get(position).getUpdateDay().setCommentCount(
                    items.get(position).getUpdateDay().getCommentCount() + count);
            notifyItemChanged(position);
        }
    }

    /**
     * Sets the like flag and moves the hot count by one in the matching direction. The count
     * changes on every call whatever the previous flag was, so calling twice with true adds two.
     * The "praise" payload sends the rebind to the partial overload below.
     */
    public void setPraised(int position, boolean isPraised) {
        if (items.size() > position &&
                items.get(position).getIndex() == 0) {
            items.get(position).getUpdateDay().setLike(isPraised);
            int praiseCount = items.get(position).getUpdateDay().getHotCount();

            if (isPraised) {
                items.get(position).getUpdateDay().setHotCount(praiseCount + 1);
            } else {
                items.get(position).getUpdateDay().setHotCount(praiseCount - 1);
            }

            notifyItemChanged(position, "praise");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the feedback footer
        if (position == getItemCount() - 1) return 2;
        // This lookup comes after the footer test because items has no element at the footer
        // position.
        return items.get(position).getIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // View types match getItemViewType: 1 is the header, 0 is a comic and 2 is the footer.
        switch (viewType) {
            case 1:
                holder = new WeekdayHolder(inflater.inflate(R.layout.item_update_title, parent, false));
                break;
            case 0:
                holder = new ComicHolder(inflater.inflate(R.layout.item_update, parent, false));
                break;
            case 2:
                holder = new FeedbackHolder(inflater.inflate(R.layout.item_updated_bottom, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WeekdayHolder) {
            // The header's count is a day offset back from today. Calendar.DAY_OF_WEEK runs from 1
            // to 7, so subtracting 1 makes it zero based, and adding 7 keeps the sum positive for
            // offsets 0 to 6 before the modulo. E.g. today 4 with offset 2 gives (4 - 2 - 1 + 7) %
            // 7 = 1, and offset 0 gives 3; the result indexes the weekday string array.
            int offset   = items.get(position).getCount();
            int today    = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            int intRange = 7;
            int day = (Math.abs(today - offset - 1 + intRange) % intRange);

            ((WeekdayHolder) holder).dayLabel.setText(
                    context.getResources().getStringArray(R.array.weekday)[day]);
        } else if (holder instanceof ComicHolder) {
            bindComic((ComicHolder) holder, position);
        } else if (holder instanceof FeedbackHolder){
            ((FeedbackHolder) holder).feedbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onFeedbackClick();
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        Logger.d("UpdateAdapter", "onBindViewHolder payloads size = " + payloads.size());
        
        // An empty payload list means a full rebind, as requested by setData or addCommentCount.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Logger.d("UpdateAdapter", "onBindViewHolder payloads = " + payloads.get(0).toString());
            // Any non-empty payload is handled as a praise change; only comic rows react, and
            // other holders are left as they are.
            if (holder instanceof ComicHolder) {
                // Bind only changed view.
                ModelUpdateDay comic = items.get(position).getUpdateDay();

                ((ComicHolder) holder).praiseView.setSelected(comic.isLike());
                ((ComicHolder) holder).praiseView.setText("" + comic.getHotCount());

                ((ComicHolder) holder).praiseView.clearAnimation();
                ((ComicHolder) holder).praiseView.startAnimation(praiseAnimation);
            }
        }
    }

    /**
     * Fills every view of a comic card from the row's ModelUpdateDay and attaches the click
     * handlers. The position and comic are captured at bind time and passed to the listener as
     * they were then.
     */
    private void bindComic(ComicHolder holder, final int position) {
        final ModelUpdateDay comic = items.get(position).getUpdateDay();

        // Only the first category is shown. A null or empty list hides the label, so a recycled
        // view does not keep a previous comic's category.
        if (comic.getCategory() != null && comic.getCategory().size() > 0) {
            ModelCategory modelCategory = comic.getCategory().get(0);

            holder.categoryView.setText(modelCategory.getName());

            // Colour types 1 to 9 each pick a background; any other value leaves the background as
            // it was.
            switch (modelCategory.getColorType()) {
                case 1:
                    holder.categoryView.setBackgroundResource(R.drawable.bg_update_category1);
                    break;
                case 2:
                    holder.categoryView.setBackgroundResource(R.drawable.bg_update_category2);
                    break;
                case 3:
                    holder.categoryView.setBackgroundResource(R.drawable.bg_update_category3);
                    break;
                case 4:
                    holder.categoryView.setBackgroundResource(R.drawable.bg_update_category4);
                    break;
                case 5:
                    holder.categoryView.setBackgroundResource(R.drawable.bg_update_category5);
                    break;
                case 6:
                    holder.categoryView.setBackgroundResource(R.drawable.bg_update_category6);
                    break;
                case 7:
                    holder.categoryView.setBackgroundResource(R.drawable.bg_update_category7);
                    break;
                case 8:
                    holder.categoryView.setBackgroundResource(R.drawable.bg_update_category8);
                    break;
                case 9:
                    holder.categoryView.setBackgroundResource(R.drawable.bg_update_category9);
                    break;
            }

            holder.categoryView.setVisibility(View.VISIBLE);
        } else {
            holder.categoryView.setVisibility(View.GONE);
        }

        holder.nameView.setText(comic.getName());
        holder.coverView.setImageURI(comic.getCover());
        holder.chapterView.setText(comic.getLastChapterName());
        holder.praiseView.setSelected(comic.isLike());
        holder.praiseView.setText("" + comic.getHotCount());
        holder.praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPraiseClick(position, comic);
            }
        });
        holder.commentView.setText("" + comic.getCommentCount());
        holder.commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCommentClick(position, comic);
            }
        });
        holder.titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onTitleClick(comic);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCoverClick(comic);
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows at all, not even the footer; otherwise the footer adds one,
        // e.g. 7 items give 8 rows.
        return items.isEmpty() ? 0 : items.size() + 1;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for taps on a comic card's parts and on the footer; the adapter changes no state
     * of its own when a tap happens.
     */
    interface UpdateListener {

        void onTitleClick(ModelUpdateDay comic);

        void onPraiseClick(int position, ModelUpdateDay comic);

        void onCommentClick(int position, ModelUpdateDay comic);

        void onCoverClick(ModelUpdateDay comic);

        void onFeedbackClick();

    }

    /**
     * Looks up the card's child views once per inflated layout, so binding does not repeat
     * findViewById.
     */
    class ComicHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView categoryView;
        TextView chapterView;
        TextView praiseView;
        TextView commentView;
        View     titleBar;
        SimpleDraweeView coverView;

        public ComicHolder(View itemView) {
            super(itemView);

            titleBar = itemView.findViewById(R.id.v_title);
            categoryView = (TextView) itemView.findViewById(R.id.tv_category);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            chapterView = (TextView) itemView.findViewById(R.id.tv_chapter_name);
            praiseView = (TextView) itemView.findViewById(R.id.tv_praise);
            commentView = (TextView) itemView.findViewById(R.id.tv_comment);
        }
    }

    class WeekdayHolder extends RecyclerView.ViewHolder {

        TextView dayLabel;

        public WeekdayHolder(View itemView) {
            super(itemView);

            dayLabel = (TextView) itemView.findViewById(R.id.tv_week_day);
        }
    }

    class FeedbackHolder extends RecyclerView.ViewHolder {

        private View feedbackView;

        public FeedbackHolder(View itemView) {
            super(itemView);

            feedbackView = itemView.findViewById(R.id.ll_feedback);
        }
    }
}
