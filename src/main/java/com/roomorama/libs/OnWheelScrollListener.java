package com.roomorama.libs;

/**
 * 滚动监听
 */
public interface OnWheelScrollListener {
	
	/**
	 * 开始滚动回调
	 * @param wheel wheel
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 结束滚动回调
	 * @param wheel wheel
	 */
	void onScrollingFinished(WheelView wheel);
}
