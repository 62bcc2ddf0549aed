package com.cyvilix.comics.now.activities.reader;

import com.cyvilix.comics.now.model.reader.ModelReader;

/**
 * Contract for the reader screen. Its comment methods take a position and comment id, in the same
 * shape as the adapter's listener callbacks.
 */
public interface ReaderView {

    void likeChapter(boolean liked);

    void replyComment(int position, String commentId, String username);

    void likeComment(int position, String commentId, boolean like);

    void subscribe(int position, boolean liked);

    int getChapterIndex();

    boolean interceptBack(String src);

    int getPendingChapterIndex();

    ModelReader getReader();

    void resume();

    void pause();

    int getBrightness();

    void sendComment(String msg);

    void loadChapter(String chapterId, int position, boolean showPagePosition,
                     boolean resetPosition, int commentCount);

    void reset();

    void destroy();
}
