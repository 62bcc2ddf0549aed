/*
 * Plain mutable holder pairing a manga id with the count and name of its latest chapter, through
 * getters and setters without checks. Until set, the count reads as 0 and the strings as null.
 */
package com.cyvilix.comics.now.model;

public class ModelChapterSync extends BaseModel {

    private String mangaId;
    private int    lastChapterCount;
    private String lastChapterName;

    public String getMangaId() {
        return mangaId;
    }

    public void setMangaId(String mangaId) {
        this.mangaId = mangaId;
    }

    public int getLastChapterCount() {
        return lastChapterCount;
    }

    public void setLastChapterCount(int lastChapterCount) {
        this.lastChapterCount = lastChapterCount;
    }

    public String getLastChapterName() {
        return lastChapterName;
    }

    public void setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
    }
}
