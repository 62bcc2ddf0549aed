package com.cyvilix.comics.now.activities.detail;

/**
 * Actions of the detail screen: loading the detail, subscribing, turning the covers and release.
 */
public interface CommentView {
    void startCoverTimer();
    void stopCoverTimer();
    void toggleSubscribe(String mangaId, boolean subscribed, int sourceType);
    void loadDetail(int sourceType, String mangaId);
    void release();
}
