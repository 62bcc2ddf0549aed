/*
 * Adds no behaviour of its own: it is a CustomTypefaceSpan under a separate type.
 */
package com.cyvilix.comics.now.view;

import android.graphics.Typeface;

/**
 * Span for the names in reply texts: sets them in the given typeface.
 */
public class MarginSpan extends CustomTypefaceSpan {

    public MarginSpan(Typeface typeface) {
        super(typeface);
    }
}
