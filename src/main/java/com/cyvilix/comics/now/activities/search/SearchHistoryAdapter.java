/*
 * Shows the stored search history as list rows. setHistoryList copies the given keywords and
 * refreshes, getView binds one keyword per row, and only the row's search icon reports a click, by
 * position.
 */
package com.cyvilix.comics.now.activities.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the stored search history. Each row's search icon reports its position to the
 * HistoryItemClickListener.
 */
public class SearchHistoryAdapter extends BaseAdapter {

    public interface HistoryItemClickListener {
        void onItemClick(int position);
    }

    private Context context;
    private List<SearchHistory> historyList = new ArrayList<>();
    private HistoryItemClickListener listener;

    public SearchHistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the adapter until
     * this is called again.
     */
    public void setHistoryList(List<SearchHistory> list) {
        historyList.clear();
        historyList.addAll(list);
        notifyDataSetChanged();
    }

    public SearchHistory getHistoryItem(int position) {
        return historyList.get(position);
    }

    public void setOnHistoryItemClickListener(HistoryItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int position) {
        return getHistoryItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so they are not stable across setHistoryList calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_search_history, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_keyword)).setText(getHistoryItem(position).getKeyword());
        // Replaced on every getView, so a recycled row reports its current position and not the
        // one it was first inflated for.
        convertView.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(position);
            }
        });
        return convertView;
    }
}
