package com.cyvilix.comics.now.model.init;

import com.cyvilix.comics.now.model.BaseModel;

/**
 * Holds a begin page's link string and action object; both stay null until set, so readers must
 * check for null before use.
 */
public class ModelBeginPage extends BaseModel {
    private String linkContent;
    private ModelBeginPageAction action;

    public String getLinkContent() {
        return linkContent;
    }

    public void setLinkContent(String linkContent) {
        this.linkContent = linkContent;
    }

    public ModelBeginPageAction getAction() {
        return action;
    }

    public void setAction(ModelBeginPageAction action) {
        this.action = action;
    }
}
