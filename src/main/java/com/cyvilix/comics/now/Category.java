/*
 * A row of the category table: a nullable id that CategoryDao sets after insert, plus the display
 * name.
 */
package com.cyvilix.comics.now;

/**
 * One category filter of the explore screen, kept so the filter list shows before the server answers.
 */
public class Category {

    private Long id;
    private String name;

    public Category() {
    }

    public Category(Long id, String name) {
        this.id = id;
        this.name = name;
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
}
