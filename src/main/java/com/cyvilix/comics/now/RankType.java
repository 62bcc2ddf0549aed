/*
 * A row of the rank_type table. The id is local and set by RankTypeDao after insert, while typeId
 * is a separate text value that may be null.
 */
package com.cyvilix.comics.now;

/**
 * One rank list type: the typeId sent to the server and the name shown as a filter.
 */
public class RankType {

    private Long id;
    /**
     * Text, not a number, and separate from id. It is stored in the TYPE_ID column.
     */
    private String typeId;
    private String name;

    public RankType() {
    }

    public RankType(Long id, String typeId, String name) {
        this.id = id;
        this.typeId = typeId;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
