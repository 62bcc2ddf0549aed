/*
 * Drives the search screen between the database, the server and a SearchView. The constructor
 * shows history and hot tags at once and requests the first hot-book batch. search() resets the
 * cursor state (keyword, timestamp, page), and loadMore() advances it. requestPage's callback
 * moves timestamp forward, and failed() rolls page back. All callback work goes through post(),
 * which skips it once the view is destroying, and destroy() drops what is still queued.
 */
package com.cyvilix.comics.now.activities.search;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.cyvilix.comics.now.HotSearch;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.SearchHistory;
import com.cyvilix.comics.now.model.ModelHot;
import com.cyvilix.comics.now.model.ModelSearch;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search history and hot tags come from the database, hot books and results from the server.
 * Results page by the server's timestamp cursor; page 0 is the first page of a keyword.
 */
public class SearchPresenterImpl implements SearchPresenter {

    private Context context;
    private SearchView view;
    private DatabaseManager db;
    /** Network callbacks post their UI work here; destroy() drops what is still queued. */
    private Handler handler = new Handler();

    private String keyword;
    private String timestamp = "0";
    /**
     * Counts pages only to tell the first page of a keyword from later ones. What the server sends
     * next is chosen by timestamp.
     */
    private int page;

    public SearchPresenterImpl(Context context, SearchView view) {
        this.context = context;
        this.view = view;
        db = DatabaseManager.getInstance(context);
        view.showHistory(db.getSearchHistory());
        view.showTags(db.getHotSearches());
        loadNextBatch();
    }

    @Override
    public void search(String keyword) {
        // One entry per keyword: an older entry is removed, so the keyword comes back as newest.
        for (SearchHistory history : db.getSearchHistory()) {
            if (keyword.equals(history.getKeyword())) {
                db.removeSearchHistory(history);
            }
        }
        db.addSearchHistory(keyword);
        this.keyword = keyword;
        // Page 0 makes the adapter replace its list, and timestamp "0" starts the cursor over.
        page = 0;
        timestamp = "0";
        requestPage();
    }

    @Override
    public void searchHistory(SearchHistory history) {
        search(history.getKeyword());
    }

    @Override
    public void loadMore() {
        // Raised before the request, and failed() lowers it again if the request fails.
        page++;
        requestPage();
    }

    private void requestPage() {
        // Captured now, so the callback acts on the page it asked for, not on whatever page holds
        // when the response arrives.
        final int requestPage = page;
        ApiService.getInstance(context).searchBook(keyword, timestamp, new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String json) throws JSONException {
                JSONObject object = new JSONObject(json);
                final List<ModelSearch> list = CommUtils.fromJson(object.getString("list"),
                        new TypeToken<ArrayList<ModelSearch>>() {
                        }.getType());
                // getString and getBoolean throw JSONException when the key is missing, so a
                // response without these fields never reaches the view.
                final String nextTimestamp = object.getString("timestamp");
                final boolean hasNextPage = object.getBoolean("nextPage");
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The cursor advances even when the first page is empty, and the next
                        // search resets it anyway.
                        timestamp = nextTimestamp;
                        if (requestPage == 0 && (list == null || list.isEmpty())) {
                            view.showEmpty();
                            return;
                        }
                        // An empty later page still goes to the adapter, which appends nothing;
                        // only setHasMore decides whether the footer keeps offering more.
                        view.showSearchResults(list, requestPage);
                        view.setHasMore(hasNextPage);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                failed(requestPage, R.string.error_load_data_network);
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                failed(requestPage, R.string.error_no_network);
            }
        });
    }

    /** A failed first page shows the empty view; a failed later page can be retried by scrolling. */
    private void failed(final int requestPage, final int messageId) {
        post(new Runnable() {
            @Override
            public void run() {
                if (requestPage == 0) {
                    view.showEmpty();
                } else {
                    // If page 2 fails, page drops back to 1 and timestamp stays unchanged, so the
                    // next loadMore asks for the same page 2 again.
                    page--;
                    view.setHasMore(true);
                }
                ToastUtil.show(context, messageId);
            }
        });
    }

    @Override
    public void loadNextBatch() {
        // The server answers the batch after the stored timestamp, so each call shows new books.
        ApiService.getInstance(context).getHotBooks(new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String json) throws JSONException {
                JSONObject object = new JSONObject(json);
                final List<ModelHot> list = CommUtils.fromJson(object.getString("list"),
                        new TypeToken<ArrayList<ModelHot>>() {
                        }.getType());
                final String hotTimestamp = object.getString("timestamp");
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The hot timestamp is saved only on success, and a null list is shown as
                        // empty rather than passed through.
                        AppPrefs.setHotTimestamp(context, hotTimestamp);
                        view.showHotList(list == null ? new ArrayList<ModelHot>() : list);
                        view.showNextBatchButton();
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                // A failure keeps the current hot list and only brings the button back.
                post(new Runnable() {
                    @Override
                    public void run() {
                        view.showNextBatchButton();
                    }
                });
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                // Goes through the onError path, so having no network also just brings the button
                // back.
                onError(0);
            }
        });
    }

    @Override
    public void refreshHot() {
        List<HotSearch> list = db.getHotSearches();
        // Shuffles in place the list the database returned and makes no server request.
        Collections.shuffle(list);
        view.showTags(list);
    }

    @Override
    public void clearHistory() {
        db.clearSearchHistory();
        // Reads the history back after clearing, so the view shows whatever the database now
        // holds.
        view.showHistory(db.getSearchHistory());
    }

    private void post(Runnable runnable) {
        // Work posted once the view is destroying is dropped, never queued.
        if (!view.isDestroying()) handler.post(runnable);
    }

    @Override
    public void destroy() {
        // Requests already in flight still complete, and their callbacks pass through post(),
        // which checks isDestroying.
        handler.removeCallbacksAndMessages(null);
    }
}
