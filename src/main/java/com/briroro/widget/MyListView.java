package com.briroro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A pull-to-refresh list. It always has exactly one header row (so adapter row n is list position
 * n + 1), which is empty until the list is pulled down at its top. Pulling past a threshold and
 * letting go calls the OnRefreshListener; the owner calls onRefreshComplete when the new data is
 * in.
 */
public class MyListView extends ListView {

	/**
	 * Called when the user asks for fresh data.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	/** The header follows the finger at half its speed. */
	private static final int RESISTANCE = 2;

	private TextView header;
	private OnRefreshListener refreshListener;
	private int state = DONE;
	private boolean tracking;
	private float startY;
	private int threshold;
	private int padding;
	private String lastUpdated;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		threshold = (int) (60 * density);
		padding = (int) (10 * density);

		// The text is hidden (GONE) while idle, which leaves the header row 0 pixels high.
		LinearLayout row = new LinearLayout(context);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		row.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Not selectable, so a tap on the header is not reported as an item click.
		addHeaderView(row, null, false);
		setHeaderDividersEnabled(false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * Hides the header after a refresh and notes the time for the next pull.
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdated = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		header.setVisibility(GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tracking = atTop();
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!tracking && atTop()) {
					tracking = true;
					startY = ev.getY();
				}
				if (tracking) {
					int pull = (int) (ev.getY() - startY) / RESISTANCE;
					if (pull > 0) {
						state = pull >= threshold ? RELEASE : PULL;
						showHeader(state == RELEASE ? "松开刷新" : "下拉刷新", pull);
					} else if (state != DONE) {
						state = DONE;
						header.setVisibility(GONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (state == RELEASE) {
					state = REFRESHING;
					showHeader("正在刷新...", 0);
					tracking = false;
					refreshListener.onRefresh();
					break;
				}
				// A short pull falls through to be dropped.
			case MotionEvent.ACTION_CANCEL:
				if (state != DONE) {
					state = DONE;
					header.setVisibility(GONE);
				}
				tracking = false;
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/** Whether the first row is fully in view, so a downward drag means a pull. */
	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private void showHeader(String text, int extraTop) {
		if (lastUpdated != null && state != REFRESHING) {
			text = text + "\n最近更新: " + lastUpdated;
		}
		header.setText(text);
		header.setPadding(0, padding + extraTop, 0, padding);
		header.setVisibility(VISIBLE);
	}
}
