/*
 * Plain mutable holder for a subscription's timestamp and the count and name of its latest
 * chapter, through getters and setters without checks. Until set, the numbers read as 0 and the
 * name as null.
 */
package com.cyvilix.comics.now.model;

public class ModelSubscribe extends BaseModel {

    private long timestamp;

    private String lastChapterName;
    private int    lastChapterCount;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLastChapterName() {
        return lastChapterName;
    }

    public void setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
    }

    public int getLastChapterCount() {
        return lastChapterCount;
    }

    public void setLastChapterCount(int lastChapterCount) {
        this.lastChapterCount = lastChapterCount;
    }
}
