/*
 * Lets a header scroll off above the content by scrolling the whole layout. onMeasure gives the
 * children the layout's height plus the header's, onInterceptTouchEvent takes over vertical drags
 * that should move the header, onTouchEvent turns them into scrollBy, and scrollTo keeps the
 * scroll between 0 and the header height.
 */
package com.cyvilix.comics.now.view.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a header that scrolls away before the content below it:
 * an upward drag first scrolls the header out, a downward drag brings it back once the current
 * Scrollable (see getHelper) is at its top. The content below the header gets the layout's full
 * height.
 */
public class ScrollableLayout extends LinearLayout {
    private final ScrollableHelper helper = new ScrollableHelper();
    private final int touchSlop;
    /**
     * Scroll range, equal to the header's measured height.
     */
    private int maxY;
    private float downX;
    private float downY;
    private float lastY;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildAt(0);
        if (header != null) {
            measureChildWithMargins(header, widthMeasureSpec, 0,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            maxY = header.getMeasuredHeight();
        }
        // With a given height of 1000 and a 300-pixel header, the children are laid out in 1300
        // pixels, and a scroll of 300 leaves exactly the 1000-pixel content in view.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
        // Keeps the given height: only the content is taller, by the header that scrolls away.
        setMeasuredDimension(getMeasuredWidth(), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = downY - ev.getY();
                // A move counts as a drag once it passes the touch slop and is more vertical than
                // horizontal, both measured from the down point.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                    boolean up = dy > 0;
                    // Upward drags are taken while any of the header still shows; downward ones
                    // only while the header is partly hidden and the page's list is at its top,
                    // otherwise the child scrolls.
                    if ((up && getScrollY() < maxY) || (!up && getScrollY() > 0 && helper.isTop())) {
                        // From here onTouchEvent moves the layout by the distance from this point.
                        lastY = ev.getY();
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up by 20 pixels scrolls by +20, hiding more of the header;
                // scrollTo clamps the result.
                scrollBy(0, (int) (lastY - ev.getY()));
                lastY = ev.getY();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, Math.max(0, Math.min(maxY, y)));
    }
}
