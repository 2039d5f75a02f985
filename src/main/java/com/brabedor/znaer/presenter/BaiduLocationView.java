/*
 * Receives each Baidu location fix from BaiduLocationPresenter.
 */
package com.brabedor.znaer.presenter;

import com.baidu.location.BDLocation;

public interface BaiduLocationView {

    void loadBdLocation(BDLocation location);
}
