/*
 * Frame layout that paints one scrim drawable over the edge strips covered by system window
 * insets. The constructors read the drawable from a styled attribute. fitSystemWindows stores the
 * insets and turns drawing on. draw then fills the top, bottom, left and right strips over the
 * normal content. Attaching and detaching the view sets and clears the drawable's callback.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout akan melapis containing scrim drawable background around
 * the insets, as specified ol the fitSystemWindows API.
 */
public class ScrimInsetsFrameLayout extends FrameLayout {
	private Drawable statusBarBackground;

    private OnInsetsCallback callback;

	/**
	 * Copy of the latest insets; stays null until fitSystemWindows runs, and while null draw
	 * paints no strips.
	 */
	private Rect lastInsets;
	private Rect insetRect = new Rect();

	public ScrimInsetsFrameLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		readAttributes(context, attributeSet, 0);
	}
	
	public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		
		readAttributes(context, attrs, defaultStyle);
	}
	
	private void readAttributes(Context context, AttributeSet attrs, int defaultStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ScrimInsetsFrameLayout, defaultStyle, 0);
		if (a == null) {
			return;
		}
		
		statusBarBackground = a.getDrawable(0);
		a.recycle();
		
		// Drawing is switched off until insets arrive; fitSystemWindows turns it back on only if a
		// drawable was read here.
		setWillNotDraw(true);
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void draw(Canvas canvas) {
		// Content and children are drawn first, so the strips are painted over them.
		super.draw(canvas);
		
		final int width = getWidth();
		final int height = getHeight();
		
		if (lastInsets != null && statusBarBackground != null) {
			int sc = canvas.save();
			canvas.translate(getScrollX(), getScrollY());
			
			// Example: a 1080x1920 view with insets top 63, bottom 126, left and right 0 gives top
			// (0,0,1080,63), bottom (0,1794,1080,1920) and two empty side strips.
			insetRect.set(0, 0, width, lastInsets.top);
			statusBarBackground.setBounds(insetRect);
			statusBarBackground.draw(canvas);
			
			insetRect.set(0, height - lastInsets.bottom, width, height);
			statusBarBackground.setBounds(insetRect);
			statusBarBackground.draw(canvas);
			
			// Side strips only span between the top and bottom strips, so the corners are not
			// painted twice.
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
		lastInsets = new Rect(insets);

        setWillNotDraw(statusBarBackground == null);

		android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);
		// Returning true marks the insets as consumed by this view.
		return true;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		if (statusBarBackground != null) {
			// The callback lets the drawable ask this view to redraw; onDetachedFromWindow clears
			// it again.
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
