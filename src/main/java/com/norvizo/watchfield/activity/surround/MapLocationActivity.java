/*
 * Shows shops near the user on a map and in a list, with a call count for each shop. Once the map
 * activates this class as its location source, a single battery-saving fix centres the camera and
 * starts a cloud-table search within 2000 m. If that search returns fewer than pageSize entries, a
 * POI keyword search in the same circle fills the rest. Both searches append to the shared
 * poiItems list, which then drives the markers, the adapter and a comma-joined id string sent to
 * LookdoorApi for call counts. Count replies reach handler by message code: 10 carries the whole
 * list and 20 carries one updated shop, and callCounts stores them by list position.
 */
package com.norvizo.watchfield.activity.surround;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.OnInfoWindowClickListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.cloud.CloudItemDetail;
import com.amap.api.services.cloud.CloudResult;
import com.amap.api.services.cloud.CloudSearch;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.norvizo.drarivik.client.vo.hjapp.PoiCallCountsVO;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.common.PoiItems;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示周边店铺的位置信息
 */
@SuppressLint("InflateParams")
public class MapLocationActivity extends BaseActivity implements AMapLocationListener, LocationSource, OnMarkerClickListener,
        OnInfoWindowClickListener, PoiSearch.OnPoiSearchListener, OnClickListener {
    private AMap aMap;
    private MapView mapView;
    private AMapLocationClient locationClient;
    /**
     * Supplied by the map in activate(); onLocationChanged forwards the fix to it so the
     * my-location layer moves.
     */
    private OnLocationChangedListener locationChangedListener;
    private PoiSearch poiSearch;
    /**
     * Holds the latest POI query; onPoiSearched compares each result against it and drops replies
     * to any other query.
     */
    private Query poiQuery;
    /**
     * Centre of both searches, set only when a fix succeeds.
     */
    private LatLonPoint locationPoint;
    private String title;// 店铺分类名称
    private TextView titleView;// 标题
    private LinearLayout emptyLayout;//获取不到数据显示的页面
    private ListView listView; //显示周边店铺的ListView
    private PoiAdapter poiAdapter; //适配器
    /** 重新呼叫的变量 */
    private boolean awaitingDialReturn = false;
    /**
     * Set together with awaitingDialReturn when a row's call area is tapped, and set back to null
     * in onRestart once the count update has been sent.
     */
    private Integer pendingDialPosition; // 正在拨打的条目位置

    /**
     * Type argument of the POI query; no code here changes it.
     */
    private String category = "";
    private int pageNum = 0; //分页参数
    /**
     * Shared result list: cloud entries come first, then POI results, both appended. The adapter,
     * the markers, the id strings and the count matching all index into it.
     */
    private List<PoiItems> poiItems = new ArrayList<PoiItems>();
    /**
     * Scratch value for the count being copied into callCounts in the handler.
     */
    private int callCount = 0; //拨打次数
    /**
     * Call counts stored by index to match poiItems; getView shows an entry only when one exists
     * at that position.
     */
    private List<Integer> callCounts = new ArrayList<Integer>();
    /**
     * Starts at 20 and is reduced by the number of cloud hits, so it ends up as the number of POI
     * results still wanted. For example, 7 cloud hits leave 13.
     */
    private int pageSize = 20; //分页参数

    /**
     * 获取数据列表适配器
     */
    private void setupListAdapter() {
        // Installs a fresh adapter over poiItems. This instance is not stored in poiAdapter; the
        // handler creates that one separately when counts arrive.
        PoiAdapter adapter = new PoiAdapter();
        listView.setAdapter(adapter);
    }


    /**
     * 适配器
     */
    class PoiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count reads poiItems directly, so appended items appear on the next
            // notifyDataSetChanged or adapter reset.
            return poiItems.size();
        }

        @Override
        public PoiItems getItem(int arg0) {
            return poiItems.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position doubles as the id; rows carry no stable id of their own.
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            PoiViewHolder viewHolder;
            // Child views are inflated and looked up only for a fresh row; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                viewHolder = new PoiViewHolder();
                convertView = LayoutInflater.from(MapLocationActivity.this).inflate(R.layout.listview_item_poi_record, null);
                viewHolder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_poi_name);
                viewHolder.phoneView = (TextView) convertView.findViewById(R.id.tv_pho);
                viewHolder.callIcon = (ImageView) convertView.findViewById(R.id.iv_poi_pho);
                viewHolder.callCountView = (TextView) convertView.findViewById(R.id.tv_pho_number);
                viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ll_location);
                viewHolder.callLayout = (LinearLayout) convertView.findViewById(R.id.ll_call_shop);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PoiViewHolder) convertView.getTag();
            }


            // The item is read on every bind, so the click listeners below capture this row's item
            // and position, not those of the row the view was recycled from.
            final PoiItems poiItem = getItem(position);

            //判断是否有联系电话
            if (!FormatUtil.isBlank(poiItem.getPhoneNum())) {
                viewHolder.callIcon.setVisibility(View.VISIBLE);
                viewHolder.callCountView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.callIcon.setVisibility(View.GONE);
                viewHolder.callCountView.setVisibility(View.GONE);
            }

            // Counts arrive asynchronously, so the text is set only once callCounts reaches this
            // position. The icon and count visibility above depend only on whether a phone number
            // exists.
            if (!ListUtils.isEmpty(callCounts) && callCounts.size() > position) {
                viewHolder.callCountView.setText("拨打" + callCounts.get(position) + "次");
            }

            //列表名称和描述信息
            viewHolder.titleView.setText(poiItem.getTitle());
            viewHolder.phoneView.setText(poiItem.getPhoneNum());
            viewHolder.addressView.setText(poiItem.getAddress());

            // 设置监听器
            viewHolder.itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen with request code 10; onActivityResult reloads all
                    // call counts when it returns RESULT_OK.
                    Intent intent = new Intent(MapLocationActivity.this, ShopLocationActivity.class);
                    intent.putExtra("poiItem", poiItem);
                    startActivityForResult(intent, 10);
                }
            });
            viewHolder.callLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FormatUtil.isBlank(poiItem.getPhoneNum())) {
                        // A phone field may hold several numbers separated by semicolons, and only
                        // the first is dialled: "A;B" dials A.
                        String[] phones = poiItem.getPhoneNum().split(";");
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phones[0]));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MapLocationActivity.this.startActivity(intent);
                        // ACTION_DIAL only opens the dialler, so the call is counted later, when
                        // onRestart finds these two fields set after the user returns.
                        awaitingDialReturn = true;
                        pendingDialPosition = position;
                    }
                }
            });

            return convertView;
        }

        class PoiViewHolder {
            ImageView callIcon;// 呼叫图标
            TextView phoneView;// 联系电话
            TextView callCountView;//拨打次数
            LinearLayout callLayout;
            TextView addressView;// 联系地址
            TextView titleView;// 店铺名称
            RelativeLayout itemLayout; //条目
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locationmap);
        // Read before initViews, because initListeners writes it into the title view and both
        // searches use it as their keyword.
        title = getIntent().getStringExtra("title");
        initViews();
        // 获取地图控件引用
        mapView = (MapView) findViewCompat(R.id.mapView_location);
        listView = (ListView) findViewCompat(R.id.lv_location);
        locationClient = new AMapLocationClient(this);
        //构造AMapLocationClientOption对象，对定位进行相应参数的设置
        AMapLocationClientOption clientOption = new AMapLocationClientOption();
        // 在定位结束后，在合适的生命周期调用onDestroy()方法
        // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
        // 在activity執行onCreate時執行mMapView.onCreate(savedInstanceState)，實現地圖生命週期管理
        mapView.onCreate(savedInstanceState);
        // Fixes come back to onLocationChanged. The client is started only from activate(), which
        // the map calls once the my-location layer is enabled below.
        locationClient.setLocationListener(this);
        clientOption.setLocationMode(AMapLocationMode.Battery_Saving);
        // One-shot mode: the client stops after the first result, so each startLocation leads to a
        // single search flow.
        clientOption.setOnceLocation(true);
        locationClient.setLocationOption(clientOption);

        // 初始化地图
        aMap = mapView.getMap();
        // 设置定位监听
        aMap.setLocationSource(this);
        // 显示定位层
        aMap.setMyLocationEnabled(true);
        //点击标记点
        aMap.setOnMarkerClickListener(this);
        // Tapping a marker falls through to the map's default handling because onMarkerClick
        // returns false; tapping its info window opens the shop detail.
        aMap.setOnInfoWindowClickListener(this);
        // 初始化缩放管理
        aMap.moveCamera(CameraUpdateFactory.zoomTo(300));
        emptyLayout = (LinearLayout) findViewCompat(R.id.ll_listview_empty_layout); //获取不到数据的页面
    }

    // 生命周期管理方法
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both the location client and the map view are released here, after the base class
        // teardown.
        locationClient.onDestroy();
        mapView.onDestroy();

    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Each marker carries the PoiItems object attached to it in the search callbacks, so the
        // info window can open that shop's detail.
        PoiItems poiItem = (PoiItems) marker.getObject();
        Intent intent = new Intent(this, ShopLocationActivity.class);
        intent.putExtra("poiItem", poiItem);
        intent.putExtra("title", title);
        // Started without a request code, so coming back from here does not refresh call counts,
        // unlike a tap on a list row.
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the user comes back from the dialler. Clearing the flag first means
        // each dial is reported once.
        if (awaitingDialReturn) {
            awaitingDialReturn = false;
            if (pendingDialPosition != null) {
                // Code 20 routes the reply to the update branch of handler. The stored position
                // indexes poiItems as it was when the row was tapped.
                LookdoorApi.updatePoiCallCount(20, -1, poiItems.get(pendingDialPosition).getPoiId(), handler);
                pendingDialPosition = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10: // 从详情返回
                    if(poiItems == null){
                        return;
                    }
                    // Rebuilds the comma-joined id list, so ids a, b and c give "a,b,c", and
                    // refetches every count with code 10 so the list shows current numbers after
                    // the detail screen closes.
                    String poiIds = "";
                    for (int i = 0; i < poiItems.size(); i++) {
                        if (i == poiItems.size() - 1) {
                            poiIds += poiItems.get(i).getPoiId();
                        } else {
                            poiIds += poiItems.get(i).getPoiId() + ",";
                        }
                    }
                    LookdoorApi.getPoiCallCounts(10, -1, poiIds, handler);
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                MapLocationActivity.this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // The loading dialog opened in activate() is closed whenever the screen leaves the
        // foreground.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the client in case the one-shot fix has not yet arrived.
        locationClient.stopLocation();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // initListeners runs from here, so the title and the back button are bound as part of
        // initViews.
        initListeners();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        titleView = (TextView) findViewCompat(R.id.tv_title);
        titleView.setText(title);
        findViewCompat(R.id.btn_back).setOnClickListener(this);
    }

    /**
     * To search Poi
     */
    protected void searchPois() {
        aMap.setOnMapClickListener(null);
        // Always asks for page 0. The POI results are appended after the cloud entries rather than
        // paged, and pageSize here is what the cloud search left unfilled.
        pageNum = 0;
        poiQuery = new Query(title, category, "");
        poiQuery.setPageSize(pageSize);// 设置每页最多返回多少条poiitem
        poiQuery.setPageNum(pageNum);// 设置查第一页
        // searchPois is reached only from the cloud callback, which runs after locationPoint is
        // set.
        if (locationPoint != null) {
            poiSearch = new PoiSearch(this, poiQuery);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.setBound(new SearchBound(locationPoint, 2000, true));
            // 设置搜索区域为以当前位置为圆心，其周围2000米范围
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    /**
     * 显示进度框
     */
    private void showLoadingDialog() {
        // Kept in progressDialog so that onPause, a failed fix and the search callbacks can
        // dismiss it.
        progressDialog = LoadingDialog.show(MapLocationActivity.this,
                getString(R.string.loading_tips), true, null);
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The map calls this when the my-location layer turns on. It keeps the map's listener for
        // forwarding fixes, starts the one-shot fix and shows the loading dialog until a callback
        // closes it.
        this.locationChangedListener = listener;
        locationClient.startLocation();
        showLoadingDialog();
    }

    /**
     * Nothing to release here; the client is stopped in onStop and destroyed in onDestroy.
     */
    @Override
    public void deactivate() {

    }


    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        if (aLocation != null) {
            // Error code 0 means a valid fix. Any other code shows a toast, closes the dialog and
            // logs the code and its info, and no search runs.
            if (aLocation.getErrorCode() == 0) {
                double geoLat = aLocation.getLatitude();
                double geoLng = aLocation.getLongitude();
                locationChangedListener.onLocationChanged(aLocation);
                // Moves the camera to the fix at zoom 14, tilt 0 and bearing 12.
                aMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(new CameraPosition(new LatLng(geoLat, geoLng), 14, 0, 12)));
                locationPoint = new LatLonPoint(geoLat, geoLng);
                // The cloud search runs first and falls through to searchPois when it finds
                // nothing or fewer than pageSize entries.
                searchNearbyCloud();
            } else {
                ToastUtils.showShort(this, "很抱歉，守望领域无法获取到您当前的位置。");
                dismissProgress();
                String errText = "location Error, ErrCode:" + aLocation.getErrorCode() + ", errInfo:" + aLocation.getErrorInfo();
                Log.e("AmapError", errText);
            }
        }
    }


    @Override
    public boolean onMarkerClick(Marker arg0) {

        // Returning false leaves the map's default marker behaviour in place.
        return false;
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rcode) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // 停止进度条
        dismissProgress();
        // 1000 is treated as success. 1802 and 1002 get their own toasts, and any other code is
        // shown raw.
        if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // A reply whose query differs from poiQuery is ignored without touching the list
                // or the views.
                if (result.getQuery().equals(poiQuery)) {// 是否是同一条
                    for (int i = 0; i < result.getPois().size(); i++) {
                        PoiItems poiItems1 = new PoiItems(result.getPois().get(i));
                        // Appended after any cloud entries already in poiItems.
                        poiItems.add(poiItems1);
                    }
                    if (!ListUtils.isEmpty(poiItems)) {
                        emptyLayout.setVisibility(View.GONE);
                        mapView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        String poiIds = "";
                        // Markers are drawn for every entry, including the cloud ones, because the
                        // cloud path hands over to this search without drawing any.
                        for (int i = 0; i < poiItems.size(); i++) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(new LatLng(poiItems.get(i).getLatLonPoint().getLatitude(), poiItems.get(i)
                                    .getLatLonPoint().getLongitude()));
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_learn_about_exsitence));
                            markerOptions.title(poiItems.get(i).getTitle()).snippet(poiItems.get(i).getBusinessArea());
                            aMap.addMarker(markerOptions).setObject(poiItems.get(i));

                            //根据返回的结果,如果是最后一家店，则后面不加逗号
                            if (i == poiItems.size() - 1) {
                                poiIds += poiItems.get(i).getPoiId();
                            } else {
                                poiIds += poiItems.get(i).getPoiId() + ",";
                            }
                        }
                        // Code 10 routes the reply to the list branch of handler, which fills
                        // callCounts by position.
                        LookdoorApi.getPoiCallCounts(10, -1, poiIds, handler);
                        setupListAdapter();
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        mapView.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                    }
                }
            } else {
                // A null result or a null query shows the empty page; only a reply with a
                // non-matching query is skipped without a view change.
                emptyLayout.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
        } else if (rcode == 1802) { // 网络异常
            ToastUtils.showShort(this, "网络不给力,请稍后重试!");

        } else if (rcode == 1002) { // key错误
            ToastUtils.showShort(this, "apikey错误");
        } else {
            ToastUtils.showShort(this, "其它问题" + rcode);
        }
    }

    /**
     * Built in a field initializer on the activity's thread, so its callbacks run on that looper
     * and can touch views directly.
     */
    private Handler handler = new Handler(new Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 10:// 获取拨打次数
                    // Each reply carries its status under "code" in the message data and its
                    // payload in obj; only "200" counts as success.
                    if (msg.getData().get("code").toString().equals("200")) {// 如果成功
                        List<PoiCallCountsVO> list = (List<PoiCallCountsVO>) msg.obj;
                        if (list != null && list.size() > 0) {

                            //清空集合，重新添加
                            callCounts.clear();
                            for (int i = 0; i < list.size(); i++) {
                                // Reply entry i is kept only when its id equals the id of poiItems
                                // at index i, which keeps callCounts in the same order as the
                                // list.
                                if (list.get(i).getPoiUid().equals(poiItems.get(i).getPoiId())) {
                                    callCount = list.get(i).getCallCounts();
                                    //添加数据
                                    callCounts.add(callCount);
                                }
                            }

                            // The first reply installs poiAdapter, which the update branch later
                            // notifies; later replies only refresh it.
                            if (poiAdapter != null) {
                                poiAdapter.notifyDataSetChanged();
                            } else {
                                poiAdapter = new PoiAdapter();
                                listView.setAdapter(poiAdapter);
                            }
                        }
                    }
                    break;

                case 20:// 更新拨打次数
                    if (msg.getData().get("code").toString().equals("200")) {// 如果成功
                        PoiCallCountsVO poiCallCountsVO = (PoiCallCountsVO) msg.obj;
                        for (int i = 0; i < poiItems.size(); i++) {
                            // Finds the row for the updated shop by id and overwrites that single
                            // count. A reply for a shop not in the list, or beyond the counts
                            // loaded so far, changes nothing.
                            if (poiItems.get(i).getPoiId().equals(poiCallCountsVO.getPoiUid())) {
                                if (callCounts == null || poiCallCountsVO == null || i >= callCounts.size()) {
                                    return true;
                                }
                                // Removing and then inserting at i replaces the count in place, so
                                // every other position keeps its index.
                                callCounts.remove(i);
                                callCounts.add(i, poiCallCountsVO.getCallCounts());
                                poiAdapter.notifyDataSetChanged();
                                return true;
                            }
                        }
                    }
                    break;
            }
            // Every message is reported as handled.
            return true;
        }
    });

    /**
     * 搜索周边信息
     */
    private void searchNearbyCloud() {
        // A new CloudSearch is built on each call; its listener below decides whether the POI
        // search must follow.
        CloudSearch cloudSearch = new CloudSearch(this);
        cloudSearch.setOnCloudSearchListener(new CloudSearch.OnCloudSearchListener() {
            @Override
            public void onCloudSearched(CloudResult result, int rCode) {
                if (rCode == 1000) {
                    // 获取数据成功
                    if (result.getClouds().size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        mapView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < result.getClouds().size(); i++) {
                            PoiItems poiItems1 = new PoiItems(result.getClouds().get(i));
                            poiItems.add(poiItems1);
                        }
                        // pageSize now holds how many slots the cloud entries left. With 20 hits
                        // it drops to 0 and the list is final here; with 7 it leaves 13 for
                        // searchPois.
                        pageSize -= result.getClouds().size();
                        if (pageSize > 0) {
                            searchPois();
                        } else {

                            // 去掉加载框
                            dismissProgress();
                            // Same marker drawing and id joining as in onPoiSearched, for the case
                            // where cloud entries alone filled the page.
                            if (poiItems != null && poiItems.size() > 0) {
                                String poiIds = "";
                                for (int i = 0; i < poiItems.size(); i++) {
                                    MarkerOptions markerOptions = new MarkerOptions();
                                    markerOptions.position(new LatLng(poiItems.get(i).getLatLonPoint().getLatitude(), poiItems.get(i).getLatLonPoint().getLongitude()));
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_learn_about_exsitence));
                                    markerOptions.title(poiItems.get(i).getTitle()).snippet(poiItems.get(i).getBusinessArea());
                                    aMap.addMarker(markerOptions).setObject(poiItems.get(i));
                                    //添加拨打数的数据拼接处理
                                    if (i == poiItems.size() - 1) {
                                        poiIds += poiItems.get(i).getPoiId();
                                    } else {
                                        poiIds += poiItems.get(i).getPoiId() + ",";
                                    }
                                }
                                //查询拨打次数
                                LookdoorApi.getPoiCallCounts(10, -1, poiIds, handler);
                                setupListAdapter();
                            }
                        }
                    } else {
                        // No cloud entries, so the POI search runs with pageSize unchanged.
                        searchPois();
                    }
                } else {
                    // Any code other than 1000 ends the flow with a toast, and no POI search is
                    // attempted.
                    dismissProgress();
                    ToastUtils.showShort(MapLocationActivity.this, "网络不给力，请稍后重试");
                }

            }

            @Override
            public void onCloudItemDetailSearched(CloudItemDetail cloudItemDetail, int rCode) {
            }
        });

        // 第一个参数表示表名，第二个参数表示检索关键字，第三个参数表示检索范围
        // 这个参数表示中心点为圆心，当前中心点周边2000m的数据
        CloudSearch.Query query = null;
        try {
            // The table id, the title keyword and a 2000 m circle around the fix define the query;
            // pageNum is still 0 here.
            query = new CloudSearch.Query("YOUR_AMAP_CLOUD_TABLE_ID", title, new CloudSearch.SearchBound(locationPoint, 2000));
            query.setPageSize(pageSize);
            query.setPageNum(pageNum);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        cloudSearch.searchCloudAsyn(query);
    }
}
