/*
 * Shrinks each item of a DiscreteScrollView around its own centre, linearly from full size at
 * offset 0 to the built scale at offset 1 or -1; the Builder's scale defaults to 0.8.
 */
package com.cyvilix.comics.now.view.discrete;

import android.view.View;

/**
 * Scales the items of a DiscreteScrollView by their distance from its centre: the centred item
 * keeps its full size, an item one width away is drawn at the built scale.
 */
public class ItemTransformer {
    private final float scale;

    private ItemTransformer(float scale) {
        this.scale = scale;
    }

    /**
     * @param position the item's offset from the centre in item widths, clamped to -1..1
     */
    public void transformItem(View item, float position) {
        float closeness = 1f - Math.min(1f, Math.abs(position));
        // With scale 0.8 and position 0.5, closeness is 0.5 and s = 0.8 + 0.2 * 0.5 = 0.9.
        float s = scale + (1f - scale) * closeness;
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight() / 2f);
        item.setScaleX(s);
        item.setScaleY(s);
    }

    public static class Builder {
        private float scale = 0.8f;

        public Builder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public ItemTransformer build() {
            return new ItemTransformer(scale);
        }
    }
}
