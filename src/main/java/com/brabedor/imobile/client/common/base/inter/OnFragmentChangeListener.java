package com.brabedor.imobile.client.common.base.inter;

/**
 * 单纯的切换fragment,直接选择切换,同主界面不同的fragment之间切换
 */
public interface OnFragmentChangeListener{
	/**
	 * 显示本页面
	 */
	 public void onFragmentSelected();

}
