/*
 * Serializable, read-only message body; type decides how val is rendered, so the two fields must
 * be read together.
 */
package com.cyvilix.comics.now.model.account;

import com.cyvilix.comics.now.model.BaseModel;

import java.io.Serializable;

/**
 * 消息内容：type 1 时 val 为图片地址，否则为文字
 */
public class ModelMsgContent extends BaseModel implements Serializable {
    private int type;
    private String val;

    public int getType() {
        return type;
    }

    public String getVal() {
        return val;
    }
}
