/*
 * Holds one message-detail entry as a mutable bean: a title, a content and an action object plus a
 * long timestamp, each reached only through its getter and setter. Because it implements
 * Serializable, any non-null title, content and action value must also be serializable for Java
 * serialization to succeed.
 */
package com.cyvilix.comics.now.model.account;

import com.cyvilix.comics.now.model.BaseModel;

import java.io.Serializable;

/**
 * 信息列表详情页信息
 */
public class ModelMsgDetail extends BaseModel implements Serializable {
    private ModelMsgTitle title;
    private ModelMsgContent content;
    private ModelMsgAction action;
    private long timestamp;

    public ModelMsgTitle getTitle() {
        return title;
    }

    public void setTitle(ModelMsgTitle title) {
        this.title = title;
    }

    public ModelMsgContent getContent() {
        return content;
    }

    public void setContent(ModelMsgContent content) {
        this.content = content;
    }

    public ModelMsgAction getAction() {
        return action;
    }

    public void setAction(ModelMsgAction action) {
        this.action = action;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
