/*
 * Serializable category tag with a name and an int colour type; it shares its simple name with the
 * category-search ModelCategory, so imports must pick the right package.
 */
package com.cyvilix.comics.now.model.update;

import com.cyvilix.comics.now.model.BaseModel;

import java.io.Serializable;

/**
 * One category of a daily update entry: its name and the colour type that picks its background.
 */
public class ModelCategory extends BaseModel implements Serializable {
    private String name;
    private int colorType;

    public String getName() {
        return name;
    }

    public int getColorType() {
        return colorType;
    }
}
