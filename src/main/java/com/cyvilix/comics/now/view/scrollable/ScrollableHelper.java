/*
 * Holds the page that ScrollableLayout asks about when a downward drag might bring its header
 * back.
 */
package com.cyvilix.comics.now.view.scrollable;

import android.view.View;

/**
 * Tells ScrollableLayout whether the list of the page shown under its header is at its top, so
 * that a downward drag pulls the header back only then.
 */
public class ScrollableHelper {
    private Scrollable current;

    /**
     * A page inside ScrollableLayout that hands over its scrolling view.
     */
    public interface Scrollable {
        View getScrollableView();
    }

    public void setCurrentScrollableContainer(Scrollable scrollable) {
        current = scrollable;
    }

    public boolean isTop() {
        View view = current == null ? null : current.getScrollableView();
        // Counts as at the top when no page or view is set, or when the view cannot scroll further
        // up.
        return view == null || !view.canScrollVertically(-1);
    }
}
