/*
 * Read-only author record: display name, avatar image and an int user type, which are null or 0
 * when unset.
 */
package com.cyvilix.comics.now.model.detail;

import com.cyvilix.comics.now.model.BaseModel;

/**
 * The author of a manga as the detail and reader screens show it.
 */
public class ModelAuthor extends BaseModel {
    private String name;    // 作者名
    private String cover;   // 作者头像
    private int type;       // 用户类型

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public int getType() {
        return type;
    }
}
