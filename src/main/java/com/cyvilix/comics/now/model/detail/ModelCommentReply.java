/*
 * Minimal reply record holding the author's nickname and the text, made Parcelable so it can be
 * written inside a parent comment's typed list.
 */
package com.cyvilix.comics.now.model.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvilix.comics.now.model.BaseModel;

/**
 * A reply as listed under a comment: who wrote it and what. Parcelable because it travels inside
 * ModelComment.
 */
public class ModelCommentReply extends BaseModel implements Parcelable {
    private String userNickName;    // 回复者昵称
    private String content;         // 回复内容

    public String getUserNickName() {
        return userNickName;
    }

    public String getContent() {
        return content;
    }

    /**
     * Reads nickName and then content, the order writeToParcel uses; swapping either side would
     * silently swap the two strings.
     */
    protected ModelCommentReply(Parcel in) {
        userNickName = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userNickName);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * ModelComment passes this static CREATOR to createTypedArrayList to rebuild each reply.
     */
    public static final Creator<ModelCommentReply> CREATOR = new Creator<ModelCommentReply>() {
        @Override
        public ModelCommentReply createFromParcel(Parcel in) {
            return new ModelCommentReply(in);
        }

        @Override
        public ModelCommentReply[] newArray(int size) {
            return new ModelCommentReply[size];
        }
    };
}
