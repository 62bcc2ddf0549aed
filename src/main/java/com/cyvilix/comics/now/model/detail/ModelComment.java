/*
 * Comment record that can be written to a Parcel. Like ModelCommentReplyDetail, it has setters for
 * its like state, and it also has setters for its reply count and list, so a screen can update a
 * comment in place after a like or a reply instead of reloading it.
 */
package com.cyvilix.comics.now.model.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvilix.comics.now.model.BaseModel;

import java.util.List;

/**
 * A comment on a manga or a chapter, with its first replies. Parcelable because CommentActivity
 * returns the comments posted there in its result intent.
 */
public class ModelComment extends BaseModel implements Parcelable {
    private String id;                          // 评论id
    private String userNickName;                // 评论者昵称
    private String userCover;                   // 评论者头像
    private int userType;                       // 用户类型：2 作者，3 编辑
    private String content;                     // 评论内容
    private long timestamp;                     // 评论时间，毫秒
    private int hotCount;                       // 点赞次数
    private boolean isLike;                     // 是否点过赞
    private int replyCount;                     // 回复数
    private List<ModelCommentReply> replyList;  // 前几条回复

    public String getId() {
        return id;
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

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getHotCount() {
        return hotCount;
    }

    /**
     * Callers must keep hotCount and isLike consistent themselves; setting one never changes the
     * other.
     */
    public void setHotCount(int hotCount) {
        this.hotCount = hotCount;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public int getReplyCount() {
        return replyCount;
    }

    /**
     * Kept separately from replyList, so setting the count leaves the list alone and the reverse
     * is also true.
     */
    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public List<ModelCommentReply> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<ModelCommentReply> replyList) {
        this.replyList = replyList;
    }

    /**
     * Parcel constructor; it reads fields in the same order writeToParcel writes them, so any new
     * field must go at the same position in both.
     */
    protected ModelComment(Parcel in) {
        id = in.readString();
        userNickName = in.readString();
        userCover = in.readString();
        userType = in.readInt();
        content = in.readString();
        timestamp = in.readLong();
        hotCount = in.readInt();
        // The flag travels as a byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        isLike = in.readByte() != 0;
        replyCount = in.readInt();
        // Rebuilds the replies with ModelCommentReply's CREATOR; a list written as null comes back
        // null.
        replyList = in.createTypedArrayList(ModelCommentReply.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userNickName);
        dest.writeString(userCover);
        dest.writeInt(userType);
        dest.writeString(content);
        dest.writeLong(timestamp);
        dest.writeInt(hotCount);
        dest.writeByte((byte) (isLike ? 1 : 0));
        dest.writeInt(replyCount);
        // Writes a length and then each reply through its own writeToParcel, matching
        // createTypedArrayList on the read side.
        dest.writeTypedList(replyList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR by name when unparcelling, e.g. from a result intent's
     * extras.
     */
    public static final Creator<ModelComment> CREATOR = new Creator<ModelComment>() {
        @Override
        public ModelComment createFromParcel(Parcel in) {
            return new ModelComment(in);
        }

        @Override
        public ModelComment[] newArray(int size) {
            return new ModelComment[size];
        }
    };
}
