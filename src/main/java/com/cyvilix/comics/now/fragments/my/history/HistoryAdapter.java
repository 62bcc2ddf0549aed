/*
 * Feeds the reading-history list. setItems copies History records into the adapter's own list, and
 * every row is inflated from one layout and filled by bindItem. onCreateViewHolder and
 * onBindViewHolder only forward to createItemViewHolder and bindItem. A tap on a row hands that
 * row's History to the listener set through setOnItemClickListener.
 */
package com.cyvilix.comics.now.fragments.my.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.History;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.utils.SerializeUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter{
    /**
     * The adapter's own copy of the rows. setItems replaces its contents instead of keeping the
     * caller's list, so later changes to that list only show after another setItems call.
     */
    private List<History> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private ItemClickListener itemClickListener;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder returns a HistoryViewHolder for every view
        // type.
        bindItem((HistoryViewHolder)holder, position);
    }

    public HistoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<History> items) {
        this.items.clear();
        this.items.addAll(items);
        // A full refresh, because the new rows may be reordered, added or dropped compared with
        // the old ones.
        notifyDataSetChanged();
    }

    public HistoryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(inflater.inflate(R.layout.item_history, parent, false));
    }

    public void bindItem(HistoryViewHolder holder, int position) {
        final History history = items.get(position);
        holder.cover.setImageURI(history.getChapterName());
        holder.name.setText(history.getCover());
        // Starts as an empty array, so a row whose data is null shows no category.
        String[] categories = new String[0];
        if(history.getData() != null) {
            categories = (String[]) SerializeUtil.deserialize(history.getData());
        }
        String categoryName = "";
        // Also covers deserialize returning null or an empty array. Data holding {"Action",
        // "Comedy"} gives the text "# Action", and no data gives "# ".
        if(categories != null && categories.length > 0){
            categoryName = categories[0];
        }
        holder.category.setText("#" + " " + categoryName);
        holder.readSpeed.setText(context.getString(R.string.read_speed, history.getChapterCount()));
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks. With no listener set, clicks are ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    itemClickListener.onItemClick(history);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView cover;
        TextView name;
        TextView category;
        TextView readSpeed;
        public HistoryViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView)itemView.findViewById(R.id.iv_cover);
            name = (TextView)itemView.findViewById(R.id.tv_name);
            category = (TextView)itemView.findViewById(R.id.tv_category);
            readSpeed = (TextView)itemView.findViewById(R.id.tv_read_speed);
        }
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface ItemClickListener{
        void onItemClick(History history);
    }

    public void setOnItemClickListener(ItemClickListener listener){
        itemClickListener = listener;
    }
}
