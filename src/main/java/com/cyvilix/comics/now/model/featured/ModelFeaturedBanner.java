/*
 * Serializable featured banner slide: a picture, and where tapping it goes, chosen by type.
 */
package com.cyvilix.comics.now.model.featured;

import com.cyvilix.comics.now.model.BaseModel;

import java.io.Serializable;

/**
 * 精选轮播图
 */
public class ModelFeaturedBanner extends BaseModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized banners readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;
    private int type;                   // 1 漫画详情, 2 网页
    private String linkContent;         // 跳转内容: mangaId 或 url
    private String cover;               // 轮播图

    public int getType() {
        return type;
    }

    public String getLinkContent() {
        return linkContent;
    }

    public String getCover() {
        return cover;
    }
}
