package com.briroro.widget;

/**
 * 滚轮适配器
 */
public interface WheelAdapter {
    
	/**
	 * 获取滚轮条数
	 */
    int getItemsCount();
    
    /**
     * 根据位置获取数据
     * @param index 当前位置
     */
    String getItem(int index);
    
    /**
     * 获取最大长度
     */
    int getMaximumLength();
}
