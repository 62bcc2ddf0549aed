/*
 * A row of the hot_search table.
 */
package com.cyvilix.comics.now;

/**
 * One hot search tag: its name and the manga id (linkContent) that a tap opens.
 */
public class HotSearch {

    /**
     * Null until the row is inserted; HotSearchDao then sets it from the new row id.
     */
    private Long id;
    private String name;
    /**
     * Stored in the LINK_CONTENT column, and may be null.
     */
    private String linkContent;

    public HotSearch() {
    }

    public HotSearch(Long id, String name, String linkContent) {
        this.id = id;
        this.name = name;
        this.linkContent = linkContent;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLinkContent() {
        return linkContent;
    }

    public void setLinkContent(String linkContent) {
        this.linkContent = linkContent;
    }
}
