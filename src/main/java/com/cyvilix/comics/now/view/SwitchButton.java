/*
 * A CompoundButton that draws itself instead of using a drawable, with the checked state choosing
 * the track colour and the end the thumb sits at. It keeps its own reference to the change
 * listener so setCheckedImmediatelyNoEvent can detach it and reattach it.
 */
package com.cyvilix.comics.now.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a rounded track with a round thumb (on: thumb right, accent track).
 */
public class SwitchButton extends CompoundButton {
    /**
     * Copy of the listener handed to CompoundButton, kept so it can be restored after being
     * cleared.
     */
    private OnCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so that taps reach CompoundButton's toggle.
        setClickable(true);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the state without calling the change listener.
     */
    public void setCheckedImmediatelyNoEvent(boolean checked) {
        // Going through super bypasses this class's override, so the stored field keeps the
        // listener, and setChecked fires no callback before the listener is put back.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 48 by 28 dp, and resolveSize lets an exact or smaller size from the parent win;
        // at density 2 the request is 96 by 56 pixels.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        // The track ends are half circles, and the thumb radius is 0.4 of the height: at 56 pixels
        // high these are 28 and 22.4, with the thumb centred 28 pixels from its end.
        float radius = h / 2;
        track.set(0, 0, w, h);
        paint.setColor(isChecked() ? 0xFF2A9D8F : 0xFFBDBDBD);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(0xFFFFFFFF);
        float cx = isChecked() ? w - radius : radius;
        canvas.drawCircle(cx, radius, radius - h / 10, paint);
    }
}
