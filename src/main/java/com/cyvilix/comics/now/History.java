/*
 * Holds one history record: an id, title, cover and url, raw bytes, a chapter name, two chapter
 * counts and a token. DaoSession registers it with HistoryDao. The class only stores these values
 * and never checks or links them.
 */
package com.cyvilix.comics.now;

public class History {

    private Long id;
    private String title;
    private String cover;
    /**
     * getData returns, and setData keeps, the caller's array itself, so a later change to that
     * array changes this record.
     */
    private byte[] data;
    private String url;
    private String chapterName;
    /**
     * These are boxed Integers, so a count can be null, and unboxing a null count into an int
     * throws a NullPointerException.
     */
    private Integer chapterCount;
    private Integer lastChapterCount;
    private String token;

    public History() {
    }

    /**
     * The arguments follow the field order, and any of them may be null, since no value is
     * checked.
     */
    public History(Long id, String title, String cover, byte[] data, String url, String chapterName,
                   Integer chapterCount, Integer lastChapterCount, String token) {
        this.id = id;
        this.title = title;
        this.cover = cover;
        this.data = data;
        this.url = url;
        this.chapterName = chapterName;
        this.chapterCount = chapterCount;
        this.lastChapterCount =lastChapterCount;
        this.token = token;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getChapterName() {
        return this.chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public Integer getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(Integer chapterCount) {
        this.chapterCount = chapterCount;
    }

    public Integer getLastChapterCount() {
        return lastChapterCount;
    }

    public void setLastChapterCount(Integer lastChapterCount) {
        this.lastChapterCount = lastChapterCount;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
