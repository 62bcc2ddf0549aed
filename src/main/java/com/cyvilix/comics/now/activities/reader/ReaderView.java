/*
 * Declares the reader screen's operations: loading a chapter, reset, liking chapters and comments,
 * subscribing, sending and replying to comments, chapter-index and brightness queries, back-press
 * interception, and resume, pause and destroy hooks.
 */
package com.cyvilix.comics.now.activities.reader;

import com.cyvilix.comics.now.model.reader.ModelReader;

public interface ReaderView {

    void likeChapter(boolean liked);

    void replyComment(int position, String commentId, String content);

    void likeComment(int position, String commentId, boolean like);

    void subscribe(int sourceType, boolean liked);

    int getChapterIndex();

    boolean interceptBack(String mangaId);

    int getPendingChapterIndex();

    ModelReader getReader();

    void resume();

    void pause();

    int getBrightness();

    void sendComment(String msg);

    void loadChapter(String mangaId, int chapterIndex, boolean fromHistory,
                     boolean isNext, int sourceType);

    void reset();

    void destroy();
}
