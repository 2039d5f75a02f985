/*
 * Shows a Baidu map on which an area can be drawn or an existing area viewed, and picks the mode
 * by whether the launching intent carries "pointString". In drawing mode each map tap adds a point
 * to points and redraws dots, a line and, from three points on, a filled polygon. The confirm
 * button then hands the points as one string to AddNewAreaInfoActivtiy. In viewing mode Globe
 * parses the string into a polygon, or, when a "type" extra is present, the string is read as a
 * circle radius around App.LAT/App.LON. Location fixes arrive through loadBdLocation and drive the
 * my-location dot, whose heading an accelerometer and magnetic-field listener keeps current.
 */
package com.brabedor.znaer.activity.equipinfo;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.brabedor.znaer.App;
import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.constant.Globe;
import com.brabedor.znaer.model.EquipLocationInfo;
import com.brabedor.znaer.model.FootMark;
import com.brabedor.znaer.presenter.BaiduLocationPresenter;
import com.brabedor.znaer.presenter.BaiduLocationView;
import com.brabedor.znaer.presenter.LocationPresenter;
import com.brabedor.znaer.presenter.LocationView;
import com.brabedor.znaerpub.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddNotifyAreaActivity extends MySwipeBackActivity implements BaiduLocationView,LocationView{
    @ViewInject(R.id.activity_title_name)
    private TextView titleView;
    @ViewInject(R.id.rightBtn)
    private TextView finishBtn;
    @ViewInject(R.id.getMyLoction)
    private ImageView locBtn;
    @ViewInject(R.id.showoverlayer_baidumap)
    private  MapView mMapView;
    @ViewInject(R.id.backBtn)
    private ImageView backBtn;
    @ViewInject(R.id.deleteBtn)
    private ImageView deleteBtn;
    private BaiduMap mBaiduMap;
    private boolean isFirstLoc = true;
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
    private MapStatus mapStatus = null;
    private MapStatusUpdate statusUpdate=null;
    private BitmapDescriptor locationBitmap=null;
    private BaiduLocationPresenter bdLocationPresenter=null;
    private LocationPresenter presenter=null;
    private String equipId=null;
    /**
     * Cleared when the location presenter reports that no location data was found, and set again
     * when a last location arrives in loadLastLocationInfo.
     */
    private Boolean hasLocation=true;
    /**
     * Points tapped in drawing mode, in tap order. The drawn line and polygon follow this order,
     * and the confirm button needs at least three of them.
     */
    private ArrayList<LatLng> points=new ArrayList<>();
    //Sensor Manager
    private float[] accelerometerValues = new float[3];
    /**
     * The latest readings of the two sensors. Both start as zeros, and each sensor event replaces
     * one of them before the rotation matrix is rebuilt from the pair.
     */
    private float[] magneticFieldValues = new float[3];
    private SensorManager sensorManager;
    private Sensor mSensor;
    private Sensor aSensor;
    /**
     * Heading in degrees given to the my-location dot. It holds 60 until the first sensor event
     * replaces it with the computed azimuth.
     */
    private float direction=60;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.add_notify_area_layout);
        x.view().inject(this);
        presenter=new LocationPresenter(this,this);
        equipId=getIntent().getStringExtra("equipId");
        final String pointString=getIntent().getStringExtra("pointString");
        // A non-null pointString means an existing area is being shown, so the confirm and delete
        // buttons are hidden and map taps no longer add points.
        if(pointString!=null){
            titleView.setText(getString(R.string.check_area));
            finishBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
        }else{
            titleView.setText(getString(R.string.add_area));
            finishBtn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.VISIBLE);
        }
        // initBaiduMap must run before the click listener is set, because it is what assigns
        // mBaiduMap.
        initBaiduMap();
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
            @Override
            public void onMapClick(LatLng latLng) {
                // Taps are ignored in viewing mode, and a point already in the list is skipped so
                // the same vertex is not added twice. Every accepted tap redraws the whole list on
                // top of the overlays already on the map.
                if(pointString==null&&latLng!=null&&!points.contains(latLng)){
                    points.add(latLng);
                    drawGeometryInmap(points);
                }
            }
        });
        if(pointString!=null){
            Log.e( "坐标串:",pointString );
            // With "type" present, pointString holds a single integer radius, so Integer.valueOf
            // throws NumberFormatException on any other text. For example, "500" draws a circle of
            // radius 500 around App.LAT/App.LON.
            if(getIntent().hasExtra("type")){
                LatLng latLng=new LatLng(App.LAT,App.LON);
                centerAtPosition(latLng);
                drawCircle(latLng,Integer.valueOf(pointString));
            }else{
                // Otherwise pointString is a coordinate list: the polygon is drawn and the map is
                // centred on its first vertex. A null or empty result draws nothing.
                List<LatLng> list=Globe.INSTANCE.convertLatLng(pointString);
                if(list!=null&&list.size()>0){
                    drawGeometryInmap(list);
                    centerAtPosition(list.get(0));
                }
            }
        }
        // Listening to both sensors lets onSensorChanged combine them into a heading. The listener
        // is unregistered in onDestroy.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        aSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(sensorEventListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
    /**
     * Zoom is set to 17 at once and only the centre change is animated, so the pan runs at the
     * final zoom.
     */
    private void centerAtPosition(LatLng model){
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(model);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
        mBaiduMap.animateMapStatus(update);
    }
    //画坐标点
    private void drawGeometryInmap(List<LatLng> list){
        if(list!=null&&list.size()>0){
            int size=list.size();
            for(int i=0;i<size;i++){
                drawPoint(list.get(i));
            }
            drawLine(list);
            drawPolygon(list);
        }
    }
    //画点
    private void drawPoint(LatLng latLng){
        if(latLng!=null){
            OverlayOptions ooDot = new DotOptions().center(latLng).radius(20)
                    .color(getResources().getColor(R.color.stoke_color));
            mBaiduMap.addOverlay(ooDot);
        }
    }
    //画线
    private void drawLine(List<LatLng> list){
        if(list!=null&&list.size()>1){
            OverlayOptions ooPolyline = new PolylineOptions().width(3)
                    .color(getResources().getColor(R.color.stoke_color)).points(list);
            mBaiduMap.addOverlay(ooPolyline);
        }
    }
    //画多边形
    private void drawPolygon(List<LatLng> list){
        if(list!=null&&list.size()>2){
            OverlayOptions ooPolygon = new PolygonOptions().points(list)
                    .stroke(new Stroke(3, getResources().getColor(R.color.stoke_color)))
                    .fillColor(getResources().getColor(R.color.gray_trans));
            // Earlier taps left their own dots, lines and polygon on the map. From the fourth
            // point on, the map is cleared and the dots, line and one polygon are redrawn, so only
            // the current shape stays visible. With exactly three points the new polygon is added
            // on top of the earlier overlays.
            if(list.size()>3){
                mBaiduMap.clear();
                int size=list.size();
                for(int i=0;i<size;i++){
                    drawPoint(list.get(i));
                }
                drawLine(list);
                OverlayOptions ooPolygon1 = new PolygonOptions().points(list)
                        .stroke(new Stroke(3, getResources().getColor(R.color.stoke_color)))
                        .fillColor(getResources().getColor(R.color.gray_trans));
                mBaiduMap.addOverlay(ooPolygon1);
            }else{
                mBaiduMap.addOverlay(ooPolygon);
            }
        }
    }
    //画圆形
    private void drawCircle(LatLng latLng,int size) {
        // A null centre, or a radius of zero or less, draws nothing.
        if(latLng!=null&&size>0){
            OverlayOptions ooCircle = new CircleOptions().fillColor(getResources().getColor(R.color.gray_trans))
                    .center(latLng).stroke(new Stroke(3, getResources().getColor(R.color.stoke_color)))
                    .radius(size);
            mBaiduMap.addOverlay(ooCircle);
        }
    }
    /**
     * Hides the built-in scale and zoom controls, enables all gestures, sets zoom 17 and creates
     * the location presenter. Location requests start here only in drawing mode.
     */
    private void initBaiduMap(){
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        //获取地图控制器
        mBaiduMap=mMapView.getMap();
        UiSettings settings= mBaiduMap.getUiSettings();
        settings.setOverlookingGesturesEnabled(true);
        settings.setAllGesturesEnabled(true);
        settings.setCompassEnabled(true);
        settings.setZoomGesturesEnabled(true);
        settings.setScrollGesturesEnabled(true);
        settings.setRotateGesturesEnabled(true);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
        mBaiduMap.setMyLocationEnabled(true);
        bdLocationPresenter = new BaiduLocationPresenter(this,this);
        final String pointString=getIntent().getStringExtra("pointString");
        if(pointString!=null){
            // The stored area keeps the centre: no fix pans the map away from it.
            isFirstLoc = false;
            if(getIntent().hasExtra("type")){
                LatLng latLng=new LatLng(App.LAT,App.LON);
                centerAtPosition(latLng);
            }else{
                List<LatLng> list=Globe.INSTANCE.convertLatLng(pointString);
                if(list!=null&&list.size()>0){
                    centerAtPosition(list.get(0));
                }
            }
        }else{
            // In drawing mode isFirstLoc stays true, so the first valid fix pans the map to the
            // device.
            bdLocationPresenter.startGetLocation();
        }
    }
    /**
     * Recentres on the stored area in viewing mode. In drawing mode it recentres on
     * App.LAT/App.LON at zoom 17.
     */
    private void requestLocClick(MyLocationConfiguration.LocationMode currentMode){
        final String pointString=getIntent().getStringExtra("pointString");
        if(pointString!=null){
            if(getIntent().hasExtra("type")){
                LatLng latLng=new LatLng(App.LAT,App.LON);
                centerAtPosition(latLng);
            }else{
                List<LatLng> list=Globe.INSTANCE.convertLatLng(pointString);
                if(list!=null&&list.size()>0){
                    centerAtPosition(list.get(0));
                }
            }
        }else{
            LatLng center = new LatLng(App.LAT, App.LON);
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(center,
                    17);
            mBaiduMap.animateMapStatus(update);
        }
    }
    @Event({R.id.rightBtn,R.id.getMyLoction,R.id.deleteBtn,R.id.backBtn})
    private void btnOnClick(View v){
        switch (v.getId()){
            case R.id.rightBtn:
                // Fewer than three points cannot form an area, so a toast asks for one and nothing
                // is sent.
                if(points.size()<3){
                    showShortToast("请设置一个区域范围");
                }else{
                    Intent intent=new Intent(this,AddNewAreaInfoActivtiy.class);
                    intent.putExtra("equipId",getIntent().getSerializableExtra("equipId"));
                    intent.putExtra("EquipInfo",getIntent().getSerializableExtra("EquipInfo"));
                    intent.putExtra("EnclosureType",getIntent().getIntExtra("EnclosureType",0));
                    // Globe packs the tapped points into one string for the next screen. This
                    // activity is finished, so going back does not return to the drawing.
                    intent.putExtra("pointString", Globe.INSTANCE.getPointString(points));
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
                }
                break;
            case R.id.getMyLoction:
                requestLocClick(mCurrentMode);
                break;
            case R.id.deleteBtn:
                cleanMap();
                break;
            default:
                onBackPressed();
                break;
        }
    }

    //清除地图上的需要
    private void cleanMap(){
        // Clearing the overlays and the point list together keeps the next tap from redrawing
        // removed vertices.
        mBaiduMap.clear();
        points.clear();
    }

    //画对象的最后位置
    private void drawEquipLastLocation(boolean isZoom){
        // Reads the location stored in Globe, which loadLastLocationInfo sets. When none is
        // stored, nothing is drawn.
        EquipLocationInfo model=Globe.INSTANCE.getEquipLocationInfo();
        if(model!=null){
            // The marker bitmap is made once, reused on later calls and recycled in onDestroy.
            if(locationBitmap==null)
                locationBitmap = BitmapDescriptorFactory.fromResource(R.drawable.position);
            LatLng center = new LatLng(model.getLat(), model.getLon());
            // When isZoom is true, the map zooms to 17 and pans to the point. The marker is added
            // either way, anchored at its bottom centre so the icon's tip marks the location.
            if(isZoom){
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(center);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
                mBaiduMap.animateMapStatus(update);
            }
            //构建Marker图标
            OverlayOptions option = new MarkerOptions()
                    .icon(locationBitmap)
                    .position(center).anchor(0.5f,1.0f);
            //在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each resource is null-checked before release. The map view is set to null so that a late
        // loadBdLocation call returns early.
        if(mMapView!=null){
            mMapView.onDestroy();
            mMapView=null;
        }
        if(sensorManager!=null){
            sensorManager.unregisterListener(sensorEventListener);
        }
        if(bdLocationPresenter!=null){
            bdLocationPresenter.destroyBdClient();
        }
        if(locationBitmap!=null){
            locationBitmap.recycle();
            locationBitmap=null;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Location updates restart each time the screen comes back to the foreground, and onStop
        // stops them again.
        bdLocationPresenter.startGetLocation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        bdLocationPresenter.stopGetLocation();

    }

    @Override
    public void loadBdLocation(BDLocation location) {
        // A missing fix, a destroyed map view or a coordinate equal to Double.MIN_VALUE is dropped
        // without touching the map.
        if (location == null || mMapView == null||location.getLatitude() == Double.MIN_VALUE
                ||location.getLongitude()==Double.MIN_VALUE){
            return;
        }
        // The accuracy radius, the sensor heading and the position together place and orient the
        // my-location dot.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(direction).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);
        // Only the first valid fix pans the map, and only while drawing. Later fixes just move the
        // location dot, so they do not undo the user's panning.
        if (isFirstLoc) {
            isFirstLoc = false;
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
        }
    }

    @Override
    public void showToast(String txt) {
        showShortToast(txt);
        // A no-location message from the presenter also clears hasLocation.
        if(txt.equals("没有获取到位置数据")){
            hasLocation=false;
        }
    }

    @Override
    public void netWorkError() {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void dismissProgress() {

    }

    @Override
    public void loadLastLocationInfo(EquipLocationInfo model) {
        // A stored last location sets hasLocation and recentres the map through requestLocClick. A
        // null model shows a not-found toast instead.
        if(model!=null&&!model.equals("")){
            Globe.INSTANCE.setEquipLocationInfo(model);
            hasLocation=true;
            requestLocClick(null);
        }else{
            showShortToast("没找到TA");
        }
    }

    @Override
    public void loadOneDayLocationInfo(List<FootMark> list, String day) {

    }

    @Override
    public void loadAllMemberLocation(List<EquipLocationInfo> list) {

    }
    //Sensor Listener
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Each event refreshes only the array for its own sensor type. The rotation matrix is
            // then rebuilt from the newest pair of readings.
            if(sensorEvent.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){
                magneticFieldValues=sensorEvent.values;
            }
            if(sensorEvent.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
                accelerometerValues=sensorEvent.values;
            }
            float[] values = new float[3];
            float[] R = new float[9];
            // getRotationMatrix fills R from the gravity and geomagnetic vectors, and
            // getOrientation puts the azimuth in radians into values[0]. After conversion an
            // azimuth of pi/2 becomes 90 degrees, and results fall between -180 and 180.
            SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
            SensorManager.getOrientation(R,values);
            values[0] = (float)Math.toDegrees(values[0]);
            direction=values[0];
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };
}
