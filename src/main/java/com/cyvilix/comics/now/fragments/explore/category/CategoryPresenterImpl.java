/*
 * Drives the category screen: it builds the list adapter and layout manager and hands them to the
 * view, fetches the filter list through ApiService, and pages category results with a cursor
 * issued by the server. Network callbacks parse the JSON and update nextTimestamp. Every later
 * adapter or view change is then posted through one Handler, and each post is skipped when
 * isViewGone reports true. loadMoreCategories continues from whatever cursor the last response
 * stored, while refreshCategories resets it to "0". detach drops posts still queued.
 */
package com.cyvilix.comics.now.fragments.explore.category;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.cyvilix.comics.now.Category;
import com.cyvilix.comics.now.activities.detail.DetailActivity;
import com.cyvilix.comics.now.model.category.ModelCategory;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryPresenterImpl implements CategoryPresenter {

	private CategoryView view;
	private Context context;
	/**
	 * Created without a Looper argument, so it posts to the Looper of the thread that builds the
	 * presenter. Every callback result reaches the view through it, and detach clears it.
	 */
	private Handler handler = new Handler();
	/**
	 * Paging cursor: refreshCategories sets it to "0", each successful page replaces it with the
	 * response's "timestamp", and the next loadMoreCategories request sends it.
	 */
	private String nextTimestamp;
	private CategoryAdapter adapter;
	private LinearLayoutManager layoutManager;


	/**
	 * The adapter and layout manager are built and handed to the view during construction, so the
	 * view must already accept setupList at that point.
	 */
	public CategoryPresenterImpl(Context context, CategoryView view) {
		this.context = context;
		this.view = view;
		setupViews();
	}

	private void setupViews() {
		adapter = new CategoryAdapter(context);
		layoutManager = new LinearLayoutManager(context);
		view.setupList(adapter, layoutManager);
		setupItemClick();
	}

	private void setupItemClick() {
		// Tapping an item logs an analytics event and opens DetailActivity with the item id under
		// "manga_id" and a fixed "source_type" of 7.
		adapter.setOnMangaClickListener(new CategoryAdapter.OnMangaClickListener() {
			@Override
			public void onMangaClick(String id) {
				FlurryHelper.logEvent("click_book_page_category");
				Intent intent = new Intent(context, DetailActivity.class);
				intent.putExtra("manga_id", id);
				intent.putExtra("source_type", 7);
				context.startActivity(intent);
			}
		});
	}


	@Override
	public void loadFilters() {
		ApiService.getInstance(context).getCategoryList(new HttpRequest.ResultCallback() {

			@Override
			public void onSuccess(String result) throws JSONException {
				// The "list" field holds a JSON array string that Gson turns into Category
				// objects. A missing field throws JSONException out of onSuccess.
				final List<Category> categories = CommUtils.fromJson(new JSONObject(result).getString("list"),
						new com.google.gson.reflect.TypeToken<ArrayList<Category>>() {
						}.getType());
				// The filters are written to the database before the view check, so they are
				// stored even when the screen is already gone.
				DatabaseManager.getInstance(context).replaceCategories(categories);
				if (!view.isViewGone()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							view.showCategories(categories);
						}
					});
				}
			}

			@Override
			public void onError(int httpStatus) {
				if (!view.isViewGone()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							view.showError();
						}
					});
				}
			}

			@Override
			public void onNetworkUnavailable() {
				super.onNetworkUnavailable();
				if (!view.isViewGone()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							view.showError();
						}
					});
				}
			}
		});

	}

	@Override
	public void loadCategories(String filterName, int sortType) {
		// A null or empty filter name does nothing and leaves the current list as it is. Otherwise
		// the list is cleared and the view prepared before the first page is requested.
		if (!TextUtils.isEmpty(filterName)) {
			adapter.clearCategories();
			view.prepareRefresh();
			refreshCategories(filterName, sortType);
		}
	}

	@Override
	public void refreshCategories(String filterName, final int sortType) {
		// Reset before the request so the first page is asked for from cursor "0". A later
		// loadMoreCategories reuses whatever this response stores.
		nextTimestamp = "0";
		ApiService.getInstance(context).searchCategory(filterName, sortType, nextTimestamp, new HttpRequest.ResultCallback() {

			@Override
			public void onSuccess(String result) throws JSONException {
				JSONObject json = new JSONObject(result);
				final List<ModelCategory> categories = CommUtils.fromJson(json.getString("list"),
						new com.google.gson.reflect.TypeToken<ArrayList<ModelCategory>>() {
						}.getType());
				nextTimestamp = json.getString("timestamp");
				// nextPage picks the footer. True leaves it at WAIT_TO_LOAD so more can be
				// requested; false ends the list with the BOTTOM row.
				final boolean isNextPage = json.getBoolean("nextPage");
				if (!view.isViewGone()) {
					handler.post(new Runnable() {
						@Override
						public void run() {

							view.showContent();
							// setCategories replaces the whole list, unlike appendCategories in
							// loadMoreCategories.
							adapter.setCategories(categories);
							adapter.setLoadMode(isNextPage ? CategoryAdapter.LOAD_MODE.WAIT_TO_LOAD : CategoryAdapter.LOAD_MODE.BOTTOM);
						}
					});
				}
			}

			@Override
			public void onError(int httpStatus) {
				if (!view.isViewGone()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							view.showContent();
							// A failed refresh empties the list, ends it with the bottom row and shows
							// the empty view in its place.
							adapter.clearCategories();
							adapter.setLoadMode(CategoryAdapter.LOAD_MODE.BOTTOM);
							view.showEmptyView();
						}
					});
				}
			}

			@Override
			public void onNetworkUnavailable() {
				super.onNetworkUnavailable();
				if (!view.isViewGone()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							view.showContent();
							// Same outcome as an HTTP error: the list is emptied and the empty
							// view shown.
							adapter.clearCategories();
							adapter.setLoadMode(CategoryAdapter.LOAD_MODE.BOTTOM);
							view.showEmptyView();
						}
					});
				}
			}
		});
	}

	@Override
	public void loadMoreCategories(String filterName, final int sortType) {
		// Switched to LOADING before the request so the footer shows progress while it runs.
		adapter.setLoadMode(CategoryAdapter.LOAD_MODE.LOADING);
		ApiService.getInstance(context).searchCategory(filterName, sortType, nextTimestamp, new HttpRequest.ResultCallback() {
			@Override
			public void onSuccess(String result) throws JSONException {
				JSONObject json = new JSONObject(result);
				final List<ModelCategory> newCategories = CommUtils.fromJson(json.getString("list"),
						new com.google.gson.reflect.TypeToken<ArrayList<ModelCategory>>() {
						}.getType());
				// Stores the cursor for the following page. This page is appended to the rows
				// already shown rather than replacing them.
				nextTimestamp = json.getString("timestamp");
				final boolean isNextPage = json.getBoolean("nextPage");
				if (!view.isViewGone()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.appendCategories(newCategories);
							adapter.setLoadMode(isNextPage ? CategoryAdapter.LOAD_MODE.WAIT_TO_LOAD : CategoryAdapter.LOAD_MODE.BOTTOM);
						}
					});
				}
			}

			@Override
			public void onError(int httpStatus) {
				if (!view.isViewGone()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// On failure the loaded rows stay and the footer returns to
							// WAIT_TO_LOAD, so another load can be started from the same cursor.
							adapter.setLoadMode(CategoryAdapter.LOAD_MODE.WAIT_TO_LOAD);
						}
					});
				}
			}

			@Override
			public void onNetworkUnavailable() {
				super.onNetworkUnavailable();
				if (!view.isViewGone()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.setLoadMode(CategoryAdapter.LOAD_MODE.WAIT_TO_LOAD);
						}
					});
				}
			}
		});
	}

	@Override
	public void detach() {
		if (handler != null) {
			// Passing null removes every queued callback and message, so results already posted
			// but not yet run never reach the view.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
