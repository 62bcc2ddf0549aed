/*
 * Describes one manga entry in a daily update list: ids, names, image links, categories, a type
 * string, a link target, comment and like counts, a like flag and a timestamp. It shares several
 * fields with ModelReader but keeps type as a String and category as a list of ModelCategory
 * objects, not a String array. Getters and setters store and return references unchanged.
 */
package com.cyvilix.comics.now.model.update;

import com.cyvilix.comics.now.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class ModelUpdateDay extends BaseModel implements Serializable {
    private String chapterId;          //chapterId
    private String name;                //漫画名
    private String mangaCover;          //漫画封面图
    private String mangaPic;            //漫画全图
    private String lastChapterName;     //最新章节
    private String cover;               //漫画海报
    private List<ModelCategory> category;      //类别
    private String mangaId;             //mangaId
    private String type;                //漫画类型
    private String linkContent;         //跳转链接
    /**
     * Both counts start at 0 and are never bounds-checked, so a negative value is kept as given.
     */
    private int commentCount;           //评论人数
    private int hotCount;               //点赞次数
    private boolean isLike;             //是否点过赞
    /**
     * A long, unlike the String timestamp in ModelFeaturedRecommendList; 0 until set.
     */
    private long timestamp;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMangaCover() {
        return mangaCover;
    }

    public void setMangaCover(String mangaCover) {
        this.mangaCover = mangaCover;
    }

    public String getMangaPic() {
        return mangaPic;
    }

    public void setMangaPic(String mangaPic) {
        this.mangaPic = mangaPic;
    }

    public String getLastChapterName() {
        return lastChapterName;
    }

    public void setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this
     * entry's categories.
     */
    public List<ModelCategory> getCategory() {
        return category;
    }

    public void setCategory(List<ModelCategory> category) {
        this.category = category;
    }

    public String getMangaId() {
        return mangaId;
    }

    public void setMangaId(String mangaId) {
        this.mangaId = mangaId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLinkContent() {
        return linkContent;
    }

    public void setLinkContent(String linkContent) {
        this.linkContent = linkContent;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getHotCount() {
        return hotCount;
    }

    public void setHotCount(int hotCount) {
        this.hotCount = hotCount;
    }

    /**
     * Bean tools read this getter and setLike as a property named like, because the getter repeats
     * the field name.
     */
    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
