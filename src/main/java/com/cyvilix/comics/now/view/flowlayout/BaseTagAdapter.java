/*
 * Abstract source of tag views with a single change-listener slot, filled by
 * TagFlowLayout.setAdapter; notifyDataChanged reaches only the layout registered last and does
 * nothing before one is registered.
 */
package com.cyvilix.comics.now.view.flowlayout;

import android.view.View;

/**
 * Supplies the tags of a TagFlowLayout; notifyDataChanged makes the layout rebuild its tags.
 */
public abstract class BaseTagAdapter {

    interface OnDataChangedListener {
        void onChanged();
    }

    private OnDataChangedListener onDataChangedListener;

    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.onDataChangedListener = listener;
    }

    public abstract int getCount();

    public abstract Object getItem(int position);

    public abstract View getView(FlowLayout parent, int position, Object tag);

    public void notifyDataChanged() {
        if (onDataChangedListener != null) onDataChangedListener.onChanged();
    }
}
