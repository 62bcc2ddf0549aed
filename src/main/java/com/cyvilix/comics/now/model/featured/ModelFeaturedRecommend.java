/*
 * Serializable recommendation theme: a name, a layout type, an icon type and the manga items shown
 * under it.
 */
package com.cyvilix.comics.now.model.featured;

import com.cyvilix.comics.now.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 精选推荐主题: 标题和它的漫画
 */
public class ModelFeaturedRecommend extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;                // 主题名
    private int type;                   // 1 两列宽图, 2 三列竖图
    private int iconType;               // 1 badge, 2 fire, 3 notice, 4 star
    /**
     * The elements are ModelFeaturedRecommendItem, which is itself Serializable; the whole theme
     * needs this to serialize.
     */
    private List<ModelFeaturedRecommendItem> list;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getIconType() {
        return iconType;
    }

    public List<ModelFeaturedRecommendItem> getList() {
        return list;
    }
}
