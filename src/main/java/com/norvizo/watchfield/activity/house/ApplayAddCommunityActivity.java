/*
 * Lets the user pick a community's location on an AMap 2D map and submit its name, address and
 * coordinates. When the map turns on its location layer, activate starts a one-shot location fix;
 * the fix moves the camera, sets currentPoint and starts a reverse-geocode that fills the address
 * field. Each camera move redraws a single marker at the map centre, and when the move ends
 * currentPoint is updated and the centre is reverse-geocoded again. Typing in the search box
 * fetches input tips for its dropdown, and choosing a tip or pressing done runs a POI search whose
 * first hit is marked on the map. Submit checks the fields and currentPoint, then sends a
 * BlockApplyVo through LookdoorApi, and CommunityHandler shows a thanks dialog or an error.
 */
package com.norvizo.watchfield.activity.house;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.confirm.BlockApplyVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.FilterableStringAdapter;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity implements the location, map and POI-search listener interfaces itself, so every
 * map and search callback comes back to this instance.
 */
public class ApplayAddCommunityActivity extends BaseActivity implements AMapLocationListener, LocationSource, AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener, PoiSearch.OnPoiSearchListener, View.OnClickListener, AMap.OnMapClickListener {
    private AutoCompleteTextView searchInput;

    private AMap aMap;
    private MapView mapView;

    private EditText communityNameInput;
    private EditText addressInput;

    private LocationSource.OnLocationChangedListener locationChangedListener;
    private AMapLocationClient locationClient;
    private GeocodeSearch geocodeSearch;

    /**
     * The coordinate that will be submitted, set only by a location fix and by the end of a camera
     * move; while it is null, submit is refused.
     */
    private LatLonPoint currentPoint;
    /**
     * Set from a chosen tip or from the done action; searchPoi queries it, and a successful POI
     * result copies it into the address field and the marker title.
     */
    private String searchKeyword;
    private Marker marker;

    /**
     * Kept so that onPoiSearched can ignore responses that do not belong to the latest query.
     */
    private PoiSearch.Query poiQuery;
    private PoiSearch poiSearch;
    private PoiResult poiResult;

    /**
     * Created lazily by getHandler and passed to LookdoorApi as the reply target for the submit
     * request.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131361822);
        // initViews must run first because it assigns mapView; calling mapView.onCreate before it
        // would dereference null.
        initViews();
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The location client is stopped and released here, so onDestroy relies on initViews
        // having created it in onCreate.
        locationClient.stopLocation();
        locationClient.onDestroy();
    }

    private void showLoadingDialog() {
        progressDialog = LoadingDialog.show(this, getString(R.string.loading), true, null);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationChangedListener = onLocationChangedListener;
        locationClient.startLocation();
        showLoadingDialog();
    }

    @Override
    public void deactivate() {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // The loading dialog is closed before the result is checked, so it goes away on success
        // and on error; a null location closes it without any message.
        dismissProgress();
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                double lat = amapLocation.getLatitude();
                double lon = amapLocation.getLongitude();
                // The fix goes to the map's location layer, then the camera animates to it at zoom
                // 14, tilt 0 and bearing 12.
                locationChangedListener.onLocationChanged(amapLocation);
                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lon), 14, 0, 12)));
                currentPoint = new LatLonPoint(lat, lon);
                // The reverse-geocode uses a 200 metre radius with AMAP coordinates; its answer
                // arrives in onRegeocodeSearched, which overwrites the address field.
                RegeocodeQuery query = new RegeocodeQuery(currentPoint, 200, GeocodeSearch.AMAP);
                geocodeSearch.getFromLocationAsyn(query);
            } else {
                ToastUtils.showShort(this, "很抱歉，守望领域无法获取到您当前的位置。");
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        dismissProgress();
        System.err.println(rCode + ":::" + result);
        // Only rCode 1000 is treated as success; every other code logs and shows the
        // drag-to-select hint.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {
                // A response whose query is not the current poiQuery is dropped with no message,
                // for example the first of two searches started in quick succession.
                if (result.getQuery().equals(poiQuery)) {
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();
                    List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();
                    if (!ListUtils.isEmpty(poiItems)) {
                        // Clearing removes every marker on the map, including the centre marker
                        // from camera moves. Only the first of up to 20 POIs is used.
                        aMap.clear();
                        addressInput.setText(searchKeyword);
                        LatLng latLng = new LatLng(poiItems.get(0).getLatLonPoint().getLatitude(), poiItems.get(0).getLatLonPoint().getLongitude());
                        marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(latLng).title(searchKeyword)
                                .icon(BitmapDescriptorFactory.fromResource(2131165825)).draggable(true));
                        // Bounds built from one point, with 10 padding, centre the camera on that
                        // POI.
                        LatLngBounds bounds = new LatLngBounds.Builder().include(latLng).build();
                        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
                        marker.showInfoWindow();
                    } else if (suggestionCities != null && suggestionCities.size() > 0) {
                        ToastUtils.showShort(this, "对不起，没有定位到您的地址，请拖动进行选择.");
                    } else {
                        ToastUtils.showShort(this, "对不起，没有定位到您的地址，请拖动进行选择.");
                    }
                }
            } else {
                ToastUtils.showShort(this, "对不起，没有定位到您的地址，请拖动进行选择.");
            }
        } else {
            System.err.println(rCode + ":rcode");
            ToastUtils.showShort(this, "对不起，没有定位到您的地址，请拖动进行选择.");
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * One handler per activity instance, created on first use.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new CommunityHandler(this);
        }
        return handler;
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();

        // 初始化定位
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(this);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        // 初始化地图
        mapView = (MapView) findViewCompat(R.id.map);
        aMap = mapView.getMap();
        // Registering the activity as the location source is what makes the map call activate.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
        aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        aMap.setOnMapClickListener(this);// 设置点击地图事件监听器
        aMap.setMyLocationEnabled(false);
        //设置缩放级别
        aMap.moveCamera(CameraUpdateFactory.zoomTo(300));
        //滑动地图
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                LatLng latitude = cameraPosition.target;
                aMap.clear();
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latitude);
                markerOptions.visible(true);
                markerOptions.draggable(true);
                markerOptions.icon(BitmapDescriptorFactory
                        .fromResource(2131165825));
                aMap.addMarker(markerOptions);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                LatLng latitude = cameraPosition.target;
                aMap.clear();
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(latitude);
                markerOption.visible(true);
                markerOption.draggable(true);
                markerOption.icon(BitmapDescriptorFactory.fromResource(2131165825));
                aMap.addMarker(markerOption);
                currentPoint = new LatLonPoint(latitude.latitude, latitude.longitude);
                RegeocodeQuery query = new RegeocodeQuery(currentPoint, 200,
                        GeocodeSearch.AMAP);
                geocodeSearch.getFromLocationAsyn(query);
            }
        });
        findViewCompat(R.id.submit_btn).setOnClickListener(this);
        addressInput = (EditText) findViewCompat(R.id.address_edit);
        // Both text fields get the same input filters from the shared TextInputFilter instance.
        addressInput.setFilters(TextInputFilter.getInstance().getFilters());
        communityNameInput = (EditText) findViewCompat(R.id.community_name_edit);
        communityNameInput.setFilters(TextInputFilter.getInstance().getFilters());
        //搜索范围
        searchInput = (AutoCompleteTextView) findViewCompat(R.id.search_edit);
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dropdown adapter is built from tip names, so each item is a String and the
                // cast holds.
                if (!TextUtils.isEmpty((String) parent.getItemAtPosition(position))) {
                    searchKeyword = (String) parent.getItemAtPosition(position);
                    searchPoi();
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change starts a new asynchronous tips request, with the trimmed text
                // and an empty city argument. A response that is not 1000 leaves the previous
                // suggestions in place.
                String newText = s.toString().trim();
                // 提示
                Inputtips inputTips = new Inputtips(ApplayAddCommunityActivity.this, new Inputtips.InputtipsListener() {
                    @Override
                    public void onGetInputtips(List<Tip> list, int rcode) {
                        if (rcode == 1000) {
                            List<String> listString = new ArrayList<String>();
                            // Each success builds a new adapter from the tip names and replaces
                            // the old one.
                            for (int i = 0; i < list.size(); i++) {
                                listString.add(list.get(i).getName());
                            }
                            FilterableStringAdapter aAdapter = new FilterableStringAdapter(
                                    getApplicationContext(), listString);
                            searchInput.setAdapter(aAdapter);
                            aAdapter.notifyDataSetChanged();
                        }
                    }
                });
                inputTips.setQuery(new InputtipsQuery(newText, ""));
                inputTips.requestInputtipsAsyn();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_DONE is consumed. The keyboard is hidden even when the box is
                // empty, but a search runs only for non-empty text; other actions return false so
                // the system handles them.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        hideSoftKeyboard();
                        if (!TextUtils.isEmpty(searchInput.getText())) {
                            searchKeyword = searchInput.getText().toString().trim();
                            searchPoi();
                        }
                        return true;
                }
                return false;
            }
        });
        // 地图搜索
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rcode) {
                // On success the formatted address replaces whatever is in the address field,
                // including manual edits or a POI keyword; a failed lookup leaves the field as it
                // was.
                if (rcode == 1000) {
                    String formatAddress = result.getRegeocodeAddress().getFormatAddress();
                    addressInput.setText(formatAddress);
                    Log.e("formatAddress", "formatAddress:" + formatAddress);
                    Log.e("formatAddress", "rCode:" + rcode);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ((TextView) findViewCompat(R.id.page_title_txt)).setText(2131558482);
        findViewCompat(R.id.close_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                this.finish();
                break;
            case R.id.submit_btn:
                // The checks run in order: name, then address text, then currentPoint. Missing
                // address text and a missing point give the same hint, so a filled address with no
                // fix or camera move yet is still rejected.
                if (communityNameInput.getText().length() > 0) {
                    if (addressInput.getText().length() > 0) {
                        if (currentPoint != null) {
                            BlockApplyVo vo = new BlockApplyVo();
                            vo.setAddress(addressInput.getText().toString());
                            vo.setBlockName(communityNameInput.getText().toString());
                            vo.setLatitudes(currentPoint.getLatitude());
                            vo.setLongitudes(currentPoint.getLongitude());
                            submitBlockApply(vo);
                        } else {
                            ToastUtils.showShort(this, "请在地图上选择或者通过搜索框搜索小区地址");
                        }
                    } else {
                        ToastUtils.showShort(this, "请在地图上选择或者通过搜索框搜索小区地址");
                    }
                } else {
                    ToastUtils.showShort(this, "请填写小区名称");
                }
                break;
            default:
                break;
        }
    }

    private void submitBlockApply(BlockApplyVo vo) {
        // The loading dialog stays up until CommunityHandler dismisses it on the reply. The
        // handler branches on msg.what 1 and -1, the same values passed here.
        showLoadingDialog();
        LookdoorApi.addBlockInfo(1, -1, vo, getHandler());
    }

    protected void showThanksDialog() {
        // Outside touches are disabled, so the dialog closes only through back (the cancel
        // listener) or the left button, and both finish the activity. The right button is hidden.
        loadingDialog = new MessageDialog(ApplayAddCommunityActivity.this, 2131624138,
                "", "感谢您的反馈\n我们会尽快处理");
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        loadingDialog.setLeftButton(0, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                loadingDialog.dismiss();
            }
        });
        loadingDialog.setRightButton(View.GONE, null, null);
    }

    protected void searchPoi() {
        // An empty keyword returns before any dialog is shown. Otherwise a new query and search
        // object replace the previous ones, so only the newest poiQuery's results are accepted.
        if (TextUtils.isEmpty(searchKeyword)) {
            return;
        }
        showLoadingDialog();
        poiQuery = new PoiSearch.Query(searchKeyword, "", "");
        poiQuery.setPageSize(20);
        poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both the manager and a focused view must exist, because the window token comes from the
        // current focus.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onMapClick(LatLng lon) {

    }

    /**
     * Static and holding only a weak reference, so pending messages do not keep a destroyed
     * activity alive. Messages that arrive after the activity is gone or finishing are ignored.
     */
    static class CommunityHandler extends Handler {

        private WeakReference<ApplayAddCommunityActivity> activityRef;

        public CommunityHandler(ApplayAddCommunityActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ApplayAddCommunityActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.dismissProgress();
            switch (msg.what) {
                case 1:
                    String code = msg.getData().get("code").toString();
                    String errorMsg = msg.getData().get("message").toString();
                    // Code "200" means the application was accepted and shows the thanks dialog;
                    // any other code goes to the shared error toast with the server message.
                    if (code.equals("200")) {
                        activity.showThanksDialog();
                    } else {
                        activity.showErrorToast(activity, code, errorMsg, true);
                    }
                    break;
                case -1:
                    activity.showErrorToast(activity, msg.getData().get("code").toString(), msg.getData().get("message").toString(), true);
                    break;
                default:
                    // Any other message type shows a generic string resource.
                    ToastUtils.showShort(activity, activity.getString(2131558912));
                    break;
            }
        }
    }

}
