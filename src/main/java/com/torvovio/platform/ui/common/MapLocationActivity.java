/*
 * Lets the user pick a point by panning a map, then returns its coordinates, province and city to
 * the caller. The start view comes from the "address" extra, geocoded once the map has loaded, or,
 * without one, from a device location request. Both paths end in onLocationChanged(AMapLocation),
 * which moves the camera. Each finished pan records the map centre and reverse-geocodes it to fill
 * province and city. The confirm button sends these back with RESPONSECODE, or closes without a
 * result when no point has been recorded.
 */
package com.torvovio.platform.ui.common;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.torvovio.platform.R;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.Utils;

import java.util.List;

/**
 * 类说明:高德地图手动定位
 */
public class MapLocationActivity extends BaseActivity implements AMap.OnMapLoadedListener,AMap.OnCameraChangeListener,
        AMapLocationListener, View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener{

    /**
     * Result code set when a picked point is returned.
     */
    public static final int RESPONSECODE =10;
    private MapView mapView;
    private AMap aMap;
    private LocationManagerProxy aMapManager;
    private LinearLayout layleft,layright;
    private TextView title,title_right;
    private String address;//没点图标标记地址
    private GeocodeSearch geocoderSearch;
    /**
     * Map centre from the last finished pan; a 0 in either one means nothing has been picked, and
     * the confirm button then returns no result.
     */
    private Double latitude=0d,longitude=0d;
    private boolean locationFinishFlag=false;//标记是否拉动地图了
    /**
     * Filled by the reverse geocode. They stay null until its first successful reply, and can
     * trail the coordinates because that reply is asynchronous.
     */
    private String province,city;//地址的省级、市级

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location);
        mapView = (MapView) findViewById(R.id.Maps);
        // mapView must get onCreate before initMap asks it for the map.
        mapView.onCreate(savedInstanceState);
        findViewById();
        initData();
        initMap();
    }

    //查找组件
    private void findViewById(){
        layleft=(LinearLayout)findViewById(R.id.titlelay_left);
        title=(TextView)findViewById(R.id.title);
        layright=(LinearLayout)findViewById(R.id.titlelay_right);
        title_right=(TextView)findViewById(R.id.title_right);
    }

    public void initData() {
        address = getIntent().getStringExtra("address");
        if (Utils.isEmpty(address)) {
            // Device location is requested only when no address was given; onDestroy releases the
            // proxy only when it exists.
            aMapManager = LocationManagerProxy.getInstance(this);
            aMapManager.requestLocationData("lbs", -1, 1000, this);
        }
        title.setText("定位");
        title_right.setText("确定");
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        /**
         * 设置地图缩放级别
         */
        aMap.animateCamera(CameraUpdateFactory.zoomTo(10));
        // The GeocodeSearch is created before initMapListener registers this activity as its
        // listener.
        geocoderSearch = new GeocodeSearch(this);
        initMapListener();
    }

    //初始化监听事件
    private void  initMapListener(){
        aMap.setOnMapLoadedListener(this); //地图加载完触发事件
        aMap.setOnCameraChangeListener(this); //地图移动监听事件
        geocoderSearch.setOnGeocodeSearchListener(this); //地址和经纬度转换监听事件
        // The title bar's left area cancels and the right area confirms; both are handled in
        // onClick.
        layleft.setOnClickListener(this);
        layright.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (aMapManager != null) {
            aMapManager.removeUpdates(this);
            aMapManager.destroy();
        }
        aMapManager = null;
        mapView.onDestroy();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) { //地图移动中
        // Called repeatedly during a pan and only logs; the real work waits for
        // onCameraChangeFinish.
        System.out.println("onCameraChange");
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) { //地图移动完成
        // The new centre is recorded before the query, so confirming uses the panned point even if
        // the reverse geocode has not answered yet.
        latitude=cameraPosition.target.latitude;
        longitude=cameraPosition.target.longitude;
       //根据经纬度转换地址
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200,//范围
                "autonavi");
        // Reverse geocode within a 200 metre radius of the centre; the reply sets province and
        // city in onRegeocodeSearched.
        geocoderSearch.getFromLocationAsyn(query);
        locationFinishFlag=true;
    }

    @Override
    public void onMapLoaded() { //地图加载完成 执行的操作
        // With an address, the geocode reply centres the map through onLocationChanged; without
        // one, the device location request does.
        if(!Utils.isEmpty(address)) {
            GeocodeQuery query = new GeocodeQuery(address, "");
            geocoderSearch.getFromLocationNameAsyn(query);

            AMapLocation aMapLocation=new AMapLocation(address);
            onLocationChanged(aMapLocation);
        }
    }

    /**
     * Empty; this screen handles positions only in the AMapLocation overload.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Every location source ends here: centre on the point at zoom 10, unless it has no point
        // (a failed fix, or the address before geocoding).
        if (location.getLatitude() == 0d && location.getLongitude() == 0d) {
            return;
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10));
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) { //根据地址定位
        // A success code with at least one hit wraps the first hit's coordinates in an
        // AMapLocation, so the address path shares the camera move with device fixes. Otherwise
        // the camera keeps its opening view.
        if (rCode == 0) {
            List<GeocodeAddress> list = result.getGeocodeAddressList();
            if (list.size() > 0) {
                Double lat = list.get(0).getLatLonPoint().getLatitude();
                Double lng = list.get(0).getLatLonPoint().getLongitude();

                AMapLocation aMapLocation=new AMapLocation(address);
                aMapLocation.setLatitude(lat);
                aMapLocation.setLongitude(lng);
                onLocationChanged(aMapLocation);
            }
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) { //根据经纬度反向查询地址
        // A failed or empty reply leaves the previous province and city in place.
        if (rCode == 0 && result != null && result.getRegeocodeAddress() != null) {
            province=result.getRegeocodeAddress().getProvince();
            city=result.getRegeocodeAddress().getCity();
        }
    }


    /**
     * 方法必须重写
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlelay_left:
                finish();
                break;
            case R.id.titlelay_right:
                // Both coordinates must be nonzero. For example, a pan ending at latitude 39.9,
                // longitude 116.4 returns the extras "39.9" and "116.4" as strings, plus province
                // and city, which may still be null.
                if (latitude!=0d&&longitude!=0d){
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("lat", "" + latitude);
                    returnIntent.putExtra("lng",""+longitude);
                    returnIntent.putExtra("province",province);
                    returnIntent.putExtra("city",city);
                    setResult(RESPONSECODE, returnIntent);
                    finish();
                }else{
                    // With no recorded point, the screen shows a toast and closes without setting
                    // a result.
                    showToast("定位失败");
                    finish();
                }
                break;
        }
    }
}
