/*
 * Read-only reply record for the reply detail screen, with more fields than ModelCommentReply: id,
 * avatar, user type, target nickname, time and like state. Only hotCount and isLike have setters,
 * so a like can be shown in place while the other fields stay as received.
 */
package com.cyvilix.comics.now.model.detail;

import com.cyvilix.comics.now.model.BaseModel;

/**
 * One reply on the reply detail screen. toUserNickName names the user replied to, empty when the
 * reply answers the comment itself.
 */
public class ModelCommentReplyDetail extends BaseModel {
    private String id;              // 回复id
    private String userNickName;    // 回复者昵称
    private String userCover;       // 回复者头像
    private int userType;           // 用户类型：2 作者，3 编辑
    private String toUserNickName;  // 被回复者昵称
    private String content;         // 回复内容
    private long timestamp;         // 回复时间，毫秒
    private int hotCount;           // 点赞次数
    private boolean isLike;         // 是否点过赞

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

    public String getToUserNickName() {
        return toUserNickName;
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
     * Not tied to setLike: a caller toggling a like must update both, e.g. hotCount 5 with isLike
     * false becomes 6 with true.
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
}
