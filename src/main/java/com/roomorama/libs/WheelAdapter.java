package com.roomorama.libs;

/**
 * 轮子添加器
 */
public interface WheelAdapter {

	/**
	 * 获得项目count
	 * @return 项目count
	 */
	int getItemsCount();
	
	/**
	 * 获得相对应位置的项目(0 - 项目count)
	 * @param index 项目索引
	 * @return 指定索引的项目
	 */
	String getItem(int index);
	
	/**
	 * 获得最大长度
	 * @return 最大长度
	 */
	int getMaximumLength();
}
