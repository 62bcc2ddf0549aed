/*
 * Backs the search result list. It holds the loaded results, renders a content row for each, and
 * adds one trailing footer whose look follows loadMode. setResults replaces the list on page 0 and
 * appends on later pages, and setLoadMode redraws only the footer. Item clicks and the feedback
 * link on the bottom footer go to the OnItemListener.
 */
package com.cyvilix.comics.now.activities.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.model.ModelSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results plus one footer row (load more, or the bottom with its feedback link) when there
 * are results.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * BOTTOM shows the bottom row with the feedback link. WAIT_TO_LOAD and LOADING both use the
     * load-more row, and only LOADING shows its progress bar.
     */
    public enum LOAD_MODE {
        BOTTOM,
        WAIT_TO_LOAD,
        LOADING
    }

    public interface OnItemListener {
        void onItemClick(String mangaId);

        void onShowDialog();
    }

    private static final int TYPE_CONTENT = 0;
    private static final int TYPE_LOAD_MORE = 1;
    private static final int TYPE_BOTTOM = 2;

    /**
     * Holds the results only; the footer has no entry and always sits at index results.size().
     */
    private List<ModelSearch> results = new ArrayList<>();
    private LayoutInflater inflater;
    private LOAD_MODE loadMode = LOAD_MODE.BOTTOM;
    private OnItemListener listener;

    public SearchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * With 20 results shown, a page of 10 calls notifyItemRangeInserted(20, 10), and the footer
     * moves from 20 to 30. An empty list on page 0 leaves zero items, so the footer disappears
     * too.
     */
    public void setResults(List<ModelSearch> list, int page) {
        if (page == 0) {
            results.clear();
            results.addAll(list);
            notifyDataSetChanged();
        } else {
            int positionStart = results.size();
            results.addAll(list);
            notifyItemRangeInserted(positionStart, list.size());
        }
    }

    public void clearResults() {
        results.clear();
        notifyDataSetChanged();
    }

    public LOAD_MODE getLoadMode() {
        return loadMode;
    }

    /**
     * Notifies only the last position, which is the footer. Going between BOTTOM and the other
     * modes changes that row's view type, so a new holder of the other kind is created for it.
     * With no results there is no footer, and nothing is notified.
     */
    public void setLoadMode(LOAD_MODE loadMode) {
        this.loadMode = loadMode;
        if (getItemCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // For example, 20 results give 21 items with the footer at position 20, and no results
        // give 0 items.
        return results.isEmpty() ? 0 : results.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < results.size()) return TYPE_CONTENT;
        return loadMode == LOAD_MODE.BOTTOM ? TYPE_BOTTOM : TYPE_LOAD_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CONTENT) {
            return new ContentViewHolder(inflater.inflate(R.layout.item_search_result, parent, false));
        } else if (viewType == TYPE_LOAD_MORE) {
            return new LoadMoreViewHolder(inflater.inflate(R.layout.item_load_more, parent, false));
        }
        // Any type other than content or load-more ends up here. The click handler reads listener
        // when clicked, so a listener set after the row exists is still used.
        View bottom = inflater.inflate(R.layout.item_search_bottom, parent, false);
        bottom.findViewById(R.id.tv_search_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onShowDialog();
            }
        });
        // An empty anonymous subclass, because the bottom row needs no binding and
        // onBindViewHolder skips it.
        return new RecyclerView.ViewHolder(bottom) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder loadMore = (LoadMoreViewHolder) holder;
            loadMore.progressBar.setVisibility(loadMode == LOAD_MODE.LOADING ? View.VISIBLE : View.GONE);
            loadMore.loadingText.setText(loadMode == LOAD_MODE.LOADING ? R.string.loading : R.string.wait_to_load);
        } else if (holder instanceof ContentViewHolder) {
            final ModelSearch result = results.get(position);
            ContentViewHolder content = (ContentViewHolder) holder;
            content.cover.setImageURI(result.getCover());
            content.name.setText(result.getName());
            content.author.setText(result.getAuthor());
            content.chapter.setText(result.getLastChapterName());
            // For example, categories ["Action", "Comedy"] display as "# Action - Comedy", and a
            // null category list shows an empty tag line.
            content.tags.setText(result.getCategory() == null ? "" : "# " + TextUtils.join(" - ", result.getCategory()));
            // Set again on every bind, so a recycled row reports the manga it currently shows.
            content.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(result.getMangaId());
                }
            });
        }
    }

    static class ContentViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView name;
        TextView author;
        TextView chapter;
        TextView tags;

        ContentViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            name = itemView.findViewById(R.id.tv_manga_name);
            author = itemView.findViewById(R.id.tv_author);
            chapter = itemView.findViewById(R.id.tv_chapters);
            tags = itemView.findViewById(R.id.tv_tags);
        }
    }

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        TextView loadingText;
        ProgressBar progressBar;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadingText = itemView.findViewById(R.id.tv_name);
            progressBar = itemView.findViewById(R.id.pg_progress);
        }
    }
}
