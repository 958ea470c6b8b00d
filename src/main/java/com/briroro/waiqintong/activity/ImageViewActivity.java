package com.briroro.waiqintong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.tools.AsyncImageLoader;

import java.net.URL;

/**
 * Shows one server image at full size. Extras: image_url, the image's file name on the portrait
 * server, and imageId, the id the image loader caches it under (the terminal's id for a portrait).
 */
public class ImageViewActivity extends BaseActivity {
	private Button titleBack;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.image_view);
		setTitleBar(getString(R.string.title_back), getString(R.string.imageview_title), "");
		titleBack = baseLayout.leftButton;
		imageView = (ImageView) findViewById(R.id.image_view);
		titleBack.setOnClickListener(clickListener);

		Bundle bundle = getIntent().getExtras();
		String imageUrl = bundle.getString("image_url");
		// 0 when the caller sent no id.
		long imageId = bundle.getLong("imageId");
		try {
			AsyncImageLoader.getInstance().loadPortrait(imageId,
					new URL(Global.TOPIMG_PATH + imageUrl), imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				finish();
				break;
			}
		}
	};
}
