/*
 * Declares the calls the reader's presenter side makes on its screen: content for a chapter at a
 * page, the edge cases of no next or previous chapter and an empty result, progress on and off,
 * and updates for favorites, likes, similar titles and comment replies.
 */
package com.cyvilix.comics.now.activities.reader;

import com.cyvilix.comics.now.model.NavItem;
import com.cyvilix.comics.now.model.detail.ModelComment;
import com.cyvilix.comics.now.model.detail.ModelCommentReply;
import com.cyvilix.comics.now.model.reader.ModelReader;
import com.cyvilix.comics.now.model.reader.ModelSimilar;

import java.util.List;

/**
 * Screen-side callbacks for the reader: page content, share targets, similar titles, comments, favorite and
 * loading state are pushed in through these methods.
 */
public interface ReaderScreen {

    void showShareTargets(List<NavItem> targets);

    void showReader(ModelReader reader, boolean isNext, int page);
    void showNoNextChapter();
    void showProgress();
    void closeReader();
    /**
     * Together with getPage, lets a caller read the screen's adapter and current page in addition
     * to pushing updates into it.
     */
    ReaderAdapter getAdapter();
    int getPage();

    void showNoPreviousChapter();
    void showEmpty();
    void hideProgress();

    void openStoreListing();

    void setFavorite(boolean favorite);
    void showSimilar(List<ModelSimilar> similar);
    void showComment(ModelComment comment);
    void setChapterLiked(boolean liked);
    void showCommentReplies(int position, ModelCommentReply reply);
    void setCommentLiked(int position, boolean liked);

    /**
     * Reports whether the screen is being torn down, so updates can be skipped once it is.
     */
    boolean isDestroying();
}
