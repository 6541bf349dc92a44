/*
 * Shows a list of rental entries, received as JSON, as markers on a map and lets the user open the
 * detail screen of the chosen one. Once the map has loaded, the start address is geocoded and the
 * camera centred on the first hit. Then every entry with coordinates gets a marker, the first
 * entry is highlighted, and its details fill the bottom panel. A marker tap redraws all markers
 * with the tapped one highlighted and refills the panel. The chosen entry travels as JSON in
 * choiceList, which the bottom panel's click parses to get the rental id.
 */
package com.torvovio.platform.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.torvovio.platform.R;
import com.torvovio.platform.bean.RentalBean;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.home.rentin.RentalDetailActivity;
import com.torvovio.platform.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 类说明:地图gps定位的展示
 */
public class MapActivity extends BaseActivity implements AMap.OnMapLoadedListener,View.OnClickListener,
 GeocodeSearch.OnGeocodeSearchListener, AMap.OnMarkerClickListener{

    /**
     * JSON of the currently chosen entry. It stays empty until the first geocode reply or marker
     * tap, and both setAllText and the bottom panel's click read it.
     */
    private String choiceList = "";
    private MapView mapView;
    private AMap aMap;
    private LinearLayout layleft, bottomlay;
    private TextView title, marktitle, markcompany, markaddress, markstate;
    GeocodeSearch geocoderSearch;
    private String address;
    /**
     * Null when the "data" extra is missing; every marker is drawn from this list.
     */
    private List<RentalBean> list;//租售列表

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_list);
        findView();
        // mapView must get onCreate after findView has assigned it and before initMap asks it for
        // the map.
        mapView.onCreate(savedInstanceState);
        // initData must run before initMap, because setUpMap registers a listener on the
        // GeocodeSearch that initData creates.
        initData();
        setListener();
        initMap();
    }

    private void findView(){
        layleft=(LinearLayout)findViewById(R.id.titlelay_left);
        title=(TextView)findViewById(R.id.title);
        marktitle=(TextView)findViewById(R.id.mark_title);
        markcompany=(TextView)findViewById(R.id.mark_company);
        markaddress=(TextView)findViewById(R.id.mark_address);
        markstate=(TextView)findViewById(R.id.mark_rentalstate);
        bottomlay=(LinearLayout)findViewById(R.id.bottom);
        mapView=(MapView)findViewById(R.id.Maps);
    }

    private void initData(){
        Gson gson = new Gson();
        // Parses the "data" extra into RentalBean objects; a missing extra leaves list null, which
        // the geocode callback checks before drawing.
        list = gson.fromJson(getIntent().getStringExtra("data"), new TypeToken<List<RentalBean>>() {
        }.getType());
        address = getIntent().getStringExtra("address");
        // Address priority is the "address" extra, then the first entry's address, then a fixed
        // place name, so onMapLoaded never geocodes an empty string.
        if (Utils.isEmpty(address)) {
            if (list != null && list.size() > 0 && !Utils.isEmpty(list.get(0).getAddress())) {
                address = list.get(0).getAddress();
            } else {
                address = "北京";
            }
        }
        title.setText("地图展示");
        geocoderSearch = new GeocodeSearch(this);

    }

    private void setListener(){
        layleft.setOnClickListener(this);
        bottomlay.setOnClickListener(this);
    }

    private void initMap(){
        if (aMap == null) {
            aMap = mapView.getMap();
            // Zoom 10 is only the opening view; a successful geocode reply moves the camera again
            // at the same zoom.
            aMap.animateCamera(CameraUpdateFactory.zoomTo(10));
            setUpMap();
        }
    }

    private void setUpMap(){
        // Map load starts the geocode, the geocode reply draws the markers, and marker taps redraw
        // them; all three callbacks land in this activity.
        aMap.setOnMapLoadedListener(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        aMap.setOnMarkerClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each activity lifecycle call forwarded to it; onResume, onPause,
        // onSaveInstanceState and onDestroy each pass theirs on.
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
        mapView.onDestroy();
    }

    @Override
    public void onMapLoaded() { //地图加载完成 执行的操作
        // Geocodes the chosen address with an empty city argument; the reply arrives in
        // onGeocodeSearched.
        GeocodeQuery query = new GeocodeQuery(address, "");
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) { //根据地址定位
        // An rCode of 0 counts as success. On any other code, or an empty hit list, the camera
        // keeps its opening view, but markers are still drawn below.
        if (rCode == 0) {
            List<GeocodeAddress> list = result.getGeocodeAddressList();
            if (list.size() > 0) {
                Double lat = list.get(0).getLatLonPoint().getLatitude();
                Double lng = list.get(0).getLatLonPoint().getLongitude();
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 10));
            }
        }
        // Here list is the rental field again, because the geocode list above is scoped to the if
        // block. Markers and panel text therefore appear even when geocoding fails.
        if (list != null && list.size() > 0) {
            // The first entry's id gives its marker the red icon, and its JSON becomes choiceList
            // for the panel and the detail click.
            addMarkersToMap(list.get(0).getRental_id()); //给地图添加标记
            Gson gson = new Gson();
            choiceList = gson.toJson(list.get(0));
            setAllText(choiceList);
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

    }

    /**
     * 往地图上添加mark
     */
    public void addMarkersToMap(String titleid) {
        // Each marker carries the rental id as title and the entry's full JSON as snippet, so
        // onMarkerClick can recover the entry from the marker alone.
        for (RentalBean pojo : list) {
            // Entries missing either coordinate get no marker but stay in the list.
            if (Utils.isEmpty(pojo.getLat()) || Utils.isEmpty(pojo.getLng())) {
                continue;
            }
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.title(pojo.getRental_id());
            markerOption.snippet(new Gson().toJson(pojo));
            markerOption.position(new LatLng(Double.parseDouble(pojo.getLat()), Double.parseDouble(pojo.getLng())));
            // Only the marker whose id equals titleid gets the red icon and all others the blue
            // one; a null or empty titleid leaves every marker blue.
            if (!Utils.isEmpty(titleid) && titleid.equals(pojo.getRental_id())) {
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_red));
            } else {
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_bule));
            }

            aMap.addMarker(markerOption);
        }
    }

    @Override
    public boolean onMarkerClick(Marker mark) { //点击mark事件
        // Redrawing clears every overlay and adds all markers again with the tapped id
        // highlighted, so nothing has to track the previous highlight. The snippet's JSON becomes
        // the new choiceList.
        String titleid = mark.getTitle();
        choiceList = mark.getSnippet();
        //清除所有Marker等覆盖物的状态
        aMap.clear();
        //给地图添加标记
        addMarkersToMap(titleid);
        // Shows the bottom panel, which setAllText then fills with the tapped entry.
        bottomlay.setVisibility(View.VISIBLE);
        setAllText(choiceList);
        // Returning true tells the map the tap has been handled here.
        return true;
    }

    private void setAllText(String str){ //设置界面组件的属性值
        // Empty JSON leaves the panel as it was.
        if (!Utils.isEmpty(str)) {
            RentalBean bean =new Gson().fromJson(str, RentalBean.class);
            marktitle.setText(bean.getTitle());
            markcompany.setText(bean.getMerchar());
            markaddress.setText(bean.getAddress());
            // When the merchant is "个人", the company line shows the merchant field; otherwise it
            // shows the company name, overwriting the value set above.
            if ("个人".equals(bean.getMerchar())) {
                markcompany.setText(bean.getMerchar());
            } else {
                markcompany.setText(bean.getCompany());
            }
            markstate.setText(bean.getRentalstate());
            // A state outside these four strings keeps whatever text colour the view already has.
            if ("待租".equals(bean.getRentalstate())) {
                markstate.setTextColor(getResources().getColor(R.color.lease));
            } else if ("施工中".equals(bean.getRentalstate())) {
                markstate.setTextColor(getResources().getColor(R.color.construction));
            } else if ("施工".equals(bean.getRentalstate())) {
                markstate.setTextColor(getResources().getColor(R.color.construction));
            } else if ("即将下线".equals(bean.getRentalstate())) {
                markstate.setTextColor(getResources().getColor(R.color.offline));
            }
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelay_left:
                // The title bar's left area closes the screen.
                finish();
                break;
            case R.id.bottom:
                // Parses choiceList and opens RentalDetailActivity with that entry's id in the
                // "rental_id" extra.
                if (!Utils.isEmpty(choiceList)||choiceList.contains("rental_id")) {
                    Intent intent = new Intent(this,RentalDetailActivity.class);
                    Gson gson = new Gson();
                    RentalBean bean = gson.fromJson(choiceList, RentalBean.class);
                    intent.putExtra("rental_id", bean.getRental_id());
                    startActivity(intent);
                }
                break;
        }
    }
}
