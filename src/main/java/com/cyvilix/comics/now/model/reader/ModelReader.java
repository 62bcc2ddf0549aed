/*
 * Holds what one chapter reader view needs: chapter and manga identifiers and names, cover images,
 * the list of page images, comments, like and comment counts, and category strings. Each field has
 * a getter and a setter that store and return references unchanged, so the lists and the category
 * array are shared with callers. Because the class is Serializable, any author, page list, comment
 * list and their elements that are set must also be serializable.
 */
package com.cyvilix.comics.now.model.reader;

import com.cyvilix.comics.now.model.BaseModel;
import com.cyvilix.comics.now.model.detail.ModelAuthor;
import com.cyvilix.comics.now.model.detail.ModelComment;

import java.io.Serializable;
import java.util.List;

public class ModelReader extends BaseModel implements Serializable {
    private String _id;                 // 章节id
    private String chapterName;         // 章节名
    private String mangaName;           // 漫画名
    private String mangaId;             // 漫画id
    private ModelAuthor author;         // 作者
    private String mangaCover;          // 漫画封面图
    private String mangaPic;            // 漫画全图
    /**
     * An int code whose values this class does not define; ModelUpdateDay keeps its type as a
     * String, so copying between the two needs a conversion.
     */
    private int type;
    private String chapterCover;        // 章节封面图
    private List<ModelReaderPage> pages;// 图片地址集合
    private List<ModelComment> comments;// 评论集合
    /**
     * Both counts start at 0 and accept any int, including negative values.
     */
    private int hotCount;               // 点赞次数
    private boolean isLike;             // 是否点过赞
    private int commentCount;           // 评论人数
    private String[]         category;  //漫画类型

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getMangaName() {
        return mangaName;
    }

    public void setMangaName(String mangaName) {
        this.mangaName = mangaName;
    }

    public String getMangaId() {
        return mangaId;
    }

    public void setMangaId(String mangaId) {
        this.mangaId = mangaId;
    }

    public ModelAuthor getAuthor() {
        return author;
    }

    public void setAuthor(ModelAuthor author) {
        this.author = author;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getChapterCover() {
        return chapterCover;
    }

    public void setChapterCover(String chapterCover) {
        this.chapterCover = chapterCover;
    }

    public List<ModelReaderPage> getPages() {
        return pages;
    }

    public void setPages(List<ModelReaderPage> pages) {
        this.pages = pages;
    }

    public List<ModelComment> getComments() {
        return comments;
    }

    public void setComments(List<ModelComment> comments) {
        this.comments = comments;
    }

    public int getHotCount() {
        return hotCount;
    }

    public void setHotCount(int hotCount) {
        this.hotCount = hotCount;
    }

    /**
     * The getter has the field's own name, and with the setter named setLike, JavaBeans
     * introspection sees a property called like, not isLike.
     */
    public boolean isLike() {
        return isLike;
    }

    /**
     * The parameter is named like, so the assignment needs no this qualifier.
     */
    public void setLike(boolean like) {
        isLike = like;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Returns the internal array itself, so writing to one of its elements changes this model.
     */
    public String[] getCategory() {
        return category;
    }

    public void setCategory(String[] category) {
        this.category = category;
    }
}
