/*
 * One row of the message list, either a date heading or a message; setters let the list be built
 * row by row.
 */
package com.cyvilix.comics.now.model.account;

import com.cyvilix.comics.now.model.BaseModel;

/**
 * 消息列表的一行：type 1 为日期标题(date)，type 0 为一条消息(detail)
 */
public class ModelMsg extends BaseModel {
    /**
     * Decides whether date or detail is the field this row uses; the other is not needed for that
     * row.
     */
    private int type;
    private String date;
    private ModelMsgDetail detail;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ModelMsgDetail getDetail() {
        return detail;
    }

    public void setDetail(ModelMsgDetail detail) {
        this.detail = detail;
    }
}
