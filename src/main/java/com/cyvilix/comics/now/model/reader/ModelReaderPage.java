/*
 * Serializable page image record. w and h give the aspect ratio, e.g. an 800 by 1200 image scaled
 * to 400 wide is 600 tall; they read 0 when unset, so any ratio taken from them must guard against
 * dividing by zero.
 */
package com.cyvilix.comics.now.model.reader;

import com.cyvilix.comics.now.model.BaseModel;

import java.io.Serializable;

/**
 * One page image of a chapter, with the image's size as the server gives it. Unset fields stay
 * null or 0.
 */
public class ModelReaderPage extends BaseModel implements Serializable {
    private String src;                 // 图片地址
    private int w;                      // 图片宽
    private int h;                      // 图片高

    public String getSrc() {
        return src;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }
}
