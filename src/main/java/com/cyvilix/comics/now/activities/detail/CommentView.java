package com.cyvilix.comics.now.activities.detail;

/**
 * View side of a comment screen: loading state, like toggling, per-item update and release.
 */
public interface CommentView {
    void showLoading();
    void hideLoading();
    void toggleLike(String commentId, boolean praised, int position);
    void updateComment(int index, String id);
    void release();
}
