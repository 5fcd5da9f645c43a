/*
 * Reads a named file from the assets and wraps it in a BitmapDrawable that uses the app's
 * resources.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/** Loads the SDK's images from its assets. */
class DrawableLoader {
	/** The asset of that name as a drawable, or null when it cannot be read. */
	static Drawable load(Context context, String name) {
		try (InputStream in = context.getAssets().open(name)) {
			// An asset that exists but does not decode gives a drawable around a null bitmap, not
			// a null return.
			return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			Log.w("DrawableLoader", "no asset " + name, e);
			return null;
		}
	}
}
