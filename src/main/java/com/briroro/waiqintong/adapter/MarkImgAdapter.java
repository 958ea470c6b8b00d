package com.briroro.waiqintong.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.briroro.waiqintong.tools.LocalMemory;

/**
 * Thumbnails of a mark's local images for the detail screen's gallery, one per Uri.
 * getItem returns the position itself, which the detail screen shows as "n of count".
 */
public class MarkImgAdapter extends BaseAdapter {

	/** Thumbnail edge in pixels. */
	private static final int SIZE = 120;

	private Context ctx;

	private Uri[] uris;

	/** Decoded thumbnails by position, so scrolling the gallery does not decode a file again. */
	private BitmapDrawable[] thumbs;

	public MarkImgAdapter(Context context, Uri[] uris) {
		ctx = context;
		this.uris = uris;
		thumbs = new BitmapDrawable[uris.length];
	}

	public int getCount() {
		return uris.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			image = new ImageView(ctx);
			image.setLayoutParams(new Gallery.LayoutParams(SIZE, SIZE));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			image = (ImageView) convertView;
		}
		if (thumbs[position] == null) {
			// The Uri holds a plain local path, e.g. /sdcard/waiqintong/img/x.jpg.
			thumbs[position] = LocalMemory.getDrawable(uris[position].toString(), SIZE, SIZE);
		}
		image.setImageDrawable(thumbs[position]);
		return image;
	}
}
