/*
 * Groups two lists for a featured view: banners and most-popular entries. Both lists are stored
 * and returned by reference, so a caller that changes a returned list changes this object.
 */
package com.cyvilix.comics.now.model.featured;

import com.cyvilix.comics.now.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class ModelFeatured extends BaseModel implements Serializable {
    private static final long serialVersionUID = 8420746093218938938L;
    private List<ModelFeaturedBanner> banners;
    private List<ModelFeaturedMostPopular> recommendList;

    public List<ModelFeaturedBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<ModelFeaturedBanner> banners) {
        this.banners = banners;
    }

    /**
     * Reads the recommendList field, so the accessor name and the field name differ.
     */
    public List<ModelFeaturedMostPopular> getMostPopularList() {
        return recommendList;
    }

    public void setMostPopularList(List<ModelFeaturedMostPopular> mostPopularList) {
        this.recommendList = mostPopularList;
    }
}
