/*
 * Weak-keyed map from strings to bitmaps; isCached also requires a non-null stored bitmap.
 */
package com.jallevel.tcl.util;

import android.graphics.Bitmap;

import java.util.WeakHashMap;

public class ImageCache extends WeakHashMap<String, Bitmap> {

	public boolean isCached(String key) {
		return containsKey(key) && get(key) != null;
	}

}
