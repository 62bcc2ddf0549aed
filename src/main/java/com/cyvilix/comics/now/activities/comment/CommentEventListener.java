package com.cyvilix.comics.now.activities.comment;

/**
 * Actions of the comment detail screen: loading its replies, sending a reply, liking and release.
 */
public interface CommentEventListener {
    void release();

    void updateLike(int position, String commentId, boolean shouldLike);

    void loadReplies(String commentId);

    void loadMoreReplies(String commentId);

    void sendReply(String commentId, String content, int type);
}
