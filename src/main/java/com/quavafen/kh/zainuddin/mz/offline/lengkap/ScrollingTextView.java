/*
 * TextView that always reports itself focused and ignores focus-loss events. TextView's marquee
 * scrolling depends on focus, so the text keeps scrolling.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {
	public ScrollingTextView(Context context) {
		super(context);
	}

	public ScrollingTextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	
	public ScrollingTextView(Context context, AttributeSet attributeSet, int defaultStyle) {
		super(context, attributeSet, defaultStyle);
	}
	
	@Override
	public boolean isFocused() {
		// Always true, so focus-dependent behaviour such as the marquee runs without real focus.
		return true;
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Only gains of focus reach the superclass, so it never handles a loss.
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean focused) {
		// Window focus loss is dropped for the same reason.
		if (focused) {
			super.onWindowFocusChanged(focused);
		}
	}
}
