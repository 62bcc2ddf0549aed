package com.cyvilix.comics.now.activities.main;

/**
 * View contract driven by MainPresenterImpl. isDestroying() gates late callbacks.
 */
public interface MainView {
	void animateTabChange(int from, int to, int animFlag);

	void setLoadingState(boolean loading);

	void selectTab(int index);

	boolean isDestroying();
}
