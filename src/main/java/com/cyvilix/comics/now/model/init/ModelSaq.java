/*
 * Read-only flag and url pair; show defaults to false, so an absent flag reads as false and url as
 * null.
 */
package com.cyvilix.comics.now.model.init;

import com.cyvilix.comics.now.model.BaseModel;

/**
 * Nested in ModelInit as SAQ: whether the questionnaire may be shown, and its page url.
 */
public class ModelSaq extends BaseModel {
    private boolean show;
    private String url;

    public boolean isShow() {
        return show;
    }

    public String getUrl() {
        return url;
    }
}
