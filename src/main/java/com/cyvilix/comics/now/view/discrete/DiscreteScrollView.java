/*
 * A horizontal RecyclerView whose PagerSnapHelper stops every fling with one item centred. A
 * scroll listener added in the constructor records that item's adapter position as the current
 * item, and restyles the visible children through the ItemTransformer after every scroll step and
 * layout. Smooth scrolls go through DiscreteLayoutManager, whose scroller centres the target and
 * takes a time proportional to the distance. currentItem is also set directly by scrollToPosition
 * and reset by setAdapter, so getCurrentItem has a value before any scroll event arrives.
 */
package com.cyvilix.comics.now.view.discrete;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal RecyclerView that settles on one item at a time, centred. Moving to the next item
 * takes the item transition time; an optional ItemTransformer restyles the items while they move.
 */
public class DiscreteScrollView extends RecyclerView {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private ItemTransformer itemTransformer;
    private int transitionTimeMillis = 150;
    /**
     * Adapter position of the centred item; stays NO_POSITION until a scroll finds a snap view or
     * scrollToPosition sets it.
     */
    private int currentItem = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new DiscreteLayoutManager(context));
        snapHelper.attachToRecyclerView(this);
        super.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                View snapView = snapHelper.findSnapView(getLayoutManager());
                if (snapView != null) {
                    currentItem = getChildAdapterPosition(snapView);
                }
                applyItemTransformer();
            }
        });
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    public void setItemTransformer(ItemTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformer();
    }

    public void addScrollListener(OnScrollListener listener) {
        addOnScrollListener(listener);
    }

    /**
     * Adapter position of the centred item, or NO_POSITION while there is none.
     */
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void scrollToPosition(int position) {
        // Set before the jump so getCurrentItem returns the target at once, without waiting for a
        // scroll callback.
        currentItem = position;
        super.scrollToPosition(position);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Positions of the previous adapter mean nothing for the new one.
        currentItem = NO_POSITION;
        super.setAdapter(adapter);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyItemTransformer();
    }

    private void applyItemTransformer() {
        if (itemTransformer == null) {
            return;
        }
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            // Offset of the child's centre from the list's centre in child widths: in a 1000-pixel
            // list, a 400-pixel child at 500..900 has its centre at 700, giving (700 - 500) / 400
            // = 0.5; a zero-width child counts as centred so nothing is divided by zero.
            float position = child.getWidth() == 0 ? 0 : (childCenter - center) / child.getWidth();
            itemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, position)));
        }
    }

    private class DiscreteLayoutManager extends LinearLayoutManager {
        DiscreteLayoutManager(Context context) {
            super(context, HORIZONTAL, false);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                    // centre the target item
                    return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
                }

                @Override
                protected int calculateTimeForScrolling(int dx) {
                    // one item width takes the transition time
                    int width = Math.max(1, getWidth());
                    // getWidth here is the layout manager's, i.e. the list's, width: with 150 ms
                    // and a 1000-pixel width, dx 500 takes 75 ms; the long product keeps large
                    // distances from overflowing, and both floors of 1 keep the divisor and the
                    // result positive.
                    return Math.max(1, (int) ((long) transitionTimeMillis * Math.abs(dx) / width));
                }
            };
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }
}
