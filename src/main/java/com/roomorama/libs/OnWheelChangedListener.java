package com.roomorama.libs;

/**
 * 拨轮改变监听
 */
public interface OnWheelChangedListener {

	/**
	 * 回调方法.肯定回调
	 * @param wheel timePicker
	 * @param oldValue 旧值
	 * @param newValue 新值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
