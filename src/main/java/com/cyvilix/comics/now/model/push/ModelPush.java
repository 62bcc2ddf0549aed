/*
 * Read-only push payload holding a cover image address and a nested ModelPushContent action, which
 * is null when the payload has none.
 */
package com.cyvilix.comics.now.model.push;

import com.cyvilix.comics.now.model.BaseModel;

/**
 * Payload of a JPush custom message (its EXTRA_EXTRA JSON): the cover shown in the notification and
 * the action a tap performs.
 */
public class ModelPush extends BaseModel {
    private String cover;
    private ModelPushContent action;

    public String getCover() {
        return cover;
    }

    public ModelPushContent getAction() {
        return action;
    }
}
