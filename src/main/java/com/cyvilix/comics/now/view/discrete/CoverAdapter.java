/*
 * Presents a wrapped RecyclerView adapter as an endless list. With two or more items, getItemCount
 * reports Integer.MAX_VALUE, and every position is folded back onto a real index by taking it
 * modulo the real count, for binding and view types alike. Once attached to a DiscreteScrollView,
 * it keeps that view and jumps it to a centre position whose real index is 0, so there is room to
 * scroll either way. getRealPosition and getPositionFor then translate between the view's current
 * item and real indices.
 */
package com.cyvilix.comics.now.view.discrete;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Wraps an adapter so that a DiscreteScrollView can scroll through its items endlessly: with two
 * or more items the positions repeat the real items around a start position in the middle.
 */
public class CoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped;
    private DiscreteScrollView scrollView;

    @SuppressWarnings("unchecked")
    private CoverAdapter(RecyclerView.Adapter adapter) {
        this.wrapped = adapter;
        // Forwards the wrapped adapter's full-change callback as a full refresh of this adapter,
        // since each real item is shown at many positions.
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public static CoverAdapter wrap(RecyclerView.Adapter adapter) {
        return new CoverAdapter(adapter);
    }

    private boolean isInfinite() {
        return getRealCount() > 1;
    }

    private int getCenter() {
        if (!isInfinite()) {
            return 0;
        }
        // Largest multiple of the real count not above Integer.MAX_VALUE / 2, so the start
        // position maps to real index 0: with 4 items, 1073741823 % 4 = 3 and the centre is
        // 1073741820.
        int middle = Integer.MAX_VALUE / 2;
        return middle - middle % getRealCount();
    }

    private int toReal(int position) {
        return isInfinite() ? position % getRealCount() : position;
    }

    public int getRealCount() {
        return wrapped.getItemCount();
    }

    /**
     * Index in the wrapped adapter of the centred item (0 before the view has one).
     */
    public int getRealPosition() {
        int current = scrollView == null ? RecyclerView.NO_POSITION : scrollView.getCurrentItem();
        if (current == RecyclerView.NO_POSITION || getRealCount() == 0) {
            return 0;
        }
        return toReal(current);
    }

    /**
     * The position nearest to the centred item that shows the wrapped item realPosition.
     */
    public int getPositionFor(int realPosition) {
        if (!isInfinite()) {
            return realPosition;
        }
        int current = scrollView == null ? RecyclerView.NO_POSITION : scrollView.getCurrentItem();
        if (current == RecyclerView.NO_POSITION) {
            current = getCenter();
        }
        int n = getRealCount();
        // Moves from the current position by the difference in real index, then by one round of n
        // if that lands more than half a round away: with n = 4, current 8 (real 0) and
        // realPosition 3, target 11 is 3 ahead, more than 2, so 7 is returned.
        int target = current + (realPosition - toReal(current));
        if (target - current > n / 2) {
            target -= n;
        } else if (current - target > n / 2) {
            target += n;
        }
        return target;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        wrapped.onAttachedToRecyclerView(recyclerView);
        if (recyclerView instanceof DiscreteScrollView) {
            scrollView = (DiscreteScrollView) recyclerView;
            if (getRealCount() > 0) {
                scrollView.scrollToPosition(getCenter());
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        wrapped.onDetachedFromRecyclerView(recyclerView);
        super.onDetachedFromRecyclerView(recyclerView);
        scrollView = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        wrapped.onBindViewHolder(holder, toReal(position));
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(toReal(position));
    }

    @Override
    public int getItemCount() {
        return isInfinite() ? Integer.MAX_VALUE : getRealCount();
    }
}
