/*
 * Holds one search keyword with a Long id, registered in DaoSession with SearchHistoryDao, and
 * both fields can be read and replaced.
 */
package com.cyvilix.comics.now;

public class SearchHistory {

    private Long id;
    private String keyword;

    public SearchHistory() {
    }

    public SearchHistory(Long id, String keyword) {
        this.id = id;
        this.keyword = keyword;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
