/*
 * Callbacks a comment list screen implements: a first page is shown and later pages appended, each
 * flagged with whether more pages exist, plus load errors and like updates.
 */
package com.cyvilix.comics.now.activities.comment;

import com.cyvilix.comics.now.model.detail.ModelComment;

import java.util.List;

public interface CommentListView {
    boolean isViewGone();

    void onLoadMoreFailed();

    void showComments(List<ModelComment> list, boolean hasNextPage);

    void appendComments(List<ModelComment> list, boolean hasNextPage);

    void showList();

    void showLoadError();

    void updateLikeState(int position, boolean isLike);
}
