/*
 * Read-only type and value pair; val is a plain string whose format depends on type, e.g. a
 * comma-joined pair.
 */
package com.cyvilix.comics.now.model.push;

import com.cyvilix.comics.now.model.BaseModel;

/**
 * The action of a push message: its type and the value it carries (a manga id, "mangaId,chapterIndex",
 * a url, ...).
 */
public class ModelPushContent extends BaseModel {
    private int type;
    private String val;

    public int getType() {
        return type;
    }

    public String getVal() {
        return val;
    }
}
