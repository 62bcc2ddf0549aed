package com.cyvilix.comics.now.activities.reader;

import com.cyvilix.comics.now.model.NavItem;
import com.cyvilix.comics.now.model.detail.ModelComment;
import com.cyvilix.comics.now.model.detail.ModelCommentReply;
import com.cyvilix.comics.now.model.reader.ModelReader;
import com.cyvilix.comics.now.model.reader.ModelSimilar;

import java.util.List;

/**
 * Screen-side callbacks for the reader: page content, tags, similar titles, comments, favorite and
 * loading state are pushed in through these methods.
 */
public interface ReaderView2 {

    void showTags(List<NavItem> items);

    void showReader(ModelReader reader, boolean left2right, int page);
    void showNextBatch();
    void showLoadingFooter();
    void onReaderReady2();
    ReaderAdapter getController();
    int getPage();

    void showError();
    void showEmpty();
    void hideProgress();

    void onReaderReady();

    void setFavorite(boolean favorite);
    void showSimilar(List<ModelSimilar> similar);
    void showComment(ModelComment comment);
    void setLoading(boolean loading);
    void showCommentReplies(int id, ModelCommentReply reply);
    void setCommentLiked(int id, boolean liked);

    /**
     * Reports whether the screen is being torn down, so updates can be skipped once it is.
     */
    boolean isDestroying();
}
