/*
 * Holds one cached record (a Long id, a string key, a byte array, a path and a value) as the
 * entity type that DaoSession registers with CacheDao.
 */
package com.cyvilix.comics.now;

public class Cache {

    private Long id;
    private String key;
    /**
     * getData returns, and setData keeps, the caller's array itself, so a change made through
     * either side shows up in the other.
     */
    private byte[] data;
    private String path;
    /**
     * path and value have no setters, so only the full constructor can give them a value.
     */
    private String value;

    public Cache() {
    }

    public Cache(Long id, String key, byte[] data, String path, String value) {
        this.id = id;
        this.key = key;
        this.data = data;
        this.path = path;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public String getValue() {
        return value;
    }
}
