/*
 * Serializable, read-only entry holding what a suggestion tile needs: the manga id to open, its
 * name and its cover image.
 */
package com.cyvilix.comics.now.model.reader;

import com.cyvilix.comics.now.model.BaseModel;

import java.io.Serializable;

/**
 * One similar manga shown at the end of a chapter. Unset fields stay null.
 */
public class ModelSimilar extends BaseModel implements Serializable {
    private String mangaId;             // 漫画id
    private String name;                // 漫画名
    private String cover;               // 漫画封面图

    public String getMangaId() {
        return mangaId;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }
}
