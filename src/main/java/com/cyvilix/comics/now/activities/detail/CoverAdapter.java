/*
 * Shows one image row for each URI string in the array passed to the constructor, loading it into
 * a SimpleDraweeView. A null array leaves the empty default, so the list has no rows.
 */
package com.cyvilix.comics.now.activities.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.R;

public class CoverAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty so getItemCount and bindCover work when the constructor gets null.
     */
    private String[] covers = new String[0];

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCoverHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createCoverHolder is the only place holders are made.
        bindCover((CoverHolder) holder, position);
    }


    public CoverAdapter(Context context, String[] covers) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // The array is stored as passed, not copied, so the caller's later writes to it appear on
        // the next bind.
        if (covers != null) this.covers = covers;
    }

    /**
     * viewType is ignored because every row uses the same layout.
     */
    public CoverHolder createCoverHolder(ViewGroup parent, int viewType) {
        return new CoverHolder(inflater.inflate(R.layout.item_detail_cover, parent, false));
    }

    public void bindCover(CoverHolder holder, int position) {
        // Passes the string for position to Fresco, which loads it as the image URI.
        holder.cover.setImageURI(covers[position]);
    }

    @Override public int getItemCount() {return covers.length;}

    class CoverHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView cover;
        public CoverHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
        }
    }
}
