/*
 * Builds the subscription list from two sources: the user's subscriptions, shown as content rows,
 * and the first three hot titles, shown together in one row after them. When there are no
 * subscriptions, an empty row with a search link comes first, and the hot row follows it if there
 * are hot titles. getItemCount and getItemViewType work out the rows from the two lists, so each
 * setter must notify positions that match those rules. Taps and the next-batch button go to
 * SubscribeListener. setLoadingMore swaps that button for a progress bar through a partial rebind.
 */
package com.cyvilix.comics.now.fragments.my.subscribe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.Subscribe;
import com.cyvilix.comics.now.model.ModelHot;
import com.cyvilix.comics.now.utils.CommUtils;

import java.util.ArrayList;
import java.util.List;

public class SubscribeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Subscribe> subscribes = new ArrayList<>();
    private List<ModelHot> hotItems = new ArrayList<>();
    private LayoutInflater inflater;
    private SubscribeListener listener;
    /**
     * While true, the hot row shows the progress bar in place of the next-batch button.
     */
    private boolean loadingMore = false;
    public SubscribeAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setSubscribes(List<Subscribe> subscribes) {
        this.subscribes.clear();
        this.subscribes.addAll(subscribes);
        CommUtils.sortByReadTime(this.subscribes);
        // Runs after the read-time sort, so the chapter-count sort sets the order the list ends
        // in.
        CommUtils.sortByChapterCount(this.subscribes);
        notifyDataSetChanged();
    }

    public void setHotItems(List<ModelHot> hotItems) {
        // Read before clear, because the list is always empty after it. An empty old list means no
        // hot row is on screen yet.
        boolean insertRow = this.hotItems.isEmpty();
        this.hotItems.clear();
        this.hotItems.addAll(hotItems);
        if(insertRow){
            // getItemCount() already counts the new items here, so the hot row's index is
            // getItemCount() - 1: 3 with 3 subscriptions, 1 with none.
            notifyItemInserted(getItemCount() - 1);
        }else{
            // A hot row already sits at the end, so it is rebound in place with the new titles.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setLoadingMore(boolean loadingMore){
        this.loadingMore = loadingMore;
        if(getItemCount() > 0) {
            // When the payload reaches onBindViewHolder, only the next-batch controls change. If
            // the last row is not the hot row, that bind does nothing: with 3 subscriptions and no
            // hot titles, index 2 is a content row.
            notifyItemChanged(getItemCount() - 1, "next_batch");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With no subscriptions, position 0 is the empty row. Position 1 exists only when there
        // are hot titles, and then it is the hot row.
        if(subscribes.isEmpty()){
            if(position == 0){
                return ITEM_TYPE.ITEM_TYPE_EMPTY.ordinal();
            }else{
                return ITEM_TYPE.ITEM_TYPE_HOT.ordinal();
            }
        }else if(position == getItemCount() - 1 && !hotItems.isEmpty()) {
            return ITEM_TYPE.ITEM_TYPE_HOT.ordinal();
        }else{
            return ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal()){
            return new ContentViewHolder(inflater.inflate(R.layout.item_subscribe_content, parent, false));
        }else if(viewType == ITEM_TYPE.ITEM_TYPE_HOT.ordinal()){
            return new HotViewHolder(inflater.inflate(R.layout.item_subscribe_hot, parent, false));
        }else if(viewType == ITEM_TYPE.ITEM_TYPE_EMPTY.ordinal()){
            return new EmptyViewHolder(inflater.inflate(R.layout.item_subscribe_empty, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ContentViewHolder){
            bindContentViewHolder((ContentViewHolder)holder, position);
        }else if(holder instanceof HotViewHolder){
            bindHotViewHolder((HotViewHolder)holder);
        }else if(holder instanceof EmptyViewHolder){
            bindEmptyViewHolder((EmptyViewHolder)holder);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind. Only the first payload is checked, and any
        // other payload, or next_batch aimed at a non-hot row, leaves the row as it is.
        if(payloads.isEmpty()){
            onBindViewHolder(holder, position);
        }else if(payloads.get(0).toString().equals("next_batch") && holder instanceof HotViewHolder){
            // Partial update: only toggle the next-batch button and its progress bar
            ((HotViewHolder) holder).nextBatchText.setVisibility(loadingMore ? View.GONE : View.VISIBLE);
            ((HotViewHolder) holder).progressBar.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
        }
    }

    private void bindEmptyViewHolder(EmptyViewHolder holder) {
        holder.searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onSearchClick();
                }
            }
        });
    }

    private void bindHotViewHolder(HotViewHolder holder) {
        // A top padding of 60dp separates the hot row from content rows above it. Directly under
        // the empty row it gets no padding.
        if(subscribes.isEmpty()){
            holder.itemView.setPadding(0, 0, 0, 0);
        }else {
            holder.itemView.setPadding(0, CommUtils.dpToPx(context, 60.0F), 0, 0);
        }
        // Slots are filled from hotItems in order. A slot with no title is set to INVISIBLE, which
        // still keeps its space in the layout.
        if(hotItems.size() > 0){
            final ModelHot item = hotItems.get(0);
            holder.hot1Cover.setImageURI(item.getCover());
            holder.hot1Name.setText(item.getName());
            StringBuilder cate = new StringBuilder();
            // Joins the categories with " - ". [Action, Drama] gives "# Action - Drama", and a
            // null or empty list gives "# ".
            if(item.getCategory() != null && item.getCategory().size() > 0){
                for(String one: item.getCategory()){
                    if(cate.length() > 0){
                        cate.append(" - ");
                    }
                    cate.append(one);
                }
            }
            holder.hot1Tag.setText("# " + cate.toString());
            holder.hot1View.setVisibility(View.VISIBLE);
            holder.hot1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onHotClick(item.getMangaId());
                    }
                }
            });
        }else{
            holder.hot1View.setVisibility(View.INVISIBLE);
        }
        // Same binding for the second slot, which needs at least two titles.
        if(hotItems.size() > 1){
            final ModelHot item = hotItems.get(1);
            holder.hot2Cover.setImageURI(item.getCover());
            holder.hot2Name.setText(item.getName());
            StringBuilder cate = new StringBuilder();
            if(item.getCategory() != null && item.getCategory().size() > 0){
                for(String one: item.getCategory()){
                    if(cate.length() > 0){
                        cate.append(" - ");
                    }
                    cate.append(one);
                }
            }
            holder.hot2Tag.setText("# " + cate.toString());
            holder.hot2View.setVisibility(View.VISIBLE);
            holder.hot2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onHotClick(item.getMangaId());
                    }
                }
            });
        }else{
            holder.hot2View.setVisibility(View.INVISIBLE);
        }
        // Same binding for the third slot, which needs at least three titles. Titles past the
        // third are never shown.
        if(hotItems.size() > 2){
            final ModelHot item = hotItems.get(2);
            holder.hot3Cover.setImageURI(item.getCover());
            holder.hot3Name.setText(item.getName());
            StringBuilder cate = new StringBuilder();
            if(item.getCategory() != null && item.getCategory().size() > 0){
                for(String one: item.getCategory()){
                    if(cate.length() > 0){
                        cate.append(" - ");
                    }
                    cate.append(one);
                }
            }
            holder.hot3Tag.setText("# " + cate.toString());
            holder.hot3View.setVisibility(View.VISIBLE);
            holder.hot3View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onHotClick(item.getMangaId());
                    }
                }
            });
        }else{
            holder.hot3View.setVisibility(View.INVISIBLE);
        }
        // A full bind also applies the loadingMore state, so a recycled hot row shows the current
        // state.
        holder.nextBatchText.setVisibility(loadingMore ? View.GONE : View.VISIBLE);
        holder.progressBar.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
        holder.nextBatchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onLoadMore();
                }
            }
        });
    }

    private void bindContentViewHolder(ContentViewHolder holder, int position) {
        // Content rows always come first, so position indexes subscribes directly.
        final Subscribe subscribe = subscribes.get(position);
        holder.cover.setImageURI(subscribe.getPic());
        holder.name.setText(subscribe.getName());
        holder.lastChapterName.setText(subscribe.getLastChapterName());
        holder.readSpeedText.setText(context.getString(R.string.read_speed, subscribe.getReadSpeed()));
        // The new badge shows only when lastChapterCount is below chapterCount. For example, 10
        // against 12 shows it, and 12 against 12 hides it.
        holder.newTag.setVisibility(subscribe.getLastChapterCount() >= subscribe.getChapterCount() ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(subscribe);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Never zero. With no subscriptions the count is 1 (the empty row) or 2 (plus the hot
        // row); otherwise it is one row per subscription, plus 1 if hot titles exist.
        if(subscribes.isEmpty()){
            if(hotItems.isEmpty()){
                return 1;
            }else{
                return 2;
            }
        }else {
            if(hotItems.isEmpty()){
                return subscribes.size();
            }else{
                return subscribes.size() + 1;
            }
        }
    }

    /**
     * Holds the three hot slots and the next-batch controls. The views are looked up once for each
     * inflated row.
     */
    class HotViewHolder extends RecyclerView.ViewHolder{
        private TextView nextBatchText;
        private ProgressBar progressBar;
        private View hot1View;
        private SimpleDraweeView hot1Cover;
        private TextView hot1Name;
        private TextView hot1Tag;
        private View hot2View;
        private SimpleDraweeView hot2Cover;
        private TextView hot2Name;
        private TextView hot2Tag;
        private View hot3View;
        private SimpleDraweeView hot3Cover;
        private TextView hot3Name;
        private TextView hot3Tag;
        public HotViewHolder(View itemView) {
            super(itemView);
            nextBatchText = (TextView)itemView.findViewById(R.id.tv_next_batch);
            progressBar = (ProgressBar)itemView.findViewById(R.id.pg_progress);
            hot1View = itemView.findViewById(R.id.v_hot1);
            hot1Cover = (SimpleDraweeView)itemView.findViewById(R.id.iv_hot_cover1);
            hot1Name = (TextView)itemView.findViewById(R.id.tv_hot_name1);
            hot1Tag = (TextView)itemView.findViewById(R.id.tv_hot_tag1);
            hot2View = itemView.findViewById(R.id.v_hot2);
            hot2Cover = (SimpleDraweeView)itemView.findViewById(R.id.iv_hot_cover2);
            hot2Name = (TextView)itemView.findViewById(R.id.tv_hot_name2);
            hot2Tag = (TextView)itemView.findViewById(R.id.tv_hot_tag2);
            hot3View = itemView.findViewById(R.id.v_hot3);
            hot3Cover = (SimpleDraweeView)itemView.findViewById(R.id.iv_hot_cover3);
            hot3Name = (TextView)itemView.findViewById(R.id.tv_hot_name3);
            hot3Tag = (TextView)itemView.findViewById(R.id.tv_hot_tag3);
        }
    }

    class ContentViewHolder extends RecyclerView.ViewHolder{
        private SimpleDraweeView cover;
        private TextView name;
        private TextView lastChapterName;
        private TextView readSpeedText;
        private ImageView newTag;
        public ContentViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView)itemView.findViewById(R.id.iv_cover);
            name = (TextView)itemView.findViewById(R.id.tv_name);
            lastChapterName = (TextView)itemView.findViewById(R.id.tv_last_chapter_name);
            readSpeedText = (TextView)itemView.findViewById(R.id.tv_read_speed);
            newTag = (ImageView)itemView.findViewById(R.id.iv_new_tag);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder{
        private TextView searchView;
        public EmptyViewHolder(View itemView) {
            super(itemView);
            searchView = (TextView)itemView.findViewById(R.id.tv_search);
        }
    }

    public void setListener(SubscribeListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the list's taps: the search link, a subscription row, a hot title (identified by its
     * manga id) and the next-batch button.
     */
    public interface SubscribeListener{
        void onSearchClick();
        void onItemClick(Subscribe item);
        void onHotClick(String mangaId);
        void onLoadMore();
    }

    /**
     * View types are the ordinals of these constants, so getItemViewType and onCreateViewHolder
     * agree as long as both use this enum.
     */
    public enum ITEM_TYPE{
        ITEM_TYPE_CONTENT,
        ITEM_TYPE_HOT,
        ITEM_TYPE_EMPTY
    }
}
