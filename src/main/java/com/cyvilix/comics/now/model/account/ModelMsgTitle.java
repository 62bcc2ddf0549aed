/*
 * Serializable, read-only heading of a message: an icon image address and the title text shown
 * beside it.
 */
package com.cyvilix.comics.now.model.account;

import com.cyvilix.comics.now.model.BaseModel;

import java.io.Serializable;

/**
 * 消息标题：图标地址和标题文字
 */
public class ModelMsgTitle extends BaseModel implements Serializable {
    private String icon;
    private String content;

    public String getIcon() {
        return icon;
    }

    public String getContent() {
        return content;
    }
}
