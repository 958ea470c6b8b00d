package com.briroro.waiqintong.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.briroro.waiqintong.adapter.LocusAdapter;
import com.briroro.widget.MyListView;

/**
 * The A-Z index strip beside a list: touching a letter scrolls the list to the first row whose
 * name starts with it, as the list's SectionIndexer adapter reports ('#' is the top).
 */
public class SideBar extends View {

	private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private SectionIndexer indexer;
	private ListView list;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean touching;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setColor(Color.rgb(0x66, 0x66, 0x66));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Indexes the list through its current adapter (set the adapter first).
	 */
	public void setListView(ListView listView) {
		Adapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		bind(adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null, listView);
	}

	/**
	 * Indexes the list through the given adapter, which must be the list's adapter.
	 */
	public void setAdapter(SectionIndexer adapter, ListView listView) {
		bind(adapter, listView);
	}

	public void setAdapterLocus(LocusAdapter adapter, MyListView listView) {
		bind(adapter, listView);
	}

	/**
	 * Lets go of the list and its adapter.
	 */
	public void destroy() {
		indexer = null;
		list = null;
	}

	private void bind(SectionIndexer adapter, ListView listView) {
		indexer = adapter;
		list = listView;
		if (indexer != null) {
			// In the app's adapters, getPositionForSection reads a row table that only
			// getSections fills.
			indexer.getSections();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			touching = true;
			int index = (int) (event.getY() * LETTERS.length / Math.max(1, getHeight()));
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			select(LETTERS[index]);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Scrolls to the first row of the letter; header rows (MyListView has one) come before the
	 * adapter's rows. A letter no row starts with leaves the list where it is.
	 */
	private void select(char letter) {
		if (indexer == null || list == null) {
			return;
		}
		int position = indexer.getPositionForSection(letter);
		if (position >= 0) {
			list.setSelection(position + list.getHeaderViewsCount());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (touching) {
			canvas.drawColor(Color.argb(0x40, 0, 0, 0));
		}
		float cell = (float) getHeight() / LETTERS.length;
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		float x = getWidth() / 2f;
		float offset = -(paint.ascent() + paint.descent()) / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(String.valueOf(LETTERS[i]), x, cell * i + cell / 2f + offset, paint);
		}
	}
}
