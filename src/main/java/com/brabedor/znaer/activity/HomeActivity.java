/*
 * Shows a map home screen that centres a Baidu map on the phone's own position, with a compass
 * heading from the accelerometer and magnetometer, and lists the user's devices in a horizontal
 * strip. Tapping a device fetches its last reported position, puts one marker there and shows its
 * details in a bottom popup, from which the user can open details or start driving navigation.
 * Three presenters report back through the view callbacks: location fixes reach loadBdLocation,
 * device data reaches loadEquipLists and loadEquipDetail, and the last position reaches
 * loadLastLocationInfo. The stored "equipId" preference serves as ownerId for every request and as
 * the push alias. onCreate registers receivers, sensors and push, and onDestroy unregisters them.
 */
package com.brabedor.znaer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.brabedor.znaer.App;
import com.brabedor.znaer.adapter.MyEquipListAdapter;
import com.brabedor.znaer.adapter.MyThreeEquipListAdapter;
import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.model.EquipLocationInfo;
import com.brabedor.znaer.model.FootMark;
import com.brabedor.znaer.model.MyNewFriend;
import com.brabedor.znaer.presenter.BaiduLocationPresenter;
import com.brabedor.znaer.presenter.BaiduLocationView;
import com.brabedor.znaer.presenter.EquipManagerPresenter;
import com.brabedor.znaer.presenter.EquipManagerView;
import com.brabedor.znaer.presenter.LocationPresenter;
import com.brabedor.znaer.presenter.LocationView;
import com.brabedor.znaer.utils.ImageLoaderOperate;
import com.brabedor.znaer.utils.ToastUtil;
import com.brabedor.znaer.widget.MyHorizontalListView;
import com.brabedor.znaer.widget.RoundedImageView;
import com.brabedor.znaerpub.R;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements three view interfaces; the callbacks with empty bodies are ones this screen does not
 * act on.
 */
public class HomeActivity extends BaseActivity implements BaiduLocationView, EquipManagerView, LocationView {

    /**
     * Injected views are null until x.view().inject(this) runs in onCreate, so nothing may touch
     * them before that call.
     */
    @ViewInject(R.id.bmapView)
    private MapView mMapView;
    @ViewInject(R.id.activity_title_name)
    private TextView title;
    @ViewInject(R.id.backBtn)
    private TextView back;
    @ViewInject(R.id.rightBtn)
    private ImageView rightBtn;
    @ViewInject(R.id.horiListView)
    private MyHorizontalListView horizontalListView;
    @ViewInject(R.id.zoom_to_larger)
    private Button zoom_to_larger;
    @ViewInject(R.id.zoom_to_small)
    private Button zoom_to_small;
    @ViewInject(R.id.horilistview_layout)
    private LinearLayout horilistview_layout;
    @ViewInject(R.id.title_layout)
    private LinearLayout title_layout;

    /**
     * Replaced whole by loadEquipLists; the strip's click positions index into this list.
     */
    private List<EquipInfo> mlist = new ArrayList<>();
    private PopupWindow popupWindow, bottom_popup;
    private BaiduMap mBaiduMap;

    /**
     * Only the first valid fix moves the camera; later fixes only move the location dot, so the
     * user can pan freely.
     */
    private boolean isFirstLoc = true;

    private SDKReceiver mReceiver = new SDKReceiver();

    private SensorManager sm;
    private Sensor aSensor;
    private Sensor mSensor;
    /**
     * Latest raw readings from each sensor; the heading needs both, so until each sensor has
     * reported once one array is still zeros.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magneticFieldValues = new float[3];

    /**
     * Heading in degrees passed to MyLocationData; it keeps this starting value until the first
     * sensor event arrives.
     */
    private float direction = 60;
    private View popupView, bottom_popupView, mView;
    /**
     * Marker icon, created lazily on the first device location and recycled in onDestroy.
     */
    private BitmapDescriptor locationBitmap = null;
    private BaiduLocationPresenter bdLocationPresenter = null;
    private LocationPresenter locationPresenter = null;
    private EquipManagerPresenter equipManagerPresenter;

    /**
     * Becomes true once exit has begun, so further back presses do nothing while the activity
     * finishes.
     */
    private boolean flag = false;

    private MyThreeEquipListAdapter adapter;
    private RequestRefreshMyEquipListsBro refreshMyEquipBro = new RequestRefreshMyEquipListsBro();

    /**
     * Device chosen last in the strip or grid; the bottom popup and the equip_info button read it.
     */
    private EquipInfo equipInfo;
    private String ownerId;
    private RoundedImageView roundedImageView;
    private TextView equipName;
    /**
     * Last fetched device position; its address becomes the route destination in route().
     */
    private EquipLocationInfo equipLocationInfo;
    private ImageLoaderOperate imageLoader;

    /**
     * Each event replaces one of the two arrays, then the heading is recomputed from both.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticFieldValues = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues = event.values;
            }
            float[] values = new float[3];
            float[] R = new float[9];
            SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
            SensorManager.getOrientation(R, values);
            // getOrientation gives the azimuth in radians from -π to π, so direction ends between
            // -180 and 180 degrees; for example π/2 becomes 90.
            values[0] = (float) Math.toDegrees(values[0]);
            direction = values[0];
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Message 0 carries the alias string in obj and sets it as the JPush alias with no tags;
     * onCreate sends it once and the timeout branch below sends it again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Code 6002 is the timeout case named in its log text; it posts the same alias again after 60
     * 000 ms, so each further timeout schedules one more retry a minute later. Other non-zero
     * codes are only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0://成功
                    logs = "Set tag and alias success";
                    Log.i("LoginJGsuccess", logs);
                    break;
                case 6002://失败
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("LoginJGfail", logs);
                    // 延迟 60 秒来调用 Handler 设置别名
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(0, alias),
                            1000 * 60);
                    break;
                default://失败
                    logs = "Failed with errorCode = " + code;
                    Log.e("errorCode", logs);
            }

        }

    };

    /**
     * Time of the press that showed the exit hint; starting at 0 means the first press always
     * shows the hint.
     */
    private long lastBackPressTime = 0;
    private Toast toast = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in mView because both popups use it as the parent view for
        // showAtLocation.
        mView = LayoutInflater.from(this).inflate(R.layout.activity_home, null);
        setContentView(mView);
        // Must run before init(), which writes to title, back and rightBtn.
        x.view().inject(this);
        // init() must run before getInfo(), since it creates equipManagerPresenter and reads
        // ownerId; swapping them would call getInfo() on a null presenter.
        init();
        // Also starts location updates, which later arrive in loadBdLocation.
        initBaiduMap();
        checkVersionUpdate();
        //注册我的设备列表广播
        IntentFilter refreshMyEquips = new IntentFilter(RequestRefreshMyEquipListsBro.TAG);
        registerAppReceiver(refreshMyEquipBro, refreshMyEquips);
        // Second filter for the two action strings handled by SDKReceiver.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        registerAppReceiver(mReceiver, iFilter);

        // 获取传感器管理器的实例
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        // 获取方向传感器
        aSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//加速度传感器
        mSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);//地磁场传感器
        //只有加速度传感器和地磁场传感器都用了，才能获得数据
        sm.registerListener(sensorEventListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sm.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        getInfo();
        // The same stored equipId that init() keeps as ownerId is the push account here and the
        // JPush alias in the next message.
        XGPushManager.registerPush(getApplicationContext(), App.mSharedPreferences.getString("equipId", ""));
        JPushInterface.resumePush(getApplicationContext());
        mHandler.sendMessage(mHandler.obtainMessage(0, App.mSharedPreferences.getString("equipId", "")));
    }

    /**
     * From Android 13 the receivers are registered as not exported, so only broadcasts from inside
     * the app reach them; older versions lack the flag and use the plain overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * 获取设备信息
     */
    private void getInfo() {
        // The same stored id is passed as both arguments; the reply arrives in loadEquipDetail.
        equipManagerPresenter.getEquipDetail(ownerId, ownerId);

    }

    /**
     * 初始化地图
     */
    private void initBaiduMap() {
        // 不显示缩放比例尺
        mMapView.showScaleControl(false);
        // The built-in zoom controls are hidden because the zoom_to_larger and zoom_to_small
        // buttons handle zooming in onButtonClick.
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setOverlookingGesturesEnabled(true);// 设置是否允许俯视手势
        mUiSettings.setAllGesturesEnabled(true);// 设置是否允许所有的手势
        mUiSettings.setCompassEnabled(true);// 设置是否显示指南针
        mUiSettings.setZoomGesturesEnabled(true);// 设置是否允许缩放手势
        mUiSettings.setScrollGesturesEnabled(true);// 设置是否允许滑动手势
        mUiSettings.setRotateGesturesEnabled(true);//设置是否允许旋转手势
        // Starting zoom level, used until the user zooms; the first fix only moves the centre, not
        // the zoom.
        MapStatusUpdate msUpdate = MapStatusUpdateFactory.zoomTo(17);
        mBaiduMap.setMapStatus(msUpdate);
        // Must be on for setMyLocationData in loadBdLocation to draw the location dot.
        mBaiduMap.setMyLocationEnabled(true);
        // Started here and again in onResume, stopped in onStop and released in onDestroy.
        bdLocationPresenter = new BaiduLocationPresenter(getApplicationContext(), this);
        bdLocationPresenter.startGetLocation();
    }

    /**
     * 初始化数据
     */
    private void init() {
        title.setText(getString(R.string.app_name));
        // Removes the back arrow so the left button reads as the "more" entry, which onButtonClick
        // sends to MoreActivity.
        back.setCompoundDrawables(null, null, null, null);
        back.setText(getString(R.string.more));
        rightBtn.setVisibility(View.VISIBLE);
        locationPresenter = new LocationPresenter(this, this);
        equipManagerPresenter = new EquipManagerPresenter(this, this);
        // Empty string when no id was ever stored; it is passed on as-is to every presenter call.
        ownerId = App.mSharedPreferences.getString("equipId", "");
        imageLoader = ImageLoaderOperate.getInstance(this);
        // The result arrives asynchronously in loadEquipLists.
        equipManagerPresenter.loadMyEquipLists(ownerId);
    }

    /**
     * xUtils binds clicks for these ids; equip_info and daohang live in the bottom popup and get
     * bound when that popup view is injected in loadLastLocationInfo.
     */
    @Event({R.id.location, R.id.backBtn, R.id.zoom_to_larger, R.id.zoom_to_small, R.id.equip_info, R.id.rightBtn, R.id.daohang})
    private void onButtonClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.location:
                // Recentres on the coordinates last stored by loadBdLocation; before any fix it
                // uses whatever App.LAT and App.LON already hold.
                LatLng ll = new LatLng(App.LAT, App.LON);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
                break;

            case R.id.zoom_to_small:
                // Zooms out only when the current level is not already the map's minimum; the
                // zoom-in case below mirrors this with the maximum.
                float zoom = mBaiduMap.getMapStatus().zoom;
                MapStatusUpdate m;
                if (mBaiduMap.getMinZoomLevel() != zoom) {
                    m = MapStatusUpdateFactory.zoomOut();
                    mBaiduMap.animateMapStatus(m);
                }
                break;

            case R.id.zoom_to_larger: {
                float zoom1 = mBaiduMap.getMapStatus().zoom;
                MapStatusUpdate m1;
                if (zoom1 != mBaiduMap.getMaxZoomLevel()) {
                    m1 = MapStatusUpdateFactory.zoomIn();
                    mBaiduMap.animateMapStatus(m1);
                }
            }
            break;

            case R.id.backBtn: //更多
                intent = new Intent(this, MoreActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
                break;

            case R.id.rightBtn:  //添加设备
                intent = new Intent(this, AddEquipActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
                break;

            case R.id.equip_info: //装备详细信息
                intent = new Intent(this, EquipInfoActivity.class);
                // Uses the device chosen last; this button is reachable only from the bottom
                // popup, which appears after a device was picked.
                intent.putExtra("equipId", equipInfo.getEquipId());
                startActivity(intent);
                overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
                break;
            case R.id.daohang:
                route();
                break;
            default:
                onBackPressed();
                break;
        }
    }

    /**
     * Builds an intent URI for the map client's driving directions: origin is the phone's last
     * coordinates and address, destination is the address of the last fetched device position,
     * region is the current city. Uri.encode escapes the free-text parts so separators inside them
     * cannot break the query. A malformed URI is only printed and nothing starts.
     */
    private void route() {
        try {
            Intent intent = Intent.getIntent("intent://map/direction?" +
                    "origin=latlng:" + App.LAT + "," + App.LON + "|name:"+ Uri.encode(App.getCurrentAddress()) +//起点
                    "&destination=" + Uri.encode(equipLocationInfo.getAddress()) +  //终点
                    "&mode=driving" +
                    "&region=" + Uri.encode(App.CURRENT_CITY)+
                    "&referer=Autohome|GasStation#Intent;" +
                    "scheme=bdapp;package=com.baidu.BaiduMap;end");
            // Navigation starts only when the package manager knows the map client; otherwise the
            // user is asked to install it.
            if (isInstalled("com.baidu.BaiduMap")) {
                startActivity(intent);
            }else{
                showShortToast("请先安装百度地图客户端以便进行导航");
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package manager does not know the
     * package, which becomes false.
     */
    private boolean isInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Fixes are dropped when null, after onDestroy has nulled mMapView, or when either coordinate
     * equals Double.MIN_VALUE.
     */
    @Override
    public void loadBdLocation(BDLocation location) {
        // map view 销毁后不在处理新接收的位置
        if (location == null || mMapView == null || location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE)
            return;
        Log.e("地图页面获得百度位置", location.toString());
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(direction)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);
        // These App fields are shared state: the location button and route() read them later.
        App.LAT = location.getLatitude();
        App.LON = location.getLongitude();
        // A null address is stored as "" so route() never encodes null.
        App.setCurrentAddress(location.getAddrStr() != null ? location.getAddrStr() : "");
        App.CURRENT_CITY = location.getCity();
        if (isFirstLoc) {
            isFirstLoc = false;

            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops updates while the screen is hidden; onResume starts them again.
        if (bdLocationPresenter != null)
            bdLocationPresenter.stopGetLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        if (mMapView != null)
            mMapView.onResume();
        if (bdLocationPresenter != null)
            bdLocationPresenter.startGetLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        if (mMapView != null)
            mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // unregister receiver
        unregisterReceiver(refreshMyEquipBro);
        unregisterReceiver(mReceiver);
        // activity 销毁时同时销毁地图控件
        if (mMapView != null) {
            mMapView.onDestroy();
            // Nulling the view makes any late location callback return early in loadBdLocation.
            mMapView = null;
        }
        // remove sensor listener
        if (sm != null)
            sm.unregisterListener(sensorEventListener);
        Log.e("地图fragment已经销毁", "====================");
        if (locationBitmap != null) {
            locationBitmap.recycle();
            locationBitmap = null;
        }
        if (bdLocationPresenter != null)
            bdLocationPresenter.destroyBdClient();
        super.onDestroy();
    }

    @Override
    public void deleteEquipResult(String result, int position) {

    }

    @Override
    public void addEquipResult(String result) {

    }

    /**
     * A null list is ignored and the previous list and adapter stay in place.
     */
    @Override
    public void loadEquipLists(final List<EquipInfo> lists) {
        if (lists != null) {
            mlist = lists;
            adapter = new MyThreeEquipListAdapter(this, mlist, false);
            horizontalListView.setAdapter(adapter);
            horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With more than three devices, slot 3 opens a grid of all devices, and slots
                    // 0–2 map onto the last three; for example with 5 devices slot 1 picks
                    // mlist[3]. With three or fewer, the slot is the list index.
                    int size = mlist.size();
                    List<EquipInfo> lastThreeList;
                    if (size > 3) {
                        if (position == 3) {
                            popupView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.more_equip_popup_window, null);
                            x.view().inject(this, popupView);
                            GridView gridView = (GridView) popupView.findViewById(R.id.noScrollgridview);
                            MyEquipListAdapter userListAdapter = new MyEquipListAdapter(HomeActivity.this, mlist, true);
                            gridView.setAdapter(userListAdapter);
                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Here position is the grid index into the full mlist, not the
                                    // strip slot.
                                    equipInfo = mlist.get(position);
                                    if (popupWindow != null)
                                        popupWindow.dismiss();
                                    showProgressDialog("正在获取最近一次位置");
                                    locationPresenter.getLastLocationInfo(equipInfo.getEquipId(), ownerId);
                                }
                            });
                            popupWindow = new PopupWindow(HomeActivity.this);
                            // The background drawable goes with outside-touchable so a tap outside
                            // the popup dismisses it.
                            popupWindow.setBackgroundDrawable(new BitmapDrawable());
                            popupWindow.setFocusable(true);
                            popupWindow.setTouchable(true);
                            popupWindow.setOutsideTouchable(true);
                            popupWindow.setContentView(popupView);
                            popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                            popupWindow.setAnimationStyle(R.style.top_popuStyle);
                            popupWindow.update();
                            int[] location = new int[2];
                            horilistview_layout.getLocationOnScreen(location);
                            // Gravity.TOP with the strip's on-screen y aligns the popup's top edge
                            // with the top of the strip.
                            popupWindow.showAtLocation(mView, Gravity.TOP, 0, location[1]);
                        } else {
                            lastThreeList = new ArrayList<>();
                            for (int i = size - 3; i < size; i++) {
                                lastThreeList.add(mlist.get(i));
                            }
                            // Same as mlist.get(size - 3 + position).
                            equipInfo = lastThreeList.get(position);
                            showProgressDialog("正在获取最近一次位置");
                            locationPresenter.getLastLocationInfo(equipInfo.getEquipId(), ownerId);
                        }
                    } else {
                        equipInfo = mlist.get(position);
                        showProgressDialog("正在获取最近一次位置");
                        locationPresenter.getLastLocationInfo(equipInfo.getEquipId(), ownerId);
                    }

                }
            });
        }

    }

    @Override
    public void loadEquipDetail(EquipInfo info) {
        // Stores the detail in preferences under four keys; commit writes synchronously before
        // returning.
        SharedPreferences.Editor editor = App.mSharedPreferences.edit();
        editor.putString("nickName", info.getEquipName());
        editor.putString("equipIcon", info.getEquipIcon());
        editor.putString("mobileNumber", info.getMobileNumber());
        editor.putString("equipCode", info.getEquipCode());
        editor.commit();
    }

    @Override
    public void searchEquipResult(EquipInfo info) {

    }

    @Override
    public void permitEquipResult(String result, int position) {

    }

    @Override
    public void loadMyNewFriend(List<MyNewFriend> lists) {

    }

    @Override
    public void showToast(String txt) {
        showShortToast(txt);
    }

    @Override
    public void netWorkError() {
        showShortToast(getString(R.string.network_disconnection));
    }

    @Override
    public void showProgress() {
        showProgressDialog();
    }

    @Override
    public void dismissProgress() {
        dismissProgressDialog();
    }

    @Override
    public void loadLastLocationInfo(EquipLocationInfo info) {
        if (info != null) {
            // Clears every overlay first, so only the newly chosen device's marker is shown.
            mBaiduMap.clear();
            equipLocationInfo = info;
            if (locationBitmap == null)
                locationBitmap = BitmapDescriptorFactory.fromResource(R.drawable.position);
            LatLng latLng = new LatLng(info.getLat(), info.getLon());
            // Anchor (0.5, 1.0) puts the bottom centre of the pin on the coordinate.
            OverlayOptions ooA = new MarkerOptions().icon(locationBitmap).position(latLng).anchor(0.5f, 1.0f);
            mBaiduMap.addOverlay(ooA);
            MapStatusUpdate m = MapStatusUpdateFactory.newLatLng(latLng);
            mBaiduMap.animateMapStatus(m);
            // Each call inflates a fresh popup view, and the injection binds its equip_info and
            // daohang buttons to onButtonClick.
            bottom_popupView = LayoutInflater.from(this).inflate(R.layout.bottom_popu_homeactivity, null);
            x.view().inject(this, bottom_popupView);
            roundedImageView = (RoundedImageView) bottom_popupView.findViewById(R.id.equipIcon);
            roundedImageView.setCornerRadiusDimen(R.dimen.RoundImageView_HomeActivityUserIconDimen);
            TextView position = (TextView) bottom_popupView.findViewById(R.id.position);
            TextView time = (TextView) bottom_popupView.findViewById(R.id.time);
            ImageView locationType = (ImageView) bottom_popupView.findViewById(R.id.locationType);
            equipName = (TextView) bottom_popupView.findViewById(R.id.equipName);
            // Name and icon come from the device chosen in the list, not from the location reply.
            if (equipInfo != null) {
                imageLoader.loadImage("http://img.example/icon" + File.separator + equipInfo.getEquipIcon(), roundedImageView);
                equipName.setText(equipInfo.getEquipName());
            }
            position.setText(info.getAddress());
            time.setText(info.getCreateTime());
            String dataType = info.getDataType();
            // "c" or "w" shows the wifi icon, "g" GPS and "b" base station; null or any other
            // value leaves the layout's default image.
            if (dataType != null) {
                if (dataType.equals("c") || dataType.equals("w"))    //g:gps b:基站 c/w:wifi
                    locationType.setImageResource(R.drawable.wifi);
                else if (dataType.equals("g"))
                    locationType.setImageResource(R.drawable.gps);
                else if (dataType.equals("b"))
                    locationType.setImageResource(R.drawable.base_station);
            }
            bottom_popup = new PopupWindow(this);
            bottom_popup.setBackgroundDrawable(new BitmapDrawable());
            bottom_popup.setFocusable(true);
            bottom_popup.setTouchable(true);
            bottom_popup.setOutsideTouchable(true);
            bottom_popup.setContentView(bottom_popupView);
            bottom_popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            bottom_popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            bottom_popup.setAnimationStyle(R.style.bttom_popuStyle);
            bottom_popup.update();
            bottom_popup.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
        } else
            showToast("该设备未上传过位置数据");
    }

    @Override
    public void loadOneDayLocationInfo(List<FootMark> infos, String day) {

    }

    @Override
    public void loadAllMemberLocation(List<EquipLocationInfo> infos) {

    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. First press at t=10000: 0 < 8000, so the hint shows and
        // 10000 is stored. A press at 11500 gives 10000 < 9500, false, so the app exits; a press
        // at 12500 instead gives 10000 < 10500, so the hint shows again and the timer restarts.
        if (lastBackPressTime < System.currentTimeMillis() - 2000) {
            if (!flag) {
                toast = ToastUtil.makeText(this, "再次按返回键将退出本程序", 1000);
                lastBackPressTime = System.currentTimeMillis();
            }
        } else {
            if (!flag) {
                flag = true;
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                finish();
                // The exit broadcast goes out after finish() for any other component registered
                // for that action.
                sendBroadcast(new Intent("com.brabedor.znaerPub.recevier.exit"));
            }
        }
    }

    /**
     * TAG is the action string other screens broadcast to ask this screen to reload the device
     * list.
     */
    public class RequestRefreshMyEquipListsBro extends BroadcastReceiver {

        public static final String TAG = "RequestRefreshMyFriendListsBro.refresh";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the list, and if the bottom popup is showing, applies any new name or icon
            // passed as extras.
            if (intent != null && intent.getAction().equals(TAG)) {
                if (equipManagerPresenter == null)
                    equipManagerPresenter = new EquipManagerPresenter(HomeActivity.this, HomeActivity.this);
                // The id is re-read from preferences on each broadcast rather than taken from the
                // ownerId field.
                String ownerId = App.mSharedPreferences.getString("equipId", "");
                equipManagerPresenter.loadMyEquipLists(ownerId);
                String updateEquipName = intent.getStringExtra("updateEquipName");
                if (updateEquipName != null && bottom_popup != null && bottom_popup.isShowing())
                    equipName.setText(updateEquipName);
                String updateEquipIcon = intent.getStringExtra("updateEquipIcon");
                if (updateEquipIcon != null && bottom_popup != null && bottom_popup.isShowing()) {
                    // Unlike loadLastLocationInfo, the extra is passed to the loader as given,
                    // with no base address in front.
                    imageLoader.loadImage(updateEquipIcon, roundedImageView);
                }
            }

        }
    }

    /**
     * Only "network error" produces a visible effect, a toast; "permission check error" is
     * received and ignored.
     */
    private class SDKReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("permission check error")) {
            } else if (action.equals("network error")) {
                showShortToast(getString(R.string.network_disconnection));
            }

        }

    }
}
