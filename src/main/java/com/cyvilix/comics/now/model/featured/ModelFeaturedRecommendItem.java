/*
 * Serializable, read-only manga entry inside a recommendation theme, with the same fields as
 * ModelFeaturedMostPopular plus a heat value.
 */
package com.cyvilix.comics.now.model.featured;

import com.cyvilix.comics.now.model.BaseModel;

import java.io.Serializable;

/**
 * 精选推荐主题里的一部漫画
 */
public class ModelFeaturedRecommendItem extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mangaId;             // mangaId
    private String name;                // 漫画名
    private String title;               // 标题
    private String cover;               // 封面图
    /**
     * A String here, unlike the int counters of ModelRank and ModelDetail, so it is shown as given
     * and must be parsed before any arithmetic.
     */
    private String hotCount;            // 热度

    public String getMangaId() {
        return mangaId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getHotCount() {
        return hotCount;
    }
}
