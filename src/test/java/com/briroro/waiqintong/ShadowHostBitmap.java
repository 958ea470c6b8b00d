package com.briroro.waiqintong;

import android.graphics.Bitmap;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowNativeBitmap;

/**
 * The host's Bitmap in Robolectric's legacy graphics (the suite's): like a phone's, it refuses to
 * compress once recycled, where the legacy bitmap still writes. Native graphics (AppStart) keep
 * Robolectric's own.
 */
@Implements(value = Bitmap.class, isInAndroidSdk = false, shadowPicker = ShadowHostBitmap.Picker.class)
public class ShadowHostBitmap extends ShadowLegacyBitmap {

	@Implementation
	@Override
	protected boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream) {
		if (isRecycled()) {
			throw new IllegalStateException("Can't compress a recycled bitmap");
		}
		return super.compress(format, quality, stream);
	}

	public static class Picker extends GraphicsShadowPicker<Object> {
		public Picker() {
			super(ShadowHostBitmap.class, ShadowNativeBitmap.class);
		}
	}
}
