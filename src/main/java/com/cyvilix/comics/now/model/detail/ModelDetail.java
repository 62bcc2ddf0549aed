/*
 * Read-only payload for the detail screen, combining manga data, author, chapter list and the
 * first comment page; nothing here assigns the fields, so each stays null, false or 0 when unset.
 * Getters return the arrays and lists as held, not copies, so callers that change them change the
 * shared instance.
 */
package com.cyvilix.comics.now.model.detail;

import com.cyvilix.comics.now.model.BaseModel;

import java.util.List;

/**
 * A manga as the detail screen shows it: its data, its chapters and the first page of its
 * comments. timestamp and nextPage are the paging cursor of those comments.
 */
public class ModelDetail extends BaseModel {
    private String name;                    // 漫画名
    private String cover;                   // 漫画封面图
    private String pic;                     // 漫画全图
    private String[] covers;                // 详情页轮播的封面图
    private String description;             // 简介
    private String[] category;              // 漫画类型
    private String[] tags;                  // 标签
    private ModelAuthor author;             // 作者
    private String state;                   // 连载状态
    private String stateDetail;             // 连载状态说明
    /**
     * Three int counters that read 0 when unset; they are separate from each chapter's own
     * hotCount.
     */
    private int hotCount;                   // 点赞次数
    private int commentCount;               // 评论数
    private int likeCount;                  // 订阅数
    /**
     * Chapters and comments are separate lists, and either may be null when unset, so check each
     * before iterating.
     */
    private List<ModelChapter> chapters;    // 章节集合
    private List<ModelComment> comments;    // 第一页评论
    private boolean nextPage;               // 评论是否还有下一页
    /**
     * Meaningful only together with nextPage; when nextPage is false there is no further page for
     * this value to point to.
     */
    private long timestamp;                 // 评论分页游标

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getPic() {
        return pic;
    }

    public String[] getCovers() {
        return covers;
    }

    public String getDescription() {
        return description;
    }

    public String[] getCategory() {
        return category;
    }

    public String[] getTags() {
        return tags;
    }

    public ModelAuthor getAuthor() {
        return author;
    }

    public String getState() {
        return state;
    }

    public String getStateDetail() {
        return stateDetail;
    }

    public int getHotCount() {
        return hotCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public List<ModelChapter> getChapters() {
        return chapters;
    }

    public List<ModelComment> getComments() {
        return comments;
    }

    public boolean isNextPage() {
        return nextPage;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
