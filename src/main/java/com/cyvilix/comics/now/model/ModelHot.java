/*
 * Read-only record of a hot book; nothing in this class assigns its fields, so any field left
 * unfilled stays null.
 */
package com.cyvilix.comics.now.model;

import java.util.List;

/**
 * One hot book of the "api/book/hot" list: shown with cover, name and categories, opened by id.
 */
public class ModelHot extends BaseModel {
    private String mangaId;
    private String name;
    private String cover;
    /**
     * May hold several category names, and is null when unset.
     */
    private List<String> category;

    public String getMangaId() {
        return mangaId;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public List<String> getCategory() {
        return category;
    }
}
