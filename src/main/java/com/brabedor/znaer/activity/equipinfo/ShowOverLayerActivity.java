/*
 * Draws on a Baidu map the footprint points passed in the launching intent, and highlights one
 * chosen point with a red numbered marker and a popup giving its address and how it was located.
 * It also overlays the device's own position with a compass heading. onCreate injects the views,
 * sets up the map and the orientation sensors, then reverses the intent's list and attaches a
 * FootMarkFragment. The fragment's previous and next callbacks clear the map and redraw it through
 * baiduMapViewAnimateStatus and positionChange. The fields position, infoWindow, checkOne,
 * isFirstLoc and flag are shared between the drawing code, the marker listeners and
 * loadBdLocation, and they decide which camera move happens.
 */
package com.brabedor.znaer.activity.equipinfo;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.fragment.FootMarkFragment;
import com.brabedor.znaer.model.EquipLocationInfo;
import com.brabedor.znaer.model.FootMark;
import com.brabedor.znaer.presenter.BaiduLocationPresenter;
import com.brabedor.znaer.presenter.BaiduLocationView;
import com.brabedor.znaer.presenter.LocationPresenter;
import com.brabedor.znaer.presenter.LocationView;
import com.brabedor.znaer.utils.ImageLoaderOperate;
import com.brabedor.znaer.widget.CustomProgressDialog;
import com.brabedor.znaerpub.R;
import com.umeng.socialize.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
    查看轨迹地图
 */
public class ShowOverLayerActivity extends MySwipeBackActivity implements
        FootMarkFragment.FootBrowerClickListener, LocationView, BaiduLocationView {

    /**
     * Filled by x.view().inject in onCreate and set to null in onDestroy; loadBdLocation, onResume
     * and onPause check for null before using it.
     */
    @ViewInject(R.id.showoverlayer_baidumap)
    private MapView mMapView;

    @ViewInject(R.id.getMyLoction)
    private ImageView locBtn;

    @ViewInject(R.id.activity_title_name)
    private TextView titleView;

    @ViewInject(R.id.backBtn)
    private TextView backBtn;

    private BaiduMap mBaiduMap;

    @ViewInject(R.id.normal_title)
    private View norTitleView;

    /**
     * While true, the first valid location fix centres the camera on the device; it is cleared
     * when a footprint is chosen in the intent or any footprint is drawn.
     */
    private boolean isFirstLoc = true; // 是否首次定位

    private LayoutInflater inflater;

    private boolean isRequest = false;

    private BaiduLocationPresenter bdLocationPresenter = null;

    /**
     * Popup for the currently highlighted footprint; a tap on empty map hides it, and a tap on the
     * highlighted marker shows it again.
     */
    private InfoWindow infoWindow; // 覆盖物详细信息

    private MapStatus mapStatus = null;

    private MapStatusUpdate mapStatusUpdate = null;

    // 地图定位模式
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

    /**
     * Holds the intent's list in reverse order, so index 0 here is the last entry the caller sent.
     */
    private ArrayList<FootMark> footMarks = new ArrayList<FootMark>(); // 足迹点信息

    /**
     * Set whenever the intent carries a "foot_position" extra, even one equal to 0; then only the
     * chosen point is drawn and the fit-to-all-points camera move is skipped.
     */
    private boolean checkOne = false; // 是否指定了要显示的足迹点

    private ImageLoaderOperate imageLoader = null;

    private LocationPresenter presenter = null;

    private float[] accelerometerValues = new float[3];// 存放加速数据

    private float[] magneticFieldValues = new float[3];// 存放磁场数据

    /**
     * Azimuth in degrees from getOrientation, roughly -180 to 180; it stays at 60 until the first
     * sensor event arrives, and loadBdLocation passes it as the heading of the location marker.
     */
    private float direction = 60;// 拿到经传感器获取的经计算之后的方向

    private BitmapDescriptor locationBitmap = null;

    private SensorManager sm ;// 用于获取传感器管理器

    private Sensor aSensor;//加速传感器

    private Sensor mSensor;//地磁传感器

    private BitmapUtils bitmapUtils = null;

    private CustomProgressDialog mProgressDialog = null;

    /**
     * Makes the bounds fitting in loadBdLocation run at most once per activity.
     */
    private Boolean flag = true;

    /**
     * Index into footMarks of the highlighted point, written only by positionChange and compared
     * against in the marker click listener.
     */
    private int position;//要显示数据的地点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_overlayer_layout);
        // Must come after setContentView and before any injected view such as titleView is used,
        // or those fields are still null.
        x.view().inject(this);
        titleView.setText(getString(R.string.scan_to_map));
        backBtn.setText(getString(R.string.footwork));
        inflater = LayoutInflater.from(this);
        // Creates bdLocationPresenter, which onStart calls without a null check, so this must run
        // during onCreate.
        initBaiduMap();
        //获取加速传感器对象
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        aSensor=sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        //获取地磁传感器对象
        mSensor=sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        //注册传感器
        sm.registerListener(sensorEventListener,aSensor,SensorManager.SENSOR_DELAY_NORMAL);
        sm.registerListener(sensorEventListener,mSensor,SensorManager.SENSOR_DELAY_NORMAL);
        // Runs last, after the map exists, because it reads the intent and draws overlays straight
        // away.
        addFragmentAttach();
    }

    private SensorEventListener sensorEventListener=new SensorEventListener(){
        @Override
        public void onSensorChanged(SensorEvent event) {
            if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){
                magneticFieldValues=event.values;//存放地磁数据
            }
            if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
                accelerometerValues=event.values;//存放加速数据
            }
            // Any event from either sensor recomputes the heading from the latest stored readings
            // of both; until both sensors have reported, one of the arrays is still the initial
            // zero vector.
            float[] values=new float[3];
            float r[]=new float[9];
            SensorManager.getRotationMatrix(r, null, accelerometerValues, magneticFieldValues);
            SensorManager.getOrientation(r,values);
            // getOrientation gives the azimuth in radians, for example π/2 becomes 90 degrees.
            values[0]=(float)Math.toDegrees(values[0]);
            direction = values[0];
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * 向界面中动态添加足迹信息fragment
     */
    private void addFragmentAttach() {
        // This local shadows the field and defaults to 0 when the extra is absent; the field is
        // only set later, inside positionChange.
        int position = getIntent().getIntExtra("foot_position", 0);
        ArrayList<FootMark> lists = (ArrayList<FootMark>) getIntent().getSerializableExtra("footMarks");
        if(lists != null && lists.size() > 0){
            int size = lists.size();
            // Reverse copy, so an intent list [A, B, C] becomes [C, B, A] here.
            for (int i = size - 1; i > -1; i--) {
                FootMark model = lists.get(i);
                footMarks.add(model);
            }
        }

        checkOne = getIntent().hasExtra("foot_position");

        if(checkOne){
            isFirstLoc = false;
        }
        if (footMarks != null && footMarks.size() > 0) {
            FootMarkFragment fragment = new FootMarkFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("footMarks", footMarks);
            // An intent index p maps to size-1-p in the reversed list; for example, with 5 points
            // intent index 1 becomes 3. The first two branches are the end cases of the same
            // formula: 0 becomes size-1 and size-1 becomes 0.
            if(position == 0){//最后一点
                bundle.putInt("foot_position", footMarks.size() - 1);
                position = footMarks.size() - 1;
            } else if(position == footMarks.size() - 1) { //开始点
                bundle.putInt("foot_position", 0);
                position = 0;
            } else {
                bundle.putInt("foot_position", footMarks.size() - 1 - position);
                position = footMarks.size() - 1 - position;
            }

            fragment.setArguments(bundle);
            // The fragment is given the already reversed list and index, so its previous and next
            // callbacks report indexes into footMarks.
            getSupportFragmentManager().beginTransaction().add(R.id.footMark_info_fragment_content, fragment, FootMarkFragment.TAG).commit();
            fragment.setFootBrowerClickListener(this);
        }
        // Runs even when no footprints arrived; in that case baiduMapViewAnimateStatus draws
        // nothing.
        baiduMapViewAnimateStatus(position);
    }

    /*
        根据要显示的文字返回一个Bitmap图片
     */
    private BitmapDescriptor getBitmapDescriptorFromView(int position, int color) {
        // Inflates the small marker layout and renders it to a bitmap; the label is index plus
        // one, so index 0 shows "1".
        View footView = LayoutInflater.from(this).inflate(R.layout.overlay_foot_point, null);
        TextView overlayTxt = (TextView) footView.findViewById(R.id.overlay_id);
        overlayTxt.setText("" + (position + 1));
        overlayTxt.setTextColor(getResources().getColor(color));
        return BitmapDescriptorFactory.fromView(footView);
    }

    private void initBaiduMap() {
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(true);
        mBaiduMap.getUiSettings().setAllGesturesEnabled(true);
        mBaiduMap.getUiSettings().setCompassEnabled(true);
        mBaiduMap.getUiSettings().setZoomGesturesEnabled(true); //设置是否支持缩放
        mBaiduMap.getUiSettings().setScrollGesturesEnabled(true); //设置是否支持拖拽
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(true); //设置是否支持旋转
        // Starting zoom, kept until a footprint, a location fix or the bounds update moves the
        // camera.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
        mBaiduMap.setMyLocationEnabled(true);
        bdLocationPresenter = new BaiduLocationPresenter(this, this);
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
               // A tap on the map outside markers hides the popup but keeps infoWindow, so the
               // highlighted marker can show it again.
               if (infoWindow != null) {
                    mBaiduMap.hideInfoWindow();
               }
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle extras = marker.getExtraInfo();
                if (extras != null) {
                    int position = extras.getInt("position");
                    // The white markers drawn for all points carry no extras, so only the red
                    // marker made in positionChange gets this far, and only the one matching the
                    // current index reopens the popup.
                    if(position == ShowOverLayerActivity.this.position) {
                        if (ShowOverLayerActivity.this.infoWindow != null) {
                            mBaiduMap.showInfoWindow(infoWindow);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Asks the location presenter to start locating again.
     */
    private void requestLocClick(MyLocationConfiguration.LocationMode currentMode) {
        if (bdLocationPresenter != null) {
            bdLocationPresenter.startGetLocation();
        }
    }
    @Event({R.id.backBtn, R.id.getMyLoction})
    private void btnOnClick(View v){
        switch (v.getId()){
            case R.id.backBtn:
                this.onBackPressed();
                break;
            case R.id.getMyLoction:
                requestLocClick(mCurrentMode);
                break;
            // Any other view id is handled like the back button.
            default:
                this.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location requests run only while the activity is visible and stop again in onStop.
        bdLocationPresenter.startGetLocation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        bdLocationPresenter.stopGetLocation();
    }

    @Override
    protected void onDestroy() {
        // Releases the dialog, the map view, the sensor listener, the location client and the
        // location bitmap; mMapView is set to null so that later callbacks skip it.
        super.onDestroy();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if(mMapView != null){
            mMapView.onDestroy();
            mMapView = null;
        }
        if (sm != null) {
            sm.unregisterListener(sensorEventListener);
        }
        if (bdLocationPresenter != null) {
            bdLocationPresenter.destroyBdClient();
        }

        if ( locationBitmap != null) {
            locationBitmap.recycle();
            locationBitmap = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the map view, guarded because onDestroy clears the field.
        if (mMapView != null)
            mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null)
            mMapView.onPause();
    }

    /*
        向前移动
     */
    @Override
    public void lastPosition(int position) {
        // clear removes every overlay, including the old red marker and, when checkOne is false,
        // the white markers, which the next call draws again.
        mBaiduMap.clear();
        baiduMapViewAnimateStatus(position);

    }

    /*
        向后移动
     */
    @Override
    public void nextPosition(int position) {
        mBaiduMap.clear();
        baiduMapViewAnimateStatus(position);
    }

    private void positionChange(int position) {
        // An index outside the list does nothing, which leaves the map cleared after a previous or
        // next step.
        if (position >= 0 && position < footMarks.size()) {
            FootMark model = footMarks.get(position);
            LatLng ll = new LatLng(model.getLat(), model.getLon());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(ll);
            View popupView = LayoutInflater.from(this).inflate(R.layout.foot_mark_1, null);
            TextView address = (TextView) popupView.findViewById(R.id.foot_address);
            TextView type = (TextView) popupView.findViewById(R.id.foot_type);
            address.setText(model.getAddress());//地址名称
            //判断定位方式类型
            if(model.getDataType() != null){
                // Maps the point's data type code to a label; "c" and "w" share the mixed label,
                // and any other code leaves the layout's default text.
                if(model.getDataType().equals("c") || model.getDataType().equals("w")){
                    type.setText("（混合定位）");
                } else if(model.getDataType().equals("g")) {
                    type.setText("（GPS定位）");
                } else if(model.getDataType().equals("b")){
                    type.setText("（手机定位）");
                }
            }


            // The negative y offset of 108 pixels places the popup above the marker point instead
            // of over it.
            infoWindow = new InfoWindow(popupView , ll, -108);
            mBaiduMap.showInfoWindow(infoWindow);
            // The highlighted point is drawn as a red numbered marker over the same point's white
            // marker.
            markerOptions.icon(getBitmapDescriptorFromView(position, R.color.red));
            Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
            this.position = position;
            Bundle extras = new Bundle();
            extras.putInt("position", position);
            // The index stored in the extras is what the marker click listener reads back.
            marker.setExtraInfo(extras);
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ll);
            // Centres the camera on the chosen point with an animation.
            mBaiduMap.animateMapStatus(update);
        }
    }

    /*
        设置地图显示状态
     */
    private void baiduMapViewAnimateStatus(int position) {
        if(footMarks != null && footMarks.size() > 0){
            // Once footprints are drawn, the first location fix no longer recentres on the device.
            isFirstLoc = false;
            if (!checkOne) {
                int size = footMarks.size();
                // With no point chosen in the intent, every footprint gets a white numbered
                // marker, for example "1" to "5" for five points.
                for (int i = 0; i < size; i++) {
                    LatLng ll = new LatLng(footMarks.get(i).getLat(), footMarks.get(i).getLon());
                    MarkerOptions markerOptions = new MarkerOptions();
                    BitmapDescriptor icon = getBitmapDescriptorFromView(i, com.brabedor.imobile.R.color.white);
                    markerOptions.position(ll);
                    markerOptions.icon(icon);
                    mBaiduMap.addOverlay(markerOptions);
                }
            }
            positionChange(position);
        }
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
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(this);
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.setMessage(getString(R.string.downloaddata));
        mProgressDialog.show();
    }

    @Override
    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void loadLastLocationInfo(EquipLocationInfo loc) {

    }

    @Override
    public void loadOneDayLocationInfo(List<FootMark> footMarks, String dataString) {

    }

    @Override
    public void loadAllMemberLocation(List<EquipLocationInfo> locList) {

    }

    @Override
    public void loadBdLocation(BDLocation location) {

        // Fixes with Double.MIN_VALUE in latitude or longitude are dropped, as are calls that
        // arrive after the map view was destroyed.
        if (location == null || mMapView == null || location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE){
            return;
        }
        // Combines the fix's accuracy radius with the latest sensor heading, so the location arrow
        // turns as the phone turns.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(direction)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();


        mBaiduMap.setMyLocationData(locData);

        if(flag && !checkOne && footMarks.size() > 0){
            // Each bound starts at the opposite extreme so the first point overwrites it; points
            // (30,120) and (31,121) give a north-west corner of (31,120) and a south-east corner
            // of (30,121).
            double nwLat = -90, nwLng = 180, seLat = 90, seLng = -180;
            for(FootMark mark : footMarks) {  //确定路径框选点
                nwLat = Math.max(nwLat, mark.getLat());
                nwLng = Math.min(nwLng, mark.getLon());
                seLat = Math.min(seLat, mark.getLat());
                seLng = Math.max(seLng, mark.getLon());
            }
            MapStatusUpdate boundsUpdate = MapStatusUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(new LatLng(seLat, seLng)).include(new LatLng(nwLat, nwLng)).build());
            // The bounds are first set at once and then animated, so the camera frames every
            // footprint after the first fix.
            mBaiduMap.setMapStatus(boundsUpdate);
            mBaiduMap.animateMapStatus(boundsUpdate);
            flag = false;
        }
        // This is reached only when no footprint was drawn and no point was chosen in the intent;
        // it centres on the device once.
        if (isFirstLoc) {
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(update);
            isFirstLoc = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only hands the result to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
