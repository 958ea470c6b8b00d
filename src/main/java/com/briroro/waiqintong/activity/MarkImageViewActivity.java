/*
 * Shows one local image file, decoded at a quarter of its size, full-screen with drag and
 * pinch-zoom. The touch listener keeps a mode (none, drag or zoom) and a saved matrix taken when
 * the gesture starts. Each move rebuilds the view matrix from that saved matrix plus the offset or
 * scale measured since the start, so changes do not pile up across events.
 */
package com.briroro.waiqintong.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MarkImageViewActivity extends BaseActivity {
	private ImageView imageView;
	private String imagePath;
	private Bitmap imageBit;
	// 获得当前屏幕的宽度
	private int screenWidth = 0;

	/**
	 * matrix is the transform applied to the image; savedMatrix holds its state at the start of
	 * the current drag or pinch.
	 */
	Matrix matrix = new Matrix();

	Matrix savedMatrix = new Matrix();

	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Set by the down and pointer-down events and read by move events to choose between
	 * translating and scaling.
	 */
	int mode = NONE;

	// Remember some things for zooming
	PointF start = new PointF();
	PointF midp = new PointF();
	/**
	 * Finger spacing at the start of a pinch; the pinch scale is the current spacing divided by
	 * this value.
	 */
	float oldDist = 1f;

	private Button titleBack;
	/**
	 * Distance between the first two pointers; points (0,0) and (3,4) give 5.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	
	/**
	 * Writes the midpoint of the first two pointers into point; it is used as the zoom centre.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		initView();
		setTitleBar(getString(R.string.title_back),"图片预览","");
		setListener();

		Bundle bundle = this.getIntent().getExtras();
		// The extra "image_url" is treated as a local file path and opened directly.
		imagePath = bundle.getString("image_url");

		getContentResolver();

		FileDescriptor fd = null;
		try {
			FileInputStream fis= new FileInputStream(imagePath);
			// The descriptor is used only for the bounds-only decode; if opening fails, fd stays
			// null.
			fd = fis.getFD();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		//先获取原始图片的大小
		options.inJustDecodeBounds = true;
		  
		  // With inJustDecodeBounds set, only the size is read into options and no pixels are
		  // loaded.
		  BitmapFactory.decodeFileDescriptor(fd, null, options);
		  
		  //固定按1/4采样
		  options.inSampleSize = 4;
		  System.out.println("size:"+options.inSampleSize);
		  try{
			  options.inJustDecodeBounds = false;
			  // Decoded again by path with the sample size; an OutOfMemoryError leaves imageBit
			  // null.
			  imageBit = BitmapFactory.decodeFile(imagePath, options);
		  }catch(OutOfMemoryError outM){
		  }

		imageView.setImageBitmap(imageBit);
		
		// Handle touch events here...
				imageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Masking strips the pointer index from the action, so second-finger down and up
				// events match the POINTER cases.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Starts from the matrix currently shown, so a new drag continues from the
					// last position.
					matrix.set(imageView.getImageMatrix());
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					// Fingers closer than 10 pixels are ignored, which keeps the distance ratio
					// from becoming unstable and leaves the mode unchanged.
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						midPoint(midp, event);
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting either of two fingers ends the gesture, and further moves do nothing
					// until the next down event.
					mode = NONE;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						matrix.set(savedMatrix);
						// The offset is measured from the first touch, not from the last move;
						// starting at (100,100) and now at (130,90) shifts the image by (30,-10).
						matrix.postTranslate(event.getX() - start.x, // 创建平移变换矩阵
								event.getY() - start.y);
					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							// For example, an old spacing of 100 and a new spacing of 150 give a
							// scale of 1.5 around the pinch midpoint.
							float scale = newDist / oldDist;
							matrix.postScale(scale, scale, midp.x, midp.y);
						}
					}
					break;
				}
				imageView.setMinimumHeight(screenWidth / 2);// 屏幕宽度的一半
				imageView.setMinimumWidth(screenWidth / 2);// 屏幕宽度的一半
				// The matrix is applied after every touch event, and returning true keeps the
				// following events of the gesture coming to this listener.
				imageView.setImageMatrix(matrix);
				return true;
			}
		});

	}

	
	
	/**
	 * 设置监听器
	 */
	private void setListener(){
		titleBack.setOnClickListener(clickListener);
	}
	
	
	/**
	 * Only the title bar back button is handled, and it closes the preview.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.titleBack:
				finish();
				break;
			}
		}
	};
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		setView(R.layout.mark_image_view);
		// The back button is taken from the base layout, which setView creates.
		titleBack = baseLayout.leftButton;
		imageView = (ImageView) findViewById(R.id.image_view);

	}
}
