/*
 * Owns a Baidu LocationClient that the constructor creates and configures once, and forwards every
 * fix to the BaiduLocationView. Callers begin periodic updates with startGetLocation or
 * requestLocation, pause with stopGetLocation, and finish with destroyBdClient. After
 * destroyBdClient the client is null and no method recreates it, so every start or request call
 * then does nothing.
 */
package com.brabedor.znaer.presenter;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Des: 百度定时定位实现
 */

public class BaiduLocationPresenter extends BasePresenter implements BDLocationListener {

    private LocationClient mLocClient;
    private BaiduLocationView view = null;
    private LocationClientOption mOption = null;



    public BaiduLocationPresenter(Context context,BaiduLocationView baiduView) {
        super(context);
        this.view = baiduView ;
        initBdClient(context);

    }
    /**
     * 定位回调,将新位置交给view
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        view.loadBdLocation(location);
    }

    //初始化百度客户端
    private void initBdClient(Context context) {
        if (mLocClient == null) {
            // 声明LocationClient类
            mLocClient = new LocationClient(context);
            // Registering this presenter is what routes each fix into onReceiveLocation.
            mLocClient.registerLocationListener(this);
        }
        // The null checks keep a second call from replacing an existing client or its options.
        if (mOption == null) {
            // 定位初始化
            mOption = new LocationClientOption();
            //打开GPS
            mOption.setOpenGps(true);
            //返回百度经纬度坐标
            mOption.setCoorType("bd09ll");
            mOption.setIgnoreKillProcess(false);
            //高精度定位模式
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //定位请求的超时时间，单位毫秒
            mOption.setTimeOut(15000);
            //需要地址信息
            mOption.setIsNeedAddress(true);
            //定位请求的间隔，单位毫秒
            mOption.setScanSpan(3 * 1000);
            mLocClient.setLocOption(mOption);
        }
    }

    //停止定位并取消监听
    public void destroyBdClient() {
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient.unRegisterLocationListener(this);
            mLocClient = null;
        }
    }

    //请求定时定位服务
    public void startGetLocation() {
        // Guards against starting an already running client; it does nothing after
        // destroyBdClient.
        if (mLocClient != null && !mLocClient.isStarted()) {
            mLocClient.start();
        }
    }

    public void requestLocation(){
        if (mLocClient!=null){
            //判断是否已经启动定位
            if (!mLocClient.isStarted()) {
                mLocClient.start();
            } else {
                // When already running, asks for an extra fix in addition to the periodic ones.
                mLocClient.requestLocation();
            }
        }
    }
    //停止定位
    public void stopGetLocation() {
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
    }


}
