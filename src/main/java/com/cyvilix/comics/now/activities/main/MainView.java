package com.cyvilix.comics.now.activities.main;

/**
 * View contract driven by MainPresenterImpl. isDestroying() gates late callbacks.
 */
public interface MainView {
	void attachFragment(int from, int to, int page);

	void setNewMsgVisible(boolean visible);

	void selectTab(int index);

	boolean isDestroying();
}
