/*
 * Turns the stored hot searches into tag views for a FlowLayout, each showing a HotSearch's name;
 * setData replaces the list and notifies the layout.
 */
package com.cyvilix.comics.now.activities.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyvilix.comics.now.HotSearch;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.view.flowlayout.BaseTagAdapter;
import com.cyvilix.comics.now.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot search tags of the search screen, one tag per stored HotSearch.
 */
public class SearchHotAdapter extends BaseTagAdapter {
    private Context context;
    private List<HotSearch> hotSearches = new ArrayList<>();

    public SearchHotAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<HotSearch> list) {
        hotSearches.clear();
        hotSearches.addAll(list);
        notifyDataChanged();
    }

    @Override
    public int getCount() {
        return hotSearches.size();
    }

    @Override
    public HotSearch getItem(int position) {
        return hotSearches.get(position);
    }

    @Override
    public View getView(FlowLayout parent, int position, Object tag) {
        // A new view is inflated on every call and no view is reused.
        View view = View.inflate(context, R.layout.item_search_hot_tag, null);
        ((TextView) view.findViewById(R.id.tv_name)).setText(((HotSearch) tag).getName());
        return view;
    }
}
