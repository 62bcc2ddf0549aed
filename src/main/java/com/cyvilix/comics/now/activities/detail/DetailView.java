/*
 * Screen callbacks for the comic detail page: the loaded detail with its share targets, subscribe
 * results, error states and cover rotation. isDestroying gates the presenter's posted updates.
 */
package com.cyvilix.comics.now.activities.detail;

import com.cyvilix.comics.now.model.NavItem;
import com.cyvilix.comics.now.model.detail.ModelDetail;

import java.util.List;

public interface DetailView {
    void showDetail(ModelDetail detailData, List<NavItem> shareTargets);

    boolean isDestroying();

    void onSubscribed();

    void onUnsubscribed();

    void showLoadError();

    void showActionError();

    void showNextCover();
}
