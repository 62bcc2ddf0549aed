/*
 * Read-only entry of a user's comment history, carrying the comment text, the text and users it
 * responds to, the writer, and the manga and chapter it belongs to. Nothing here assigns the
 * fields, so unset strings and lists stay null and numbers stay 0.
 */
package com.cyvilix.comics.now.model.comment;

import com.cyvilix.comics.now.model.BaseModel;

import java.util.List;

/**
 * One of the user's own comments or replies, or a reply to the user, with the chapter and manga
 * it belongs to.
 */
public class ModelUserComment extends BaseModel {
    private String id;
    private String content;
    private int replyType;                  //0: comment, other: reply
    private String sourceCommentId;
    private String questionContent;
    /**
     * A list of ModelQuestionUser entries; it is null when unset, so check it before iterating.
     */
    private List<ModelQuestionUser> questionUsers;
    private String userNickName;
    private String userCover;
    /**
     * A bare int code; the field of the same name in ModelComment is documented as 2 for author
     * and 3 for editor.
     */
    private int userType;
    private String mangaId;
    private String mangaName;
    private String mangaCover;
    private String mangaPic;
    private String chapterId;
    private String chapterName;
    private String chapterCover;
    /**
     * A String here, while ModelChapter keeps its index as an int, so one must be converted before
     * the two can be compared, e.g. "12" against 12.
     */
    private String chapterIndex;
    /**
     * A raw long returned as stored; no unit conversion happens in this class.
     */
    private long timestamp;
    /**
     * An int counter that reads 0 when unset.
     */
    private int hotCount;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getReplyType() {
        return replyType;
    }

    public String getSourceCommentId() {
        return sourceCommentId;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public List<ModelQuestionUser> getQuestionUsers() {
        return questionUsers;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public String getUserCover() {
        return userCover;
    }

    public int getUserType() {
        return userType;
    }

    public String getMangaId() {
        return mangaId;
    }

    public String getMangaName() {
        return mangaName;
    }

    public String getMangaCover() {
        return mangaCover;
    }

    public String getMangaPic() {
        return mangaPic;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getChapterCover() {
        return chapterCover;
    }

    public String getChapterIndex() {
        return chapterIndex;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getHotCount() {
        return hotCount;
    }
}
