/*
 * Feeds a RecyclerView with comic category rows followed by one footer row whose look depends on a
 * load mode. The list is replaced with setCategories, extended with appendCategories or emptied
 * with clearCategories, and each of these sends the matching RecyclerView change notice. The
 * footer exists only while at least one row is held. setLoadMode redraws just that footer so it
 * can switch between an end marker, an idle label and a progress bar. A tap on a content row is
 * passed to the listener from setOnMangaClickListener as that row's manga id.
 */
package com.cyvilix.comics.now.fragments.explore.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.model.category.ModelCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    Context context;
    /**
     * Adapter position i is list index i for content rows; the footer always sits at index
     * categories.size().
     */
    List<ModelCategory> categories = new ArrayList<>();

    /**
     * Starts as BOTTOM, so a first page shows the end marker until a caller picks another mode.
     */
    private LOAD_MODE loadMode = LOAD_MODE.BOTTOM;

    public CategoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the items into the adapter's own list instead of keeping the caller's list.
     */
    public void setCategories(List<ModelCategory> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    public void appendCategories(List<ModelCategory> categories) {
        // The new rows go in before the footer: with 10 categories already shown they start at
        // 10. An empty list had no footer, so there the footer is inserted with them.
        int curSize = this.categories.size();
        // Counting with getItemCount includes the footer: 11 before plus 5 new rows gives 16, so 5
        // rows are inserted. From empty, 0 goes to 6, so 6 are inserted.
        int oldCount = getItemCount();
        this.categories.addAll(categories);
        notifyItemRangeInserted(curSize, getItemCount() - oldCount);
    }

    /**
     * An empty list also drops the footer, because the item count becomes 0.
     */
    public void clearCategories() {
        categories.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 3 categories the count is 4; with none it is 0, so an empty list shows no footer
        // either.
        return categories.isEmpty() ? 0 : categories.size() + 1; // 1 is for load more item
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer. BOTTOM mode picks the bottom layout, while
        // WAIT_TO_LOAD and LOADING both pick the load-more layout.
        boolean reachBottom = position == getItemCount() - 1;
        if (!reachBottom) {
            return ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
        } else {
            return getLoadMode() == LOAD_MODE.BOTTOM ? ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal() :
                    ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are ITEM_TYPE ordinals, so getItemViewType and this method must both use that
        // enum.
        if (viewType == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal()) {
            View view = inflater.inflate(R.layout.item_category_content, parent, false);
            return new ContentHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal()) {
            View view = inflater.inflate(R.layout.item_load_more, parent, false);
            return new LoadMoreHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal()) {
            View view = inflater.inflate(R.layout.item_bottom, parent, false);
            return new BottomHolder(view);
        }
        return null;
    }

    private OnMangaClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // BottomHolder has nothing to bind. The load-more footer shows the bar and the loading
        // text only in LOADING, and the wait text otherwise.
        if (holder instanceof ContentHolder) {
            bindContentHolder((ContentHolder) holder, position);
        } else if (holder instanceof LoadMoreHolder) {
            ((LoadMoreHolder) holder).progressBar.setVisibility(loadMode == LOAD_MODE.LOADING ?
                    View.VISIBLE : View.GONE);
            ((LoadMoreHolder) holder).nameView.setText(loadMode == LOAD_MODE.LOADING ?
                    R.string.loading : R.string.wait_to_load);
        }
    }

    private void bindContentHolder(ContentHolder holder, int position) {
        // The footer is never a ContentHolder, so this position is always a valid list index.
        final ModelCategory category = categories.get(position);
        // Counts are turned into strings first, because TextView.setText(int) would treat the
        // number as a resource id.
        holder.subscribeView.setText(category.getLikeCount() + "");
        holder.commentView.setText(category.getCommentCount() + "");
        holder.hotsView.setText(category.getHotCount() + "");
        // Holders are reused, so the previous row's tag views are removed first; a null or empty
        // tag array leaves the row bare.
        holder.tagsLayout.removeAllViews();
        if (category.getCategory() != null && category.getCategory().length > 0) {
            for (String name : category.getCategory()){
                View tagView = View.inflate(context, R.layout.item_category_tag, null);
                ((TextView)tagView.findViewById(R.id.tv_tags)).setText(name);
                holder.tagsLayout.addView(tagView);
            }
        }
        holder.chaptersView.setText(category.getLastChapterName());
        holder.nameView.setText(category.getName());
        holder.coverView.setImageURI(category.getCover());
        // The listener is read at tap time, so one set after binding still gets clicks, and a null
        // listener drops them.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMangaClick(category.getMangaId());
                }
            }
        });
    }

    public LOAD_MODE getLoadMode() {
        return loadMode;
    }

    /**
     * Only the footer position is redrawn; with no rows the mode is still stored and applies once
     * a footer appears.
     */
    public void setLoadMode(LOAD_MODE loadMode) {
        this.loadMode = loadMode;
        if (getItemCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setOnMangaClickListener(OnMangaClickListener listener) {
        this.listener = listener;
    }

    public interface OnMangaClickListener {
        void onMangaClick(String mangaId);
    }

    public class ContentHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverView;
        TextView nameView;
        TextView chaptersView;
        LinearLayout tagsLayout;
        TextView hotsView;
        TextView commentView;
        TextView subscribeView;

        public ContentHolder(View itemView) {
            super(itemView);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_manga_name);
            chaptersView = (TextView) itemView.findViewById(R.id.tv_chapters);
            tagsLayout = (LinearLayout) itemView.findViewById(R.id.ll_tags);
            hotsView = (TextView) itemView.findViewById(R.id.tv_hots);
            commentView = (TextView) itemView.findViewById(R.id.tv_comment);
            subscribeView = (TextView) itemView.findViewById(R.id.tv_subscribe);
        }
    }

    public class LoadMoreHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ProgressBar progressBar;

        LoadMoreHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pg_progress);
        }
    }

    public class BottomHolder extends RecyclerView.ViewHolder {
        BottomHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * WAIT_TO_LOAD is the footer state CategoryFragment treats as a cue to fetch the next page,
     * and LOADING makes its isLoading report true.
     */
    public enum LOAD_MODE {
        BOTTOM, WAIT_TO_LOAD, LOADING
    }

    public enum ITEM_TYPE {
        ITEM_TYPE_CONTENT,
        ITEM_TYPE_BOTTOM,
        ITEM_TYPE_LOAD_MORE
    }
}
