/*
 * Read-only row of a category search: the book's id, name, cover, latest chapter, categories and
 * three counters for display.
 */
package com.cyvilix.comics.now.model.category;

import com.cyvilix.comics.now.model.BaseModel;

/**
 * 分类搜索结果里的一部漫画
 */
public class ModelCategory extends BaseModel {
    private String mangaId;             // mangaId
    private String name;                // 漫画名
    private String cover;               // 封面图
    private String lastChapterName;     // 最新章节
    /**
     * An array of category names; it stays null when unset, so check it before iterating.
     */
    private String[] category;          // 类别
    /**
     * The three counters are plain ints and read 0 when never filled, so 0 cannot be told apart
     * from a missing value.
     */
    private int hotCount;               // 点赞次数
    private int commentCount;           // 评论人数
    private int likeCount;              // 订阅人数

    public String getMangaId() {
        return mangaId;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getLastChapterName() {
        return lastChapterName;
    }

    public String[] getCategory() {
        return category;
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
}
