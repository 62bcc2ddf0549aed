/*
 * Shows rank types as selectable names and reports taps on entries other than the selected one to
 * a listener. The selected index lives in selectedPos; bindFilterViewHolder marks the matching
 * name selected, and getSelectedType returns that entry's type id, or an empty string when the
 * index is past the end, as on an empty list.
 */
package com.cyvilix.comics.now.activities.rank;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.RankType;
import com.cyvilix.comics.now.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list of rank types with one selected entry. Selection moves only through setData
 * and setSelectedPosition.
 */
public class RankFilterAdapter extends RecyclerView.Adapter {

    class FilterViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        public FilterViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RankType type, int position);
    }

    private List<RankType> types = new ArrayList<>();
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private Context context;

    /**
     * Index into types; setData keeps it in range, while setSelectedPosition stores whatever it is
     * given.
     */
    private int selectedPos = 0;

    public RankFilterAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Any non-zero selectPos selects the last type, not that index: with 5 types, 3 selects index
     * 4 and 0 selects index 0. An empty list resets the selection to 0.
     */
    public void setData(int selectPos, List<RankType> types) {
        if (types.size() > 0) {
            this.selectedPos = selectPos == 0 ? 0 : types.size() - 1;
        } else {
            selectedPos = 0;
        }
        this.types.clear();
        this.types.addAll(types);
        notifyDataSetChanged();
    }

    /**
     * Notifies both the old and the new position so one name loses its selected state and the
     * other gains it; selecting the current position notifies it twice.
     */
    public void setSelectedPosition(int selectedPosition) {
        int previousPos = this.selectedPos;
        this.selectedPos = selectedPosition;
        notifyItemChanged(previousPos);
        notifyItemChanged(this.selectedPos);
    }

    public String getSelectedType() {
        return types.size() <= selectedPos ? "" : types.get(selectedPos).getTypeId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFilterViewHolder((FilterViewHolder) holder, position);
    }

    public FilterViewHolder createFilterViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(inflater.inflate(R.layout.item_category_filter, parent, false));
    }

    /**
     * The click handler captures this bind's position and compares it with the live selectedPos,
     * so a tap on the selected name is ignored; the adapter does not move the selection on tap.
     */
    public void bindFilterViewHolder(FilterViewHolder holder, final int position) {
        final RankType type = types.get(position);
        holder.nameText.setText(type.getName());
        holder.nameText.setSelected(position == selectedPos);
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d("RankFilterAdapter", "onClick position = " + position + " selectPos = " + selectedPos);
                if (position != selectedPos) {
                    if (listener != null) {
                        listener.onItemClick(type, position);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
