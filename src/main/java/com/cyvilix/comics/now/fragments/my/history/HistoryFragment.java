/*
 * Shows the reading history from the local database and keeps it current. initViews attaches a
 * vertical list to a HistoryAdapter, loads the rows once, then registers a content observer on the
 * history URI. While the view exists, each change reported to that observer reloads the rows, and
 * releaseResources unregisters the observer. Tapping a row opens the reader with extras taken from
 * that History, and the search link opens the search screen.
 */
package com.cyvilix.comics.now.fragments.my.history;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvilix.comics.now.History;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.reader.ReaderActivity;
import com.cyvilix.comics.now.activities.search.SearchActivity;
import com.cyvilix.comics.now.fragments.BaseFragment;
import com.cyvilix.comics.now.utils.database.DatabaseManager;

import java.util.List;

public class HistoryFragment extends BaseFragment {
    @BindView(R.id.rv_history)
    RecyclerView rvHistory;
    @BindView(R.id.ll_empty)
    View vEmpty;
    private HistoryAdapter adapter;
    @OnClick(R.id.tv_search)
    void turnToSearch(){
        startActivity(new Intent(getContext(), SearchActivity.class));
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * onChange is delivered on that thread.
     */
    private ContentObserver historyObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Skips the reload when the view is gone, because refreshData writes to the list and
            // to the empty view.
            if(!isViewGone()){
                refreshData();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history;
    }

    @Override
    protected void initViews() {
        adapter = new HistoryAdapter(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvHistory.setLayoutManager(linearLayoutManager);
        rvHistory.setAdapter(adapter);
        // Loads before registering, so the first fill does not wait for a database change.
        refreshData();
        // Passing true also reports changes to URIs below historyUri.
        getContext().getContentResolver().registerContentObserver(DatabaseManager.historyUri, true, historyObserver);
    }

    private void refreshData() {
        List<History> histories = DatabaseManager.getInstance(getContext()).getHistory();
        adapter.setItems(histories);
        // Checks the adapter's count after setItems, so it reflects the rows just loaded. Zero
        // rows hides the list and shows the empty view.
        if(adapter.getItemCount() == 0){
            rvHistory.setVisibility(View.GONE);
            vEmpty.setVisibility(View.VISIBLE);
        }else{
            rvHistory.setVisibility(View.VISIBLE);
            vEmpty.setVisibility(View.GONE);
        }
    }

    public void scrollToTop(){
        // rvHistory is null before binding and after unbind clears it, so a call outside the
        // view's lifetime does nothing.
        if(rvHistory != null){
            rvHistory.scrollToPosition(0);
        }
    }


    @Override
    protected void releaseResources() {
        getContext().getContentResolver().unregisterContentObserver(historyObserver);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Needs the adapter that initViews creates; before that, adapter is null.
        adapter.setOnItemClickListener(new HistoryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(History history) {
                Intent intent = new Intent(getContext(), ReaderActivity.class);
                intent.putExtra("manga_id", history.getTitle());
                intent.putExtra("chapter_index", history.getChapterCount());
                intent.putExtra("source_type", 12);
                startActivity(intent);
            }
        });
    }
}
