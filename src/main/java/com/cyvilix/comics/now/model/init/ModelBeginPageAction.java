/*
 * Read-only pair of an int type and a string value; how val is read depends on type.
 */
package com.cyvilix.comics.now.model.init;

import com.cyvilix.comics.now.model.BaseModel;

/**
 * Nested in ModelBeginPage as action: what tapping the splash picture opens (type and value).
 */
public class ModelBeginPageAction extends BaseModel {
    private int type;
    private String val;

    public int getType() {
        return type;
    }

    public String getVal() {
        return val;
    }
}
