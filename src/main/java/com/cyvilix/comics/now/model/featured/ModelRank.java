/*
 * Read-only rank list entry with the same fields as the category-search ModelCategory: id, name,
 * cover, latest chapter, categories and three counters.
 */
package com.cyvilix.comics.now.model.featured;

import com.cyvilix.comics.now.model.BaseModel;

/**
 * One book of a rank list ("api/home/rankList"), with its counters.
 */
public class ModelRank extends BaseModel {
    private String mangaId;
    private String name;
    private String cover;
    private String lastChapterName;
    /**
     * An array of category names that stays null when unset.
     */
    private String[] category;
    /**
     * The counters are ints that default to 0 when not provided, so 0 cannot be told apart from a
     * missing value.
     */
    private int hotCount;
    private int commentCount;
    private int likeCount;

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
