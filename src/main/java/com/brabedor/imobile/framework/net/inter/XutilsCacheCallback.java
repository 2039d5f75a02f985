/*
 * Cancellation and the final onFinished call do nothing here unless a subclass overrides them.
 */
package com.brabedor.imobile.framework.net.inter;

import org.xutils.common.Callback;

/**
 * 带缓存的回调：需实现onCache、onSuccess与onError
 */
public abstract class XutilsCacheCallback<T> implements Callback.CacheCallback<T> {

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
