/*
 * Shows one place passed in the "poiItem" extra: its name, address, phone, how often it was
 * called, its saved state and a marker on the map. onCreate reads the item, and initViews fills
 * the text and asks whether it is saved (case 500). onCreate then sets up a single low-power
 * location fix. When the map activates this location source, activate starts locating. The first
 * fix centers the map and starts either a POI id search or a cloud detail search, depending on the
 * item's type. Both add a marker and request the call count (case 30). Dialing or toggling the
 * saved state sets RESULT_OK for the caller, and onRestart updates or refreshes the count.
 */
package com.norvizo.watchfield.activity.surround;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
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
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.cloud.CloudItemDetail;
import com.amap.api.services.cloud.CloudResult;
import com.amap.api.services.cloud.CloudSearch;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.PoiCallCountsVO;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.common.PoiItems;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.LoadingDialog;

import java.util.List;

public class ShopLocationActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, LocationSource
, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, PoiSearch.OnPoiSearchListener {
	private MapView mapView;
	private TextView nameView;
	private TextView addressView;
	private TextView phoneView;
	/**
	 * Holds text such as "拨打5次", set from the count replies.
	 */
	private TextView callCountView;
	private TextView titleBarView;//标题栏
	/**
	 * Its text also holds the saved state: onClick reads it to choose between adding and removing.
	 */
	private TextView favoriteView;
	private ImageView callButton;
	private AMap aMap;
	private AMapLocationClient locationClient;
	private LocationSource.OnLocationChangedListener locationListener;
	private PoiItems poiItem;
	private PoiSearch.Query poiQuery;
	private PoiSearch poiSearch;
	/**
	 * Set when the dialer opens and cleared by onRestart after it sends the count update.
	 */
	private boolean dialing = false;
	private String city = "";
	/**
	 * Set true and not changed in this class, so only the first ";"-separated number is dialed,
	 * and an info-window click removes the marker listeners.
	 */
	private boolean useFirstPhoneOnly = true;
	
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
			case 30:// 批量请求网点的被拨打次数
				// Cases 10 and 30 are both count replies, from onRestart and from the two search
				// callbacks.
				Bundle b = msg.getData();
				String code = b.get("code").toString();
				if (code.equals("200")) {
					@SuppressWarnings("unchecked")
					List<PoiCallCountsVO> poiCallCountsVOs = (List<PoiCallCountsVO>) msg.obj;
					// Only the first element is read, and its count is shown only if its id
					// matches this item; a reply other than 200 changes nothing.
					if (poiItem.getPoiId().equals(poiCallCountsVOs.get(0).getPoiUid())) {
						int count = poiCallCountsVOs.get(0).getCallCounts();
						callCountView.setText("拨打" + String.valueOf(count) + "次");
					} 
				} 
				break;
			case 20:
			case 40:// 更新网点的被拨打次数
				// Case 40 is the reply to the update that onRestart sends after dialing.
				String code1 = msg.getData().get("code").toString();
				if (code1.equals("200")) {
					PoiCallCountsVO vo = (PoiCallCountsVO) msg.obj;
					if (poiItem.getPoiId().equals(vo.getPoiUid())) {
						int count = vo.getCallCounts();
						callCountView.setText("拨打" + String.valueOf(count) + "次");
					} 
				} 
				break;
			case 500:// 查询网点是否被收藏
				Bundle re = msg.getData();
				String codeReturn = re.get("code").toString();
				String info1 = re.get("message").toString();
				if (codeReturn.equals("200")) {
					// The reply object is turned into text: a value of 1 gives "1" and shows
					// "取消收藏", while anything else, including null which becomes "null", shows
					// "收藏".
					String isFavorite = ""+msg.obj;
					if("1".equals(isFavorite)) {//true
						favoriteView.setText("取消收藏");
						// Both branches show the button and make it clickable, but only after a
						// 200 reply.
						favoriteView.setVisibility(View.VISIBLE);
						favoriteView.setClickable(true);
					} else {//false
						favoriteView.setText("收藏");
						favoriteView.setVisibility(View.VISIBLE);
						favoriteView.setClickable(true);
					}
				}
				break;
			case 300://收藏操作
				String codee = msg.getData().get("code").toString();
				String infoStringe = msg.getData().get("message").toString();
				if (codee.equals("200")) {
					ToastUtils.showShort(ShopLocationActivity.this,"收藏成功");
					// After a successful add, the text switches so the next click removes the
					// place.
					favoriteView.setText("取消收藏");
					favoriteView.setVisibility(View.VISIBLE);
					favoriteView.setClickable(true);
				} else {
					showErrorToast(ShopLocationActivity.this, codee, infoStringe, true);
				}
				break;
			case 301:{//取消收藏操作
				Bundle res = msg.getData();
				String code5 = res.get("code").toString();
				String info5 = res.get("message").toString();
				if (code5.equals("200")) {
					ToastUtils.showShort(ShopLocationActivity.this,"取消收藏成功");
					// After a successful removal, the text switches back so the next click adds it
					// again.
					favoriteView.setText("收藏");
					favoriteView.setVisibility(View.VISIBLE);
					favoriteView.setClickable(true);
				} else {//请求失败
					showErrorToast(ShopLocationActivity.this, code5, info5, true);
				}
			}
				break;
			}
			return true;
		}
	});

	/**
	 * 使用云图id搜索地理位置的信息
	 */
	private void searchCloudDetail() {
		CloudSearch cloudSearch = new CloudSearch(this);
		// The listener is attached before the search starts further down, so the result cannot
		// arrive before there is a listener.
		cloudSearch.setOnCloudSearchListener(new CloudSearch.OnCloudSearchListener() {
			
			@Override
			public void onCloudSearched(CloudResult result, int code) {
				
			}
			
			@Override
			public void onCloudItemDetailSearched(CloudItemDetail detail, int code) {
				// Closes the locating dialog opened in activate, whether the lookup succeeded or
				// not.
				dismissProgress();
				if(code == 1000) {
					// Centers on the place at zoom 14, tilt 0 and bearing 30, the same view used
					// for the user's own fix.
					aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
							new LatLng(detail.getLatLonPoint().getLatitude(),
									detail.getLatLonPoint().getLongitude()), 14, 0,30)));
					MarkerOptions markerOption = new MarkerOptions();
					markerOption.position(new LatLng(detail.getLatLonPoint().getLatitude()
							, detail.getLatLonPoint().getLongitude()));
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.amap_marker));
					markerOption.title(detail.getTitle())
							.snippet(detail.getSnippet());
					// The detail object is attached to the marker so it goes with the marker's
					// click events.
					aMap.addMarker(markerOption).setObject(detail);
					// 获取拨打次数
					LookdoorApi.getPoiCallCounts(
							30, -1,
							detail.getID(), handler);
				} else if (code == 1802) {
					ToastUtils.showShort(ShopLocationActivity.this,"网络不给力,请稍后重试!");
				} else {
					ToastUtils.showShort(ShopLocationActivity.this, "其它问题" + code);
				}
			}
		});
		cloudSearch.searchCloudDetailAsyn("5767a728305a2a4f7b6f5500", poiItem.getPoiId());
	}

	private void showLoading() {
		progressDialog = LoadingDialog.show(this, getString(R.string.loading_locating), true, null);
	}
	
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The map calls this after setLocationSource and setMyLocationEnabled; the saved listener
		// is needed later in onLocationChanged.
		locationListener = listener;
		locationClient.startLocation();
		showLoading();
	}

	@Override
	public void deactivate() {
		
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the marker click to the map's default handling.
		return false;
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		titleBarView = (TextView) findViewCompat(R.id.top_bar_text);
		findViewCompat(R.id.back_icon).setOnClickListener(this);
		favoriteView = (TextView) findViewCompat(R.id.favorite);
		favoriteView.setOnClickListener(this);
	}
	
	protected void searchPoiById() {
		aMap.setOnMapClickListener(null);
		// Unlike the list screen's query, this one is limited to city.
		poiQuery = new PoiSearch.Query("", city, "");
		poiSearch = new PoiSearch(this, poiQuery);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIIdAsyn(poiItem.getPoiId());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_icon:
			finish();
			break;
		case R.id.call_icon:
			// Nothing happens when the phone number is blank; otherwise RESULT_OK tells
			// MyCellectionActivity to reload when this screen closes.
			if(!FormatUtil.isBlank(poiItem.getPhoneNum())){
				setResult(RESULT_OK);
				dialing = true;
				String num = poiItem.getPhoneNum();
				if(useFirstPhoneOnly)
					num = poiItem.getPhoneNum().split(";")[0];
				startActivity(new Intent(
						Intent.ACTION_DIAL, Uri.parse("tel:"
								+ num)));
			}
			break;
		case R.id.favorite: // 收藏操作
			setResult(RESULT_OK);
			// The visible text decides the action: "2" removes, with the reply in case 301, and
			// "1" adds, with the reply in case 300.
			if(favoriteView.getText().toString().equals("取消收藏"))//执行取消收藏操作
				LookdoorApi.addFavorite(301, -1, poiItem.getPoiId(), "2", handler);
			else 
				LookdoorApi.addFavorite(300, -1, poiItem.getPoiId(), "1", handler);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_location);
		// The starting intent must carry the item under "poiItem", as
		// MyCellectionActivity.openShopLocation does.
		poiItem = (PoiItems) getIntent().getExtras().get("poiItem");
		// Comes before the map setup because initViews assigns mapView, which mapView.onCreate
		// uses below.
		initViews();
		
		locationClient = new AMapLocationClient(this);
		mapView.onCreate(savedInstanceState);
		locationClient.setLocationListener(this);
		AMapLocationClientOption locationOption = new AMapLocationClientOption();
		// 设置定位模式为低功耗模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// With a single fix, onLocationChanged runs once per activation, so only one place search
		// starts.
		locationOption.setOnceLocation(true);
		locationClient.setLocationOption(locationOption);
		aMap = mapView.getMap();
		// 设置定位资源
		aMap.setLocationSource(this);
		// 开启定位图层
		aMap.setMyLocationEnabled(true); 
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		// A starting zoom used until the fix arrives; the later camera moves use zoom 14.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locationClient.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Once an info window is clicked, the map stops sending marker and info-window clicks to
		// this activity.
		if(useFirstPhoneOnly){
			aMap.setOnMarkerClickListener(null);
			aMap.setOnInfoWindowClickListener(null);
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// An error code of 0 means the fix succeeded; on any other code the dialog is closed
			// and the search never runs.
			if (amapLocation.getErrorCode() == 0) {
				double lat = amapLocation.getLatitude(); // 纬度
				double lng = amapLocation.getLongitude(); // 经度
				// Passing the fix to the map's listener draws the user's position on the
				// my-location layer.
				locationListener.onLocationChanged(amapLocation); // 将定位显示在地图上
				aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng),
						14, 0, 30)));
				// Type "1" means a POI looked up by id; any other type is looked up as a
				// cloud-table item.
				if (poiItem.getType().equals("1")) {
					searchPoiById();
				} else {
					searchCloudDetail();
				}
			} else {
				dismissProgress();
				ToastUtils.showShort(ShopLocationActivity.this,"定位失败");
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
		// Closes the locating dialog opened in activate.
		dismissProgress();
		if (rCode == 1000) {
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
					new LatLng(item.getLatLonPoint().getLatitude(),
							item.getLatLonPoint().getLongitude()), 14, 0, 30)));
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(new LatLng(item.getLatLonPoint().getLatitude(), 
					item.getLatLonPoint().getLongitude()));
			markerOption.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.amap_marker));
			markerOption.title(item.getTitle())
					.snippet(item.getBusinessArea());
			aMap.addMarker(markerOption).setObject(item);
			// 获取拨打次数
			LookdoorApi.getPoiCallCounts(30, -1,
					item.getPoiId(), handler);
		} else {
			ToastUtils.showShort(ShopLocationActivity.this,"其它问题" + rCode);
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A restart after dialing sends an update (case 40); any other restart just fetches the
		// current count again (case 10).
		if (dialing) {
			// 更新此POI的被拨打次数，返回拨打次数
			LookdoorApi.updatePoiCallCount(40, -1,
					poiItem.getPoiId(), handler);
			dialing = false;
		} else {
			// 查询拨打此POI的次数
			LookdoorApi.getPoiCallCounts(10, -1,
					poiItem.getPoiId(), handler);
		}
	}

	@Override
	protected void onResume() {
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
		// Stops any location request that is still running while the screen is hidden.
		locationClient.stopLocation();
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Must run first: it assigns titleBarView, which is used below.
		initListeners();
		nameView = (TextView) findViewCompat(R.id.poi_name);
		addressView = (TextView) findViewCompat(R.id.poi_address);
		phoneView = (TextView) findViewCompat(R.id.phone_number);
		callButton = (ImageView) findViewCompat(R.id.call_icon);
		callButton.setOnClickListener(this);
		callCountView = (TextView) findViewCompat(R.id.call_number);
		mapView = (MapView) findViewCompat(R.id.map_view);
		nameView.setText(poiItem.getTitle());
		addressView.setText(poiItem.getAddress());
		phoneView.setText(poiItem.getPhoneNum());
		titleBarView.setText(poiItem.getTitle()); // 标题显示POI点名称
		// Without a phone number, both the call button and the count are hidden.
		if (!FormatUtil.isBlank(poiItem.getPhoneNum())) {
			callButton.setVisibility(View.VISIBLE);
			callCountView.setVisibility(View.VISIBLE);
		} else {
			callButton.setVisibility(View.GONE);
			callCountView.setVisibility(View.GONE);
		}
		// The reply is handled as case 500, which shows the saved button with its label.
		LookdoorApi.isPoiFavorite(500,
				501, poiItem.getPoiId(), handler);
	}

}
