/*
 * Read-only search result row: the same id, name and cover as ModelHot, plus the author and the
 * latest chapter name.
 */
package com.cyvilix.comics.now.model;

/**
 * One book of a search result page ("api/book/search").
 */
public class ModelSearch extends BaseModel {
    private String mangaId;
    private String name;
    private String cover;
    private String author;
    private String lastChapterName;
    /**
     * Categories are an array here but a List in ModelHot, so code that iterates them must handle
     * each type separately.
     */
    private String[] category;

    public String getMangaId() {
        return mangaId;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getAuthor() {
        return author;
    }

    public String getLastChapterName() {
        return lastChapterName;
    }

    public String[] getCategory() {
        return category;
    }
}
