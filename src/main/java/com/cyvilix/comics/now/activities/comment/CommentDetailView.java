/*
 * Callbacks a comment detail screen implements so other code can hand it a comment with its first
 * replies, further reply pages and like changes, and signal that loading or sending has ended.
 */
package com.cyvilix.comics.now.activities.comment;

import com.cyvilix.comics.now.model.detail.ModelComment;
import com.cyvilix.comics.now.model.detail.ModelCommentReplyDetail;

import java.util.List;

public interface CommentDetailView {

    boolean isDestroying();

    void showReplies(List<ModelCommentReplyDetail> list, boolean hasNextPage);

    void hideLoadingMore();

    void showCommentDetail(ModelComment question, List<ModelCommentReplyDetail> replies, boolean hasNextPage);

    void onReplyPublished();

    void hideLoading();

    void hideSendProgress();

    void updateLikeState(int position, boolean isLike);

}
