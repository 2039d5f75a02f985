/*
 * Common callbacks every view supplies: showing and hiding progress, toast text and a no-network
 * notice.
 */
package com.brabedor.znaer.presenter;

/**
 * Des:view基类
 */


public interface BaseView {
     void showProgress();
     void dismissProgress();
     void showToast(String msg);
     void netWorkError();
}
