/*
 * Holds one page of featured recommendations: the item list, a flag for whether another page
 * exists, and a timestamp.
 */
package com.cyvilix.comics.now.model.featured;

import com.cyvilix.comics.now.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 精选推荐列表
 */
public class ModelFeaturedRecommendList extends BaseModel implements Serializable {
    private static final long serialVersionUID = 4869790363303538829L;
    private List<ModelFeaturedRecommend> list;
    /**
     * False until set, which reads as no further page.
     */
    private boolean nextPage;
    /**
     * Kept as text, unlike the long timestamps in other models, so callers must parse it before
     * comparing it as a number.
     */
    private String timestamp;

    public List<ModelFeaturedRecommend> getList() {
        return list;
    }

    public void setList(List<ModelFeaturedRecommend> list) {
        this.list = list;
    }

    public boolean isNextPage() {
        return nextPage;
    }

    public void setNextPage(boolean nextPage) {
        this.nextPage = nextPage;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
