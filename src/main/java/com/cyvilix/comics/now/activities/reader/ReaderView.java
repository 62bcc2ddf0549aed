package com.cyvilix.comics.now.activities.reader;

import com.cyvilix.comics.now.model.reader.ModelReader;

/**
 * Contract for the reader screen. Its comment methods take a position and comment id, in the same
 * shape as the adapter's listener callbacks.
 */
public interface ReaderView {

    void setChapterLiked(boolean liked);

    void showCommentReply(int position, String commentId, String username);

    void showCommentLike(int position, String commentId, boolean like);

    void setCommentLiked(int position, boolean liked);

    int getCommentCount();

    boolean isPageRetrying(String src);

    int getChapterCount();

    ModelReader getReader();

    void showLoading();

    void hideLoading();

    int getPageCount();

    void showMessage(String msg);

    void loadChapter(String chapterId, int position, boolean showPagePosition,
                     boolean resetPosition, int commentCount);

    void refreshList();

    void showError();
}
