/*
 * Drives the featured explore screen. The constructor builds the grid adapter and fills it from
 * locally cached banners, most-popular entries and recommend themes. Then onStart shows loading,
 * and refresh fetches the home section and the first theme page as two separate requests. Each
 * network callback clears its own loading flag and posts UI work to bannerHandler, which belongs
 * to the thread that built the presenter. updateView rebinds the adapter only when neither flag is
 * set, and successful replies replace the lists and are serialized back into the cache. The same
 * handler runs a 3.5-second banner tick loop that starts once featured data arrives or on resume,
 * and stops on pause or destroy.
 */
package com.cyvilix.comics.now.fragments.explore.featured;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;

import com.cyvilix.comics.now.Cache;
import com.cyvilix.comics.now.activities.WebViewActivity;
import com.cyvilix.comics.now.activities.detail.DetailActivity;
import com.cyvilix.comics.now.activities.rank.RankActivity;
import com.cyvilix.comics.now.fragments.explore.featured.FeaturedAdapterBase.LOAD_MODE;
import com.cyvilix.comics.now.model.featured.ModelFeatured;
import com.cyvilix.comics.now.model.featured.ModelFeaturedBanner;
import com.cyvilix.comics.now.model.featured.ModelFeaturedMostPopular;
import com.cyvilix.comics.now.model.featured.ModelFeaturedRecommend;
import com.cyvilix.comics.now.model.featured.ModelFeaturedRecommendItem;
import com.cyvilix.comics.now.model.featured.ModelFeaturedRecommendList;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.Logger;
import com.cyvilix.comics.now.utils.SerializeUtil;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;
import com.cyvilix.comics.now.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FeaturedFragmentPresenter implements FeaturedPresenter {

    /**
     * Tag passed to Logger for the banner loop's debug lines.
     */
    private static final String MODULE = "FeaturedFragmentPresentImpl";
    /**
     * The only message kind the handler acts on; each one triggers a banner advance and schedules
     * the next one.
     */
    private static final int MSG_CHANGE_BANNER = 1;
    /**
     * Cache keys under which serialized lists are written after a successful load and read back by
     * loadCache on the next start.
     */
    private static final String KEY_FEATURED_HEADER_BANNER = "featured_header_banner";
    private static final String KEY_FEATURED_MOST_POPULAR = "featured_most_popular";
    private static final String KEY_FEATURED_RECOMMEND_LIST = "featured_recommend_list";



    private FeaturedAdapter adapter;
    private FeaturedView view;

    private Context context;
    private GridLayoutManager layoutManager;
    private ApiService api;
    private DatabaseManager cache;
    /**
     * Paging cursor for getThemeList. refresh resets it to "0", each successful page replaces it
     * with the server's timestamp, and loadMore sends the current value.
     */
    private String timestamp;
    /**
     * Handles the banner tick and also runs the network results posted to it, so removing its
     * callbacks cancels both.
     */
    private Handler bannerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_CHANGE_BANNER:
                    onBannerTick();
                    Logger.d(MODULE, "ChangeBanner MSG_CHANGE_BANNER");
                    // Removing pending copies before re-sending keeps at most one tick queued,
                    // even if a start method also scheduled one.
                    removeMessages(MSG_CHANGE_BANNER);
                    sendEmptyMessageDelayed(MSG_CHANGE_BANNER, 3500);
                    break;
            }
        }
    };

    /**
     * The three lists are replaced wholesale on a successful load, and updateView hands whichever
     * references are current to the adapter.
     */
    private List<ModelFeaturedBanner> banners = new ArrayList<>();
    private List<ModelFeaturedMostPopular> mostPopularList = new ArrayList<>();
    private List<ModelFeaturedRecommend> recommendList = new ArrayList<>();

    /**
     * Stops startBannerChange and startBannerIfNeeded from scheduling a second loop; only
     * stopBannerChange clears it.
     */
    private boolean bannerChanging = false;
    /**
     * While a request is in flight, its flag makes updateView return early, so the screen
     * refreshes once, after the later of the two requests finishes.
     */
    private boolean featuredLoading = false;
    private boolean recommendLoading = false;

    /**
     * initViews must come first because loadCache calls adapter.setData, and api and cache must be
     * set before loadCache reads from them.
     */
    public FeaturedFragmentPresenter(Context context, FeaturedView view){
        this.context = context;
        this.view = view;
        initViews();

        this.api = ApiService.getInstance(context);
        this.cache = DatabaseManager.getInstance(context);
        loadCache();
    }

    @Override
    public void onStart() {
        // The loading state stays up until an updateView with both flags clear calls showContent
        // or showEmptyView.
        view.showLoading();
        refresh();
    }

    @Override
    public void onDestroy() {
        if (bannerHandler != null){
            // Passing null drops the pending banner tick and every posted network-result runnable,
            // so none of them touch the view after destroy.
            bannerHandler.removeCallbacksAndMessages(null);
        }
    }

    private void initViews() {
        adapter = new FeaturedAdapter(context);
        // Six spans: most-popular cells take 3 (two per row), recommend cells take what
        // getRecommendSpanSize returns, and every other row takes all 6.
        layoutManager = new GridLayoutManager(context, 6);
        setSpanSizeLookup();
        // The adapter and the layout manager go to the view together, with the span lookup already
        // installed.
        view.setAdapter(adapter, layoutManager);
        setItemClickListener();
    }

    private void setItemClickListener() {
        adapter.setListener(new FeaturedAdapter.FeaturedListener() {
            @Override
            public void onBannerClick(int position, ModelFeaturedBanner banner) {
                // Type 1 opens the detail screen, using linkContent as the manga id with source 2.
                // Type 2 opens linkContent as a URL in WebViewActivity. Any other type does
                // nothing.
                switch (banner.getType()) {
                    case 1:
                        FlurryHelper.logEvent("click_book_page_feature");
                        Intent intent = new Intent(context, DetailActivity.class);
                        intent.putExtra("manga_id", banner.getLinkContent());
                        intent.putExtra("source_type", 2);
                        context.startActivity(intent);
                        break;
                    case 2:
                        Intent webIntent = new Intent(context, WebViewActivity.class);
                        webIntent.putExtra("url", banner.getLinkContent());
                        context.startActivity(webIntent);
                        break;
                }
            }

            @Override
            public void onMostPopularClick(int position, ModelFeaturedMostPopular mostPopular) {
                FlurryHelper.logEvent("click_book_page_feature");
                Intent intent = new Intent(context , DetailActivity.class);
                intent.putExtra("manga_id" , mostPopular.getMangaId());
                intent.putExtra("source_type" , 3);
                context.startActivity(intent);
            }

            @Override
            public void onRecommendItemClick(int type, ModelFeaturedRecommendItem mangaItem) {
                FlurryHelper.logEvent("click_book_page_feature");
                Intent intent = new Intent(context , DetailActivity.class);
                intent.putExtra("manga_id" , mangaItem.getMangaId());
                // type 1 is reported as source 4; any other type as 5.
                intent.putExtra("source_type" , type == 1 ? 4 : 5);
                context.startActivity(intent);
            }

            @Override
            public void onGenderClick(boolean female) {
                // Both gender choices open RankActivity with type 0, and onRankUpClick uses type
                // 1.
                Intent intent = new Intent(context, RankActivity.class).putExtra("type", 0);
                context.startActivity(intent);
            }

            @Override
            public void onRankUpClick() {
                Intent intent = new Intent(context, RankActivity.class).putExtra("type", 1);
                context.startActivity(intent);
            }

            @Override
            public void onCategoryClick() {
                view.showCategoryTab();
            }

            @Override
            public void onFeedbackClick() {
                LoadingDialog.create(2, context).show();
            }
        });
    }

    private void setSpanSizeLookup() {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemType = adapter.getItemViewType(position);
                if (itemType == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_MOST_POPULAR_CONTENT.ordinal()) {
                    return 3;
                } else if(itemType == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_CONTENT.ordinal()){
                    return adapter.getRecommendSpanSize(position);
                }

                return 6;
            }
        });
    }

    @Override
    public void refresh() {
        loadFeatured();
        loadRecommendList();
    }

    /**
     * Each key's data is deserialized once for the null check and again for addAll. A missing
     * entry, or one that yields null, leaves that list empty. The raw cast relies on the stored
     * object being the list that the load methods serialized. setData and updateView then show
     * cached content before any network reply.
     */
    private void loadCache() {
        Cache cache = this.cache.getCache(KEY_FEATURED_HEADER_BANNER);
        if (cache != null && SerializeUtil.deserialize(cache.getData()) != null) {
            banners.addAll((Collection) SerializeUtil.deserialize(cache.getData()));
        }

        cache = this.cache.getCache(KEY_FEATURED_MOST_POPULAR);
        if (cache != null && SerializeUtil.deserialize(cache.getData()) != null) {
            mostPopularList.addAll((Collection) SerializeUtil.deserialize(cache.getData()));
        }

        cache = this.cache.getCache(KEY_FEATURED_RECOMMEND_LIST);
        if (cache != null && SerializeUtil.deserialize(cache.getData()) != null) {
            recommendList.addAll((Collection) SerializeUtil.deserialize(cache.getData()));
        }

        adapter.setData(banners, mostPopularList, recommendList);
        updateView();
    }

    private void onBannerTick() {
        // A tick only notifies the view; the presenter keeps no banner index.
        view.notifyBannerChanged();
    }

    /**
     * Cancels the queued tick and clears the flag so that either start method can schedule again.
     */
    private void stopBannerChange() {
        bannerHandler.removeMessages(MSG_CHANGE_BANNER);
        bannerChanging = false;
    }

    /**
     * Schedules the first tick 3500 ms out unless a loop is already running. Unlike
     * startBannerIfNeeded, it does not check whether any banners exist.
     */
    private void startBannerChange() {
        Logger.d(MODULE, "ChangeBanner start isBannerChangeStart = " + bannerChanging);
        if (!bannerChanging) {
            bannerHandler.removeMessages(MSG_CHANGE_BANNER);
            bannerHandler.sendEmptyMessageDelayed(MSG_CHANGE_BANNER, 3500);
            bannerChanging = true;
        }
    }

    /**
     * On the resume path, the loop starts only when at least one banner is present.
     */
    private void startBannerIfNeeded() {
        if (banners.size() > 0 && !bannerChanging) {
            bannerHandler.removeMessages(MSG_CHANGE_BANNER);
            bannerHandler.sendEmptyMessageDelayed(MSG_CHANGE_BANNER, 3500);
            bannerChanging = true;
        }
    }

    private void loadRecommendList() {
        recommendLoading = true;
        // A refresh always asks for the first page, discarding any cursor a previous loadMore
        // advanced.
        timestamp = "0";
        api.getThemeList(timestamp , new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String content) {
                final ModelFeaturedRecommendList list = CommUtils.fromJson(content ,
                        ModelFeaturedRecommendList.class);
                if (list == null) {
                    // An unparsable list takes the error path, which keeps the themes shown.
                    onError(-1000);
                    return;
                }
                // The old list object is emptied before the field switches to the parsed list.
                recommendList.clear();
                recommendList = list.getList();
                recommendLoading = false;
                // When the view is gone, nothing is cached or posted, but the loading flag has
                // already been cleared above.
                if(!view.isViewGone()) {
                    cache.saveCache(SerializeUtil.serialize(recommendList),
                            KEY_FEATURED_RECOMMEND_LIST);
                    bannerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(!view.isViewGone()) {
                                timestamp = list.getTimestamp();
                                // The cursor and load mode are set on the handler's thread.
                                // isNextPage selects WAIT_TO_LOAD when more pages exist and BOTTOM
                                // otherwise.
                                adapter.setLoadMode(list.isNextPage() ? LOAD_MODE.WAIT_TO_LOAD : LOAD_MODE.BOTTOM);

                                updateView();
                            }
                        }
                    });
                }
            }

            // Also reached from onSuccess with -1000 for an unparsable reply. recommendList keeps
            // whatever it held, such as cached data, and the load mode becomes BOTTOM.
            @Override
            public void onError(int error) {
                recommendLoading = false;
                bannerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!view.isViewGone()) {
                            updateView();
                            adapter.setLoadMode(LOAD_MODE.BOTTOM);
                        }
                    }
                });
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                recommendLoading = false;
                bannerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!view.isViewGone()) {
                            updateView();
                            adapter.setLoadMode(LOAD_MODE.BOTTOM);
                        }
                    }
                });
            }
        });
    }

    private void updateView() {
        // Returns early while either request is in flight. Otherwise it rebinds the current lists,
        // and an item count of 0 or 1 is treated as empty, so a lone row still shows the empty
        // view.
        if(featuredLoading || recommendLoading){
            return;
        }

        adapter.setData(banners, mostPopularList, recommendList);
        if (adapter.getItemCount() <= 1){
            view.showEmptyView();
        }else {
            view.showContent();
        }
        view.notifyDataChanged();
    }

    private void loadFeatured() {
        featuredLoading = true;
        api.getHomeSection(new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String content) {
                // The flag is cleared before parsing, so an unparsable reply that is routed to
                // onError finds it already clear.
                featuredLoading = false;
                ModelFeatured featured = CommUtils.fromJson(content, ModelFeatured.class);
                if (featured == null) {
                    // An unparsable reply takes the error path, which keeps the sections shown.
                    onError(-1000);
                    return;
                }
                // Banners and most-popular entries are replaced together from one reply, so they
                // stay consistent with each other.
                banners.clear();
                mostPopularList.clear();
                banners = featured.getBanners();
                mostPopularList = featured.getMostPopularList();
                if(!view.isViewGone()) {
                    cache.saveCache(SerializeUtil.serialize(banners), KEY_FEATURED_HEADER_BANNER);
                    cache.saveCache(SerializeUtil.serialize(mostPopularList), KEY_FEATURED_MOST_POPULAR);

                    // The redraw and the first start of the banner loop run on the handler's
                    // thread, and only after a successful load.
                    bannerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateView();
                            startBannerChange();
                        }
                    });
                }
            }

            @Override
            public void onError(int error) {
                featuredLoading = false;
                if(!view.isViewGone()) {
                    bannerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateView();
                        }
                    });
                }
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                featuredLoading = false;
                if(!view.isViewGone()) {
                    bannerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateView();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadMore() {
        adapter.setLoadMode(LOAD_MODE.LOADING);
        api.getThemeList(timestamp, new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String content) {
                final ModelFeaturedRecommendList list = CommUtils.fromJson(content, ModelFeaturedRecommendList.class);
                if (list == null) {
                    onError(-1000);
                    return;
                }
                recommendLoading = false;
                if(!view.isViewGone()) {
                    bannerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The cursor advances only on success, so a failed page is requested
                            // again with the same timestamp.
                            timestamp = list.getTimestamp();
                            adapter.setLoadMode(list.isNextPage() ? LOAD_MODE.WAIT_TO_LOAD : LOAD_MODE.BOTTOM);
                            adapter.appendRecommends(list.getList());
                        }
                    });
                }
            }
            @Override
            public void onError(int error) {
                if(!view.isViewGone()) {
                    bannerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setLoadMode(LOAD_MODE.WAIT_TO_LOAD);
                        }
                    });
                }
            }
            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                if(!view.isViewGone()) {
                    bannerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setLoadMode(LOAD_MODE.WAIT_TO_LOAD);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Pausing cancels the loop, and onResume restarts it if banners exist.
        stopBannerChange();
    }

    @Override
    public void onResume() {
        startBannerIfNeeded();
    }
}
