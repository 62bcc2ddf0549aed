/*
 * Contract for paging one chapter's comments, toggling a comment's like by list position, and
 * cleanup.
 */
package com.cyvilix.comics.now.activities.comment;

public interface CommentPresenter {
    void loadFirstPage(String chapterId, int pageId);

    void loadNextPage(String chapterId, int pageId);

    void updateLike(int position, String commentId, boolean shouldLike);

    void release();
}
