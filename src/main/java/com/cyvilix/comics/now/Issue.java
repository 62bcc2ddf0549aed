/*
 * Holds an issue with a Long id, a number and a name, registered in DaoSession with IssueDao.
 */
package com.cyvilix.comics.now;

public class Issue {

    private Long id;
    /**
     * number and name have no setters, so only the full constructor can set them.
     */
    private Integer number;
    private String name;

    public Issue() {
    }

    public Issue(Long id, Integer number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
