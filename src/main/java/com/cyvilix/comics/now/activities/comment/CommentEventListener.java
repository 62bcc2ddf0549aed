package com.cyvilix.comics.now.activities.comment;

/**
 * Callbacks for actions on comment rows, keyed by comment id or list position.
 */
public interface CommentEventListener {
    void onRetry();

    void onLikeChanged(int position, String id, boolean shouldLike);

    void onReplyClick(String commentId);

    void onDelete(String commentId);

    void onNavigate(String mangaId, String chapterId, int index);
}
