/*
 * Declares what the category presenter calls on its screen: list setup, switching between content,
 * error and empty states, showing filters, and a liveness check.
 */
package com.cyvilix.comics.now.fragments.explore.category;

import android.support.v7.widget.LinearLayoutManager;

import com.cyvilix.comics.now.Category;

import java.util.List;

interface CategoryView {
	void prepareRefresh();

	void setupList(CategoryAdapter adapter, LinearLayoutManager layoutManager);

	void showContent();

	void showError();

	void showCategories(List<Category> categories);

	void showEmptyView();

	boolean isViewGone();
}
