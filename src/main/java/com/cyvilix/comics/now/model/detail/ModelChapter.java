/*
 * Read-only chapter entry with its number, title, update time and like count; fields stay 0 or
 * null when unset.
 */
package com.cyvilix.comics.now.model.detail;

import com.cyvilix.comics.now.model.BaseModel;

/**
 * One chapter in a manga's chapter list.
 */
public class ModelChapter extends BaseModel {
    /**
     * An int index, unlike the String chapterIndex of ModelUserComment.
     */
    private int index;          // 章节序号
    private String name;        // 章节名
    private long updateTime;    // 更新时间，毫秒
    private int hotCount;       // 点赞次数

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getHotCount() {
        return hotCount;
    }
}
