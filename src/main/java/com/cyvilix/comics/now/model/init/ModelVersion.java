/*
 * Read-only upgrade record holding the offered version, the forced flag, the message and the
 * market target.
 */
package com.cyvilix.comics.now.model.init;

import com.cyvilix.comics.now.model.BaseModel;

/**
 * Upgrade info: the offered version, whether it is forced (type 1), the message to show, and where
 * the market launcher goes (url, package name, jump type).
 */
public class ModelVersion extends BaseModel {
    /**
     * An int, so versions compare numerically, e.g. 12 is newer than 9, where string order would
     * say otherwise.
     */
    private int versionCode;
    private int type;
    private String message;
    private String url;
    private String pkgName;
    /**
     * An int choice of how the market is opened, read together with url and pkgName.
     */
    private int jumpType;

    public int getVersionCode() {
        return versionCode;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getJumpType() {
        return jumpType;
    }
}
