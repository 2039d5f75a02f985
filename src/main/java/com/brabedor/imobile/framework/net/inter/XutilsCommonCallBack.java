/*
 * Empty onCancelled and onFinished bodies let a cancelled request end silently unless a subclass
 * overrides them.
 */
package com.brabedor.imobile.framework.net.inter;

import org.xutils.common.Callback;

/**
 * 只需实现onSuccess与onError的普通回调
 */
public abstract class XutilsCommonCallBack<T> implements Callback.CommonCallback<T> {

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
