package com.brabedor.imobile.client.common.base.inter;

/**
 * Loading-dialog contract. In BaseFragmentActivity the shorter overloads delegate to the
 * two-argument form.
 */
public interface IActivityAction {

	/**
	 * Activity界面显示加载弹窗
	 * 
	 * @param loadingMsg
	 *            加载语句
	 * @param isCanback
	 *            加载中是否可以返回
	 */
	public void showProgressDialog(String loadingMsg, boolean isCanback);

	/**
	 * Activity界面显示等待加载弹窗
	 */
	public void showProgressDialog();

	/**
	 * Activity界面显示自定义消息文字的弹窗信息
	 * 
	 * @param loadingMsg
	 *            加载弹框的提示文字
	 */
	public void showProgressDialog(String loadingMsg);

	public void dismissProgressDialog();
}
