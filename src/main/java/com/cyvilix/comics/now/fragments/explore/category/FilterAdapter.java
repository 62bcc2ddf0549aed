/*
 * Holds the filter names shown as a selectable grid and tracks the chosen one by index. setFilters
 * replaces the list and moves the selection to 0 when the old index falls off the end.
 * getSelectedName returns the name that CategoryFragment sends with every category request. A tap
 * on an unselected item goes to the OnFilterClickListener, and CategoryFragment's listener then
 * calls setSelectedIndex.
 */
package com.cyvilix.comics.now.fragments.explore.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvilix.comics.now.Category;
import com.cyvilix.comics.now.R;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {
    private List<Category> filters = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public FilterAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setFilters(List<Category> filters) {
        this.filters.clear();
        this.filters.addAll(filters);
        notifyDataSetChanged();

        // With index 5 and a new list of 3, the selection moves to 0; an empty list leaves the
        // index as is, and getSelectedName then returns "".
        if (selectedIndex >= getItemCount() && getItemCount() > 0) {
            setSelectedIndex(0);
        }
    }

    private int selectedIndex = 0;
    /**
     * Both the old and the new position are redrawn, so only the highlight moves; the index is not
     * range-checked here.
     */
    public void setSelectedIndex(int selectedIndex) {
        int oldIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;

        notifyItemChanged(oldIndex);
        notifyItemChanged(selectedIndex);
    }

    public String getSelectedName() {
        // An index past the end, such as with no filters loaded, yields "" rather than an
        // exception.
        return filters.size() <= selectedIndex ? "" : filters.get(selectedIndex).getName();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FilterHolder) holder, position);
    }

    class FilterHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        public FilterHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    public FilterHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_category_filter, parent, false);
        return new FilterHolder(view);
    }

    private OnFilterClickListener listener;

    public void bindHolder(FilterHolder holder, final int position) {
        final Category filter = filters.get(position);
        holder.nameView.setText(filter.getName());
        // Exactly one row, the one at selectedIndex, is drawn as selected.
        holder.nameView.setSelected(position == selectedIndex);

        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound position is compared with the selection at tap time, so tapping the
                // highlighted filter sends nothing.
                if (position == selectedIndex) {
                    return;
                }
                if (listener != null) {
                    listener.onFilterClick(filter.getName(), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public void setOnFilterClickListener(OnFilterClickListener listener) {
        this.listener = listener;
    }

    public interface OnFilterClickListener {
        void onFilterClick(String name, int position);
    }
}
