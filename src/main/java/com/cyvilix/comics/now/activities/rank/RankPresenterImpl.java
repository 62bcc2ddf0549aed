/*
 * Drives the rank screen: it builds the RankAdapter, hands it to the view, and fills it from the
 * rank and rank-type requests of ApiService. loadRanks starts a list from timestamp "0" and
 * loadMoreRanks continues it with the timestamp from the last reply, so a next page follows a
 * first page. Every reply touches the UI through a Runnable posted to handler, and only while the
 * view is not being destroyed; destroy drops runnables still queued. Tapping a row opens
 * DetailActivity for that manga.
 */
package com.cyvilix.comics.now.activities.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.RankType;
import com.cyvilix.comics.now.activities.detail.DetailActivity;
import com.cyvilix.comics.now.model.featured.ModelRank;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RankPresenterImpl implements RankPresenter {

    private Context context;
    private RankView view;
    private RankAdapter adapter;
    /**
     * Created with the presenter, so its runnables run on the thread that constructed the
     * presenter, the same one that set up the view and adapter.
     */
    private Handler handler = new Handler();

    /**
     * Paging cursor sent with each rank request: reset to "0" by loadRanks and replaced by the
     * timestamp field of each accepted reply.
     */
    private String timestamp;

    /**
     * Counts first-page requests. A next page asked for before the latest first page continues a
     * list that is no longer shown, so its reply is dropped.
     */
    private volatile int firstPages;

    public RankPresenterImpl(Context context, RankView view) {
        this.context = context;
        this.view = view;
        setupView();
    }

    private void setupView() {
        adapter = new RankAdapter(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        view.setupRecyclerView(adapter, layoutManager);
        setupListener();
    }

    private void setupListener() {
        adapter.setOnMangaClickListener(new RankAdapter.OnMangaClickListener() {
            @Override
            public void onMangaClick(String mangaId) {
                // Passes the tapped manga id and a fixed source_type of 6 to the detail screen.
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("manga_id", mangaId);
                intent.putExtra("source_type", 6);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void loadRanks(final String typeId) {
        // Resetting the cursor and bumping firstPages before the request makes any next-page reply
        // still in flight stale.
        timestamp = "0";
        firstPages++;
        ApiService.getInstance(context).getRankList(typeId, timestamp, new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String json) throws JSONException {
                JSONObject object = new JSONObject(json);
                // List, timestamp and nextPage are parsed before the post; a missing key throws
                // JSONException out of onSuccess and nothing is posted.
                final List<ModelRank> ranks = CommUtils.fromJson(object.getString("list"), new TypeToken<ArrayList<ModelRank>>() {
                }.getType());
                timestamp = object.getString("timestamp");
                final boolean hasNextPage = object.getBoolean("nextPage");
                if (!view.isDestroying()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideLoading();
                            // A null or empty page clears the rows, which also removes the footer,
                            // and shows the empty view; otherwise the rows are replaced and the
                            // footer offers more only when nextPage is true.
                            if (ranks == null || ranks.isEmpty()) {
                                adapter.clearRanks();
                                adapter.setLoadMode(RankAdapter.LOAD_MODE.BOTTOM);
                                view.showEmptyView();
                            } else {
                                adapter.replaceRanks(ranks);
                                adapter.setLoadMode(hasNextPage ? RankAdapter.LOAD_MODE.WAIT_TO_LOAD :
                                        RankAdapter.LOAD_MODE.BOTTOM);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int code) {
                // A failed first page leaves an empty list rather than the previous type's rows,
                // along with a toast.
                if (!view.isDestroying()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideLoading();
                            adapter.clearRanks();
                            adapter.setLoadMode(RankAdapter.LOAD_MODE.BOTTOM);
                            view.showEmptyView();
                            ToastUtil.show(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                if (!view.isDestroying()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideLoading();
                            adapter.clearRanks();
                            adapter.setLoadMode(RankAdapter.LOAD_MODE.BOTTOM);
                            view.showEmptyView();
                            ToastUtil.show(context, R.string.error_no_network);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadMoreRanks(final String typeId) {
        // LOADING is set first so the footer shows its progress bar while the request runs.
        adapter.setLoadMode(RankAdapter.LOAD_MODE.LOADING);
        // Snapshot of firstPages for the staleness check. Example: a next page is requested when
        // firstPages is 2, then the user switches type and loadRanks makes it 3; the late reply
        // sees 2 != 3 and returns before touching timestamp or appending old rows.
        final int firstPage = firstPages;
        ApiService.getInstance(context).getRankList(typeId, timestamp, new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String json) throws JSONException {
                if (firstPage != firstPages) return;
                JSONObject object = new JSONObject(json);
                final List<ModelRank> ranks = CommUtils.fromJson(object.getString("list"), new TypeToken<ArrayList<ModelRank>>() {
                }.getType());
                timestamp = object.getString("timestamp");
                final boolean hasNextPage = object.getBoolean("nextPage");
                if (!view.isDestroying()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The new rows land before the footer, and the footer then changes to
                            // waiting or end by nextPage.
                            adapter.appendRanks(ranks);
                            adapter.setLoadMode(hasNextPage ? RankAdapter.LOAD_MODE.WAIT_TO_LOAD : RankAdapter.LOAD_MODE.BOTTOM);
                        }
                    });
                }
            }

            // Errors return the footer to WAIT_TO_LOAD so the waiting text replaces the progress
            // bar; rows and the cursor stay as they were, so a later next-page request repeats the
            // same cursor.
            @Override
            public void onError(int code) {
                if (!view.isDestroying()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setLoadMode(RankAdapter.LOAD_MODE.WAIT_TO_LOAD);
                        }
                    });
                }
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                if (!view.isDestroying()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setLoadMode(RankAdapter.LOAD_MODE.WAIT_TO_LOAD);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void switchRankType(String typeId) {
        // A null or empty id does nothing, including the "" that
        // RankFilterAdapter.getSelectedType returns when out of range.
        if (!TextUtils.isEmpty(typeId)) {
            // Clearing first removes the old type's rows, footer included, while the new first
            // page loads.
            adapter.clearRanks();
            view.resetRankList();
            view.showLoading();
            loadRanks(typeId);
        }
    }

    @Override
    public void loadRankTypes() {
        ApiService.getInstance(context).getRankTypes(new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String json) throws JSONException {
                JSONObject object = new JSONObject(json);
                final List<RankType> types = CommUtils.fromJson(object.getString("list"), new TypeToken<ArrayList<RankType>>() {
                }.getType());
                // The fetched types are stored in the database before the destroy check, so they
                // are saved even when the view is going away.
                DatabaseManager.getInstance(context).replaceRankTypes(types);
                if (!view.isDestroying()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showRankTypes(types);
                        }
                    });
                }
            }

            @Override
            public void onError(int code) {
                if (!view.isDestroying()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showRankTypesError();
                        }
                    });
                }
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                if (!view.isDestroying()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showRankTypesError();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void destroy() {
        if (handler != null) {
            // Removes every queued runnable and message; replies arriving later are kept from
            // posting by the isDestroying checks.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
