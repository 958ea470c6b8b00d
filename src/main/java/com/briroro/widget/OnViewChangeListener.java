/*
 * Single-method callback through which an implementer receives an integer position.
 */
package com.briroro.widget;

/**
 * 视图改变监听器
 */
public interface OnViewChangeListener {
	void OnViewChange(int position);
}
