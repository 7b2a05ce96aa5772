/*
 * Linear layout that covers its inset edges with a scrim drawable. The constructors read the
 * drawable from the same styleable set the frame-layout variant uses. Each fitSystemWindows call
 * copies the insets, enables drawing if a drawable exists and schedules a redraw. draw then paints
 * four strips over the children, sized from the last insets.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * ScrimInsetsLinearLayout akan melapis containing scrim drawable background around
 * the insets, as specified ol the fitSystemWindows API.
 */
public class ScrimInsetsLinearLayout extends LinearLayout {
	private Drawable statusBarBackground;

    private OnInsetsCallback callback;

	private Rect lastInsets;
	/**
	 * Single rectangle reused for all four strips, so drawing allocates nothing.
	 */
	private Rect insetRect = new Rect();

	public ScrimInsetsLinearLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		readAttributes(context, attributeSet, 0);
	}
	

	public ScrimInsetsLinearLayout(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		
		readAttributes(context, attrs, defaultStyle);
	}
	
	private void readAttributes(Context context, AttributeSet attrs, int defaultStyle) {
		// Reads the ScrimInsetsFrameLayout styleable; getDrawable(0) takes its first attribute,
		// and a missing value leaves the drawable null.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ScrimInsetsFrameLayout, defaultStyle, 0);
		if (a == null) {
			return;
		}
		
		statusBarBackground = a.getDrawable(0);
		a.recycle();
		
		setWillNotDraw(true);
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		final int width = getWidth();
		final int height = getHeight();
		
		// Both checks are needed: without insets the strip sizes are unknown, and without a
		// drawable there is nothing to paint.
		if (lastInsets != null && statusBarBackground != null) {
			int sc = canvas.save();
			// Shifting by the scroll offset pins the strips to the visible edges while the content
			// scrolls; restoreToCount undoes the shift.
			canvas.translate(getScrollX(), getScrollY());
			
			insetRect.set(0, 0, width, lastInsets.top);
			statusBarBackground.setBounds(insetRect);
			statusBarBackground.draw(canvas);
			
			// Bottom strip runs from height minus the bottom inset to height; for height 1920 and
			// inset 126 that is rows 1794 to 1920.
			insetRect.set(0, height - lastInsets.bottom, width, height);
			statusBarBackground.setBounds(insetRect);
			statusBarBackground.draw(canvas);
			
			insetRect.set(0, lastInsets.top, lastInsets.left, height - lastInsets.bottom);
			statusBarBackground.setBounds(insetRect);
			statusBarBackground.draw(canvas);
			
			insetRect.set(width - lastInsets.right, lastInsets.top, width, height - lastInsets.bottom);
			statusBarBackground.setBounds(insetRect);
			statusBarBackground.draw(canvas);
			
			canvas.restoreToCount(sc);			
		}

	}
	
	@Override
	protected boolean fitSystemWindows(Rect insets) {
		// A copy is kept, so the stored insets belong to this view alone.
		lastInsets = new Rect(insets);

		setWillNotDraw(statusBarBackground == null);

		// Schedules the redraw for the next animation frame, so the new insets are painted.
		android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);
		return true;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		if (statusBarBackground != null) {
			statusBarBackground.setCallback(this);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if (statusBarBackground != null) {
			// Clearing the callback on detach drops the drawable's reference to this view.
			statusBarBackground.setCallback(null);
		}
	}

    public void setOnInsetsCallback(OnInsetsCallback onInsetsCallback) {
        this.callback = onInsetsCallback;
    }

    public interface OnInsetsCallback {
    }
}
