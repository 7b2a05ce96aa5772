package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

/*
	Nilai atribut tema (contohnya tema toolbar dan warna teksnya)
 */
final class ThemeAttrs {
	private ThemeAttrs() {}

	// id sumber yang dirujuk oleh atribut tema; 0 jika tiada
	static int getThemeAttrResId (final Context context, final int attr) {
		final TypedValue value = new TypedValue();
		// References are followed through to the final resource.
		return context.getTheme().resolveAttribute (attr, value, true) ? (value.resourceId) : (0);
	} //end getThemeAttrResId

	// warna teks utama dalam tema themeResId, sebagai nilai warna
	static TypedValue resolveTypedValue (final Context context, final int themeResId) {
		final TypedArray array = context.obtainStyledAttributes (themeResId, new int[] {android.R.attr.textColorPrimary});
		final TypedValue value = new TypedValue();
		value.type = TypedValue.TYPE_INT_COLOR_ARGB8;
		// White when the theme sets no textColorPrimary.
		value.data = array.getColor (0, Color.WHITE);
		// Recycled only after getColor has read from it.
		array.recycle();
		return value;
	} //end resolveTypedValue

	/**
	 * Any color type passes its data through; every other type gives white.
	 */
	static int extractColor (final TypedValue value) {
		return ((value.type >= TypedValue.TYPE_FIRST_COLOR_INT) && (value.type <= TypedValue.TYPE_LAST_COLOR_INT))
			? (value.data) : (Color.WHITE);
	} //end extractColor
} //end ThemeAttrs
