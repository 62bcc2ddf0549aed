/*
 * What tapping a message does, as a type code and a string value; Serializable so it can be stored
 * or passed whole.
 */
package com.cyvilix.comics.now.model.account;

import com.cyvilix.comics.now.model.BaseModel;

import java.io.Serializable;

/**
 * 点击消息的动作：type 1 阅读章节(val "mangaId,chapterIndex")，2 网页(val 为地址)，3 漫画详情(val 为 mangaId)，
 * 4-6 回到主页的不同栏目
 */
public class ModelMsgAction extends BaseModel implements Serializable {
    private int type;
    /**
     * Its format depends on type, e.g. two values joined by a comma for chapter reading.
     */
    private String val;

    public int getType() {
        return type;
    }

    public String getVal() {
        return val;
    }
}
