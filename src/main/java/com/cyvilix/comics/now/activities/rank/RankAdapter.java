/*
 * Feeds a RecyclerView with ranked manga rows plus one footer row that exists only while there are
 * rows. The footer's look follows the load mode: BOTTOM gives the end view, while WAIT_TO_LOAD and
 * LOADING give a load-more view whose progress bar shows only when loading. Rows change through
 * replaceRanks, appendRanks and clearRanks, and setLoadMode rebinds just the footer, so callers
 * set the mode after changing rows. A row click passes that row's manga id to the listener.
 */
package com.cyvilix.comics.now.activities.rank;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.model.featured.ModelRank;

import java.util.ArrayList;
import java.util.List;

public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each constant's ordinal is the int view type, and getItemViewType and onCreateViewHolder
     * both map through ordinal, so the two stay in step if constants are reordered.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_CONTENT,
        ITEM_TYPE_BOTTOM,
        ITEM_TYPE_LOAD_MORE
    }

    public enum LOAD_MODE {
        BOTTOM,
        WAIT_TO_LOAD,
        LOADING
    }

    public interface OnMangaClickListener {
        void onMangaClick(String mangaId);
    }

    private List<ModelRank> rankList = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Starts as BOTTOM, so a fresh list shows the end footer until a caller says more pages exist.
     */
    private LOAD_MODE loadMode = LOAD_MODE.BOTTOM;
    private OnMangaClickListener listener;
    private Context context;

    public RankAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void replaceRanks(List<ModelRank> ranks) {
        rankList.clear();
        rankList.addAll(ranks);
        notifyDataSetChanged();
    }

    /**
     * Notifies only the rows added. With 20 rows the count is 21; appending 10 makes it 31, so 10
     * items are inserted at position 20, ahead of the footer. From empty, appending 5 goes from 0
     * to 6, inserting 6 at position 0. Appending an empty list inserts nothing.
     */
    public void appendRanks(List<ModelRank> ranks) {
        int positionStart = rankList.size();
        // From an empty list the footer row comes in too.
        int itemCount = getItemCount();
        rankList.addAll(ranks);
        notifyItemRangeInserted(positionStart, getItemCount() - itemCount);
    }

    public void clearRanks() {
        rankList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer and every earlier one a content row; an empty list
        // reports no positions, so no footer type is asked for then.
        if (position == getItemCount() - 1) {
            return getLoadMode() == LOAD_MODE.BOTTOM ? ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal()
                    : ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal();
        } else
            return ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps the view-type int back to a holder and its layout; an int matching no constant
        // yields null.
        return viewType == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal() ?
                new ContentViewHolder(inflater.inflate(R.layout.item_rank, parent, false)) :
                viewType == ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal() ?
                        new LoadMoreViewHolder(inflater.inflate(R.layout.item_load_more, parent, false)) :
                        viewType == ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal() ?
                                new BottomViewHolder(inflater.inflate(R.layout.item_bottom, parent, false)) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RankAdapter.ContentViewHolder)
            bindContent((ContentViewHolder) holder, position);
        else if (holder instanceof  RankAdapter.LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).progressBar.setVisibility(loadMode == LOAD_MODE.LOADING ? View.VISIBLE : View.GONE);
            ((LoadMoreViewHolder) holder).loadingText.setText(loadMode == LOAD_MODE.LOADING ? R.string.loading : R.string.wait_to_load);
        }
    }

    private void bindContent(final ContentViewHolder holder, final int position) {
        // Position indexes rankList directly, which holds because the footer is the only extra row
        // and it comes last.
        final ModelRank rank = rankList.get(position);
        holder.subscribeText.setText(rank.getLikeCount() + "");
        holder.commentText.setText(rank.getCommentCount() + "");
        holder.hotsText.setText(rank.getHotCount() + "");
        // Holders are recycled, so tags left from a previous row are removed before this row's
        // categories are inflated; a null or empty category array leaves no tags.
        holder.tagsLayout.removeAllViews();
        if (rank.getCategory() != null && rank.getCategory().length > 0) {
            for (String category : rank.getCategory()) {
                View tag = View.inflate(context, R.layout.item_category_tag, null);
                ((TextView) tag.findViewById(R.id.tv_tags)).setText(category);
                holder.tagsLayout.addView(tag);
            }
        }
        holder.chaptersText.setText(rank.getLastChapterName());
        holder.mangaName.setText(rank.getName());
        holder.cover.setImageURI(rank.getCover());
        // The first three positions show medal icons in place of a number; from the fourth on, the
        // 1-based rank is shown as text, e.g. position 3 shows 4. Every branch sets both views'
        // visibility because a recycled holder may keep the previous row's state, and INVISIBLE
        // keeps the hidden view's space.
        if (position == 0) {
            holder.positionIcon.setImageResource(R.mipmap.ic_medal_01);
            holder.positionIcon.setVisibility(View.VISIBLE);
            holder.positionText.setVisibility(View.INVISIBLE);
        } else if (position == 1) {
            holder.positionIcon.setImageResource(R.mipmap.ic_medal_02);
            holder.positionIcon.setVisibility(View.VISIBLE);
            holder.positionText.setVisibility(View.INVISIBLE);
        } else if (position == 2) {
            holder.positionIcon.setImageResource(R.mipmap.ic_medal_03);
            holder.positionIcon.setVisibility(View.VISIBLE);
            holder.positionText.setVisibility(View.INVISIBLE);
        } else {
            holder.positionIcon.setVisibility(View.INVISIBLE);
            holder.positionText.setVisibility(View.VISIBLE);
            holder.positionText.setText((position + 1) + "");
        }
        // Captures this row's model, so the click reports the manga bound here; with no listener
        // set the click does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMangaClick(rank.getMangaId());
                }
            }
        });
    }

    public LOAD_MODE getLoadMode() {
        return loadMode;
    }

    /**
     * Rebinds only the footer, which is the last position; with an empty list there is no footer
     * and nothing is notified. A switch to or from BOTTOM changes the footer's view type, and the
     * change notice makes RecyclerView ask for that type and bind it again.
     */
    public void setLoadMode(LOAD_MODE loadMode) {
        this.loadMode = loadMode;
        if (getItemCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    // One extra row for the footer (load more / bottom) when there is content
    @Override
    public int getItemCount() {
        return rankList.isEmpty() ? 0 : rankList.size() + 1;
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView mangaName;
        TextView chaptersText;
        LinearLayout tagsLayout;
        TextView hotsText;
        TextView commentText;
        TextView subscribeText;
        ImageView positionIcon;
        TextView positionText;

        public ContentViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            mangaName = (TextView) itemView.findViewById(R.id.tv_manga_name);
            chaptersText = (TextView) itemView.findViewById(R.id.tv_chapters);
            tagsLayout = (LinearLayout) itemView.findViewById(R.id.ll_tags);
            hotsText = (TextView) itemView.findViewById(R.id.tv_hots);
            commentText = (TextView) itemView.findViewById(R.id.tv_comment);
            subscribeText = (TextView) itemView.findViewById(R.id.tv_subscribe);
            positionIcon = (ImageView) itemView.findViewById(R.id.iv_position);
            positionText = (TextView) itemView.findViewById(R.id.tv_position);
        }
    }

    public class BottomViewHolder extends RecyclerView.ViewHolder {


        BottomViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        private TextView loadingText;
        private ProgressBar progressBar;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadingText = (TextView) itemView.findViewById(R.id.tv_name);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pg_progress);
        }
    }

    public void setOnMangaClickListener(OnMangaClickListener listener) {
        this.listener = listener;
    }
}
