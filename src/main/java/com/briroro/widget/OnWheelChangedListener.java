/*
 * Callback that is given the WheelView plus its old and new integer values.
 */
package com.briroro.widget;

/**
 * 滚轮改变监听器
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
