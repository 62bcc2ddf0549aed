/*
 * Detects taps by watching the touch stream in onInterceptTouchEvent without ever intercepting it.
 * ACTION_DOWN records the position and time. An ACTION_UP that stays within the touch slop and
 * comes before the long-press timeout posts onTap. onTap maps the point to one of four zones from
 * the layer's current size and calls the matching ClickLayerListener method.
 */
package com.cyvilix.comics.now.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layer around the reader's list that watches taps without taking them: scrolling and the
 * list's own clicks go on as usual. A tap in the top third of the layer is a top click, in the
 * bottom third a bottom click, in the middle of the middle third a center click, and at the sides
 * of the middle third a blank click.
 */
public class ClickLayerView extends FrameLayout {
    private ClickLayerListener listener;
    /**
     * Pixel distance a finger may drift and still count as a tap, taken from the device's
     * ViewConfiguration.
     */
    private final int touchSlop;
    /**
     * Position and event time of the last ACTION_DOWN, compared with the matching ACTION_UP.
     */
    private float downX;
    private float downY;
    private long downTime;

    public ClickLayerView(Context context) {
        this(context, null);
    }

    public ClickLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLayerClickListener(ClickLayerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTime = ev.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                // Each axis is checked separately against the slop, and the press must end before
                // the long-press timeout, so a drag or a long press posts nothing.
                if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop
                        && ev.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
                    // Runs after the list has handled this ACTION_UP, which would stop a scroll started now.
                    final float x = ev.getX();
                    final float y = ev.getY();
                    post(() -> onTap(x, y));
                }
                break;
        }
        // Always false: the layer never takes the gesture, so children keep receiving every event.
        return false;
    }

    private void onTap(float x, float y) {
        // Without a listener a tap is dropped.
        if (listener == null) return;
        int w = getWidth();
        int h = getHeight();
        // For a layer 900 pixels high, y below 300 is top and y above 600 is bottom. In between, x
        // strictly inside the middle third is center, and the rest, the third lines included, is
        // blank.
        if (y < h / 3f) {
            listener.onTopClick();
        } else if (y > h * 2 / 3f) {
            listener.onBottomClick();
        } else if (x > w / 3f && x < w * 2 / 3f) {
            listener.onCenterClick();
        } else {
            listener.onBlankClick();
        }
    }

    public interface ClickLayerListener {
        void onTopClick();

        void onBottomClick();

        void onCenterClick();

        void onBlankClick();
    }
}
