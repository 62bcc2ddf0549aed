/*
 * Runs a subscription list screen. The constructor builds the adapter and a vertical layout, gives
 * them to the view, asks for the hot list, and registers a content observer on the subscription
 * URI so that database changes call loadData. loadData shows the stored subscriptions at once,
 * then refresh fetches liked books, merges them into the store and shows the merged list. Network
 * callbacks post their UI work through one shared Handler and skip it once the view is gone.
 * release must be called to unregister the observer and drop any pending posts.
 */
package com.cyvilix.comics.now.fragments.my.subscribe;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.Subscribe;
import com.cyvilix.comics.now.activities.detail.DetailActivity;
import com.cyvilix.comics.now.activities.reader.ReaderActivity;
import com.cyvilix.comics.now.activities.search.SearchActivity;
import com.cyvilix.comics.now.model.ModelHot;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.Logger;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribePresenterImpl implements SubscribePresenter {

    private final String TAG = "SubscribeFragmentPresentImpl";

    private SubscribeAdapter adapter;
    private LinearLayoutManager layoutManager;
    private DatabaseManager store;
    private Context context;
    private SubscribeView view;
    /**
     * This Handler is bound to the looper of the thread that builds the presenter, so every posted
     * adapter or view update runs on that thread.
     */
    private Handler handler = new Handler();
    private ContentObserver observer;
    private List<Subscribe> subscribes = new ArrayList<>();

    public SubscribePresenterImpl(Context context, SubscribeView view) {
        this.context = context;
        this.view = view;

        store = DatabaseManager.getInstance(context);

        setupRecyclerView();
        // The hot list is requested once here, and again each time the adapter calls onLoadMore.
        loadHotList();

        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                Logger.d(TAG, "onChange selfChange = " + selfChange);
                // A change that arrives after the view is gone is dropped rather than reloaded
                // into a detached view.
                if (!view.isViewGone()) loadData();
            }
        };

        // Passing true also reports changes to URIs beneath subscribeUri. This registration stays
        // active until release unregisters it.
        this.context.getContentResolver().registerContentObserver(DatabaseManager.subscribeUri, true, observer);
    }

    private void setupRecyclerView() {
        adapter = new SubscribeAdapter(context);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        view.setupList(adapter, layoutManager);

        setupAdapterListener();
    }

    private void setupAdapterListener() {
        adapter.setListener(new SubscribeAdapter.SubscribeListener() {
            @Override
            public void onSearchClick() {
                context.startActivity(new Intent(context, SearchActivity.class));
            }

            @Override
            public void onLoadMore() {
                loadHotList();
            }

            @Override
            public void onHotClick(String mangaId) {
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("manga_id", mangaId);
                context.startActivity(intent);
            }

            @Override
            public void onItemClick(Subscribe item) {
                Intent intent = new Intent(context, ReaderActivity.class);
                intent.putExtra("manga_id", item.getMangaId());
                // The reader opens at the chapter index read from getReadSpeed, with a fixed
                // source type for every item.
                intent.putExtra("chapter_index", item.getReadSpeed());
                intent.putExtra("source_type", 8);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void refresh() {
        // With no login token there is nothing to sync, so any list shown earlier is cleared rather
        // than left on screen.
        if (TextUtils.isEmpty(AppPrefs.getToken(context))) {
            subscribes.clear();

            // The cleared list is posted, not set directly, so it reaches the adapter on the same
            // thread as every other result.
            if (!view.isViewGone()) handler.post(new Runnable() {
                @Override
                public void run() {
                    view.hideLoading();
                    adapter.setSubscribes(subscribes);
                }
            });

            return;
        }

        ApiService.getInstance(context).getLikedBooks(new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String responseJson) throws JSONException {
                JSONObject data = new JSONObject(responseJson);
                // If the "list" key is missing, getString throws JSONException, which leaves
                // onSuccess before any store change or UI post.
                String listJson = data.getString("list");
                List<Subscribe> list = CommUtils.fromJson(listJson, new TypeToken<ArrayList<Subscribe>>() {
                }.getType());
                // The server list is merged into the store and then reread from it. The adapter
                // therefore shows the store's merged contents, not just the response.
                store.mergeSubscribes(list);
                subscribes = store.getSubscribes();
                if (!view.isViewGone()) handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        adapter.setSubscribes(subscribes);
                    }
                });
            }

            @Override
            public void onError(int errCode) {
                // On failure, the stored list that loadData already set stays on screen. Only the
                // spinner is hidden and a toast is shown.
                if (!view.isViewGone()) handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        ToastUtil.show(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                if (!view.isViewGone()) handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        ToastUtil.show(context, R.string.error_no_network);
                    }
                });
            }
        });
    }

    @Override
    public void loadData() {
        // The cached store contents appear before the network answers, and refresh later replaces
        // them or leaves them after an error.
        view.showLoading();
        subscribes = store.getSubscribes();
        adapter.setSubscribes(subscribes);
        refresh();
    }

    @Override
    public void release() {
        context.getContentResolver().unregisterContentObserver(observer);
        // Passing null removes every queued callback and message, so no posted UI update runs
        // after release.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    private void loadHotList() {
        // The loading-more flag is set before the request. Each callback clears it, but only when
        // the view still exists.
        adapter.setLoadingMore(true);
        ApiService.getInstance(context).getHotBooks(new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String responseJson) throws JSONException {
                JSONObject data = new JSONObject(responseJson);
                String listJson = data.getString("list");
                final List<ModelHot> hotList = CommUtils.fromJson(listJson, new TypeToken<ArrayList<ModelHot>>() {
                }.getType());
                // A missing "timestamp" throws here before anything is posted, so the new items
                // are not shown and the saved timestamp stays unchanged.
                final String timestamp = data.getString("timestamp");

                if (!view.isViewGone()) handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The timestamp is saved on the handler thread, in the same step that
                        // shows the items it came with.
                        AppPrefs.setHotTimestamp(context, timestamp);
                        adapter.setLoadingMore(false);
                        adapter.setHotItems(hotList);
                    }
                });
            }

            @Override
            public void onError(int errCode) {
                if (!view.isViewGone()) handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setLoadingMore(false);
                    }
                });
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                if (!view.isViewGone()) handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setLoadingMore(false);
                    }
                });
            }
        });
    }

}
