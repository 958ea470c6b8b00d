/*
 * Pair of callbacks that mark when a WheelView's scrolling starts and finishes.
 */
package com.briroro.widget;

/**
 * 滚轮改滚动监听器
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);
  
    void onScrollingFinished(WheelView wheel);
}
