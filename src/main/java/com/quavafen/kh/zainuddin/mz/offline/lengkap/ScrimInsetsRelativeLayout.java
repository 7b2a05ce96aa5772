/*
 * Relative layout that paints a scrim drawable over the parts of its edges taken by system window
 * insets. readAttributes loads the drawable and switches drawing off. fitSystemWindows records a
 * copy of the insets, switches drawing back on when a drawable exists and posts a redraw. draw
 * paints the children first, then the top, bottom, left and right strips on top of them. The
 * stored insets and the reused rectangle are the only state draw and fitSystemWindows share.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * ScrimInsetsRelativeLayout - ScrimInsetsRelativeLayout will draw a scrim drawable
 * background around the system window insets, as specified ol the fitSystemWIndows API call.
 */
public class ScrimInsetsRelativeLayout extends RelativeLayout {
    private Drawable statusBarBackground;

    private OnInsetsCallback callback;

    /**
     * Null until the first fitSystemWindows call; draw skips the strips while it is null.
     */
    private Rect lastInsets;
    private Rect insetRect = new Rect();

    public ScrimInsetsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs, 0);
    }

    public ScrimInsetsRelativeLayout(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        readAttributes(context, attrs, defaultStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defaultStyle) {
        // Uses the ScrimInsetsFrameLayout styleable and reads index 0 as the drawable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout, defaultStyle, 0);
        if (a == null)
            return;

        statusBarBackground = a.getDrawable(0);
        a.recycle();

        // Keeps the view from drawing itself before any insets are known.
        this.setWillNotDraw(true);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first, so the scrim is painted over them.
        super.draw(canvas);

        int width = getWidth(), height = getHeight();
        if (lastInsets != null && statusBarBackground != null) {
            int sc = canvas.save();

            // Canvas coordinates follow the scroll, so adding the scroll offset keeps the strips
            // at the on-screen edges; restoreToCount removes the shift.
            canvas.translate(getScrollX(), getScrollY());

            // Top
            insetRect.set(0, 0, width, lastInsets.top);
            // Example: width 1080 with a top inset of 63 gives the rectangle (0,0,1080,63); a top
            // inset of 0 gives an empty rectangle.
            statusBarBackground.setBounds(insetRect);
            statusBarBackground.draw(canvas);

            // Bottom
            insetRect.set(0, height - lastInsets.bottom, width, height);
            statusBarBackground.setBounds(insetRect);
            statusBarBackground.draw(canvas);

            // Left
            insetRect.set(0, lastInsets.top, lastInsets.left, height - lastInsets.bottom);
            statusBarBackground.setBounds(insetRect);
            statusBarBackground.draw(canvas);

            // Right
            insetRect.set(width - lastInsets.right, lastInsets.top, width, height - lastInsets.bottom);
            // Right strip starts at width minus the right inset; with a right inset of 0 it is
            // empty, so nothing shows.
            statusBarBackground.setBounds(insetRect);
            statusBarBackground.draw(canvas);

            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Copied so that later changes to the argument do not affect the stored insets.
        lastInsets = new Rect(insets);

        // Drawing stays off when no drawable was read, because draw would have nothing to paint.
        setWillNotDraw(statusBarBackground == null);

		android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);
        // Returning true reports the insets as consumed here.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (statusBarBackground != null) {
            // Registering the view as callback lets the drawable invalidate it;
            // onDetachedFromWindow removes the registration.
            statusBarBackground.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (statusBarBackground != null) {
            statusBarBackground.setCallback(null);
        }
    }

    public void setOnInsetsCallback(OnInsetsCallback onInsetsCallback) {
        this.callback = onInsetsCallback;
    }

    public interface OnInsetsCallback {
    }
}
