/*
 * Holds one subscription row as plain data. It has no logic: every field is a nullable boxed value
 * or String, and each getter returns exactly what was last set. The no-argument constructor leaves
 * every field null. The full constructor sets all thirteen fields in declaration order.
 */
package com.cyvilix.comics.now;

/**
 * A subscribed manga. chapterCount is the chapter count known from the server and lastChapterCount
 * the count the user has seen (a "new" tag shows while it is lower); readSpeed is the chapter index
 * read last. token is the login token the row belongs to, and isLocal marks a row saved without one.
 */
public class Subscribe {

    /**
     * Stays null until assigned, which for a new object means it has no row key yet.
     */
    private Long id;
    private String mangaId;
    private String name;
    private String pic;
    private String cover;
    private String lastChapterName;
    /**
     * Both counts are Integer and may be null, so comparing them needs a null check before
     * unboxing.
     */
    private Integer chapterCount;
    private Integer lastChapterCount;
    private Integer readSpeed;
    private Long timestamp;
    private String token;
    /**
     * A Boolean rather than boolean, so getIsLocal can return null, and assigning it to a boolean
     * then throws NullPointerException.
     */
    private Boolean isLocal;
    /**
     * Like timestamp, a nullable Long.
     */
    private Long readTime;

    public Subscribe() {
    }

    /**
     * The arguments follow field order exactly. Many neighbours share a type (String, Integer or
     * Long), so swapping two of them still compiles and silently stores values in the wrong
     * fields.
     */
    public Subscribe(Long id, String mangaId, String name, String pic, String cover, String lastChapterName, Integer chapterCount, Integer lastChapterCount, Integer readSpeed, Long timestamp, String token, Boolean isLocal, Long readTime) {
        this.id = id;
        this.mangaId = mangaId;
        this.name = name;
        this.pic = pic;
        this.cover = cover;
        this.lastChapterName = lastChapterName;
        this.chapterCount = chapterCount;
        this.lastChapterCount = lastChapterCount;
        this.readSpeed = readSpeed;
        this.timestamp = timestamp;
        this.token = token;
        this.isLocal = isLocal;
        this.readTime = readTime;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLastChapterName() {
        return lastChapterName;
    }

    public void setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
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

    public Integer getReadSpeed() {
        return readSpeed;
    }

    public void setReadSpeed(Integer readSpeed) {
        this.readSpeed = readSpeed;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Boolean getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(Boolean isLocal) {
        this.isLocal = isLocal;
    }

    public Long getReadTime() {
        return readTime;
    }

    public void setReadTime(Long readTime) {
        this.readTime = readTime;
    }
}
