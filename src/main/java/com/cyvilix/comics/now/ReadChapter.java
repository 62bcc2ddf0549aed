/*
 * Pairs a manga id and a chapter index with an isRead flag under a Long id, and DaoSession
 * registers it with ReadChapterDao.
 */
package com.cyvilix.comics.now;

public class ReadChapter {

    private Long id;
    private String mangaId;
    private Integer chapterIndex;
    /**
     * This is a Boolean rather than a boolean, so the flag has three states: true, false, and null
     * when it is unset or set to null.
     */
    private Boolean isRead;

    public ReadChapter() {
    }

    public ReadChapter(Long id, String mangaId, Integer chapterIndex, Boolean isRead) {
        this.id = id;
        this.mangaId = mangaId;
        this.chapterIndex = chapterIndex;
        this.isRead = isRead;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMangaId() {
        return mangaId;
    }

    public void setMangaId(String mangaId) {
        this.mangaId = mangaId;
    }

    public Integer getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(Integer chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    /**
     * Unboxing the result straight into a boolean throws a NullPointerException when the flag is
     * null.
     */
    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }
}
