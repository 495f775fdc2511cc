/*
 * Lets the user pick a place near a map position and returns that place, its city and a saved map
 * snapshot to the caller. At startup the lat/long passed in the intent is reverse-geocoded to fill
 * currentCity. When the map activates this location source, a one-shot location fix moves the
 * camera. Each finished camera move recentres a pick marker and searches for places within 2000 m,
 * whose addresses fill the list. Tapping an address stores the place and city in resultIntent and
 * requests a screenshot. A worker thread saves the screenshot, and resultHandler then returns
 * RESULT_OK with the image path.
 */
package com.norvizo.watchfield.activity.help;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.beizi.fusion.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.common.PoiItems;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.BitmapUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.ScreenUtil;
import com.norvizo.watchfield.util.StorageDirs;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LostChoosePositionActivity extends BaseActivity implements
		LocationSource, AMapLocationListener, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, PoiSearch.OnPoiSearchListener, View.OnClickListener, AMap.OnMapClickListener, AMap.OnMapScreenShotListener {

	/**
	 * Point supplied by the caller in the "lat" and "long" extras; it is read only for the startup
	 * reverse-geocode.
	 */
	private double latitude;
	private double longitude;
	private TextView titleText;
	private MapView mapView;
	private AMap aMap;
	/**
	 * Handed over by the map in activate(); onLocationChanged forwards each successful fix to it.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;

	private XListView poiListView;
	private GeocodeSearch geocodeSearch;
	private PoiSearch.Query poiQuery;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private PoiResult poiResult; // poi返回的结果
	/**
	 * Stays null until the reverse-geocode succeeds, and list taps are refused while it is null.
	 */
	private String currentCity;//传入位置所在的城市名称
	/**
	 * Set either from a location fix or when a camera move ends, then read by searchNearbyPois()
	 * as the centre of the 2000 m circle.
	 */
	private LatLonPoint searchCenter;// 中心点
	/**
	 * Replaced by each successful search; list row positions map onto it with an offset of one.
	 */
	private List<PoiItems> poiItems = new ArrayList<PoiItems>();// poi数据


	/**
	 * Collects extras across several callbacks: an address tap adds the place and the city, and
	 * the saved snapshot later adds the path.
	 */
	Intent resultIntent = new Intent();
	/**
	 * Written by the snapshot worker thread and read by resultHandler after the success message
	 * arrives.
	 */
	String screenshotPath;

	/**
	 * 显示POI列表
	 */
	private void showPoiList() {
		if (!ListUtils.isEmpty(poiItems)) {
			List<String> addressList = new ArrayList<String>();
			for (PoiItems item : poiItems) {
				addressList.add(item.getAddress());
			}
			// Shows only each place's address, in the same order as poiItems.
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, addressList);
			poiListView.setAdapter(arrayAdapter);
			poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					if (currentCity != null) {
						// Row positions are one ahead of poiItems, so tapping position 1 stores
						// poiItems.get(0), sent as a Parcelable extra.
						resultIntent.putExtra("poiItems", (Parcelable) poiItems.get(position - 1));
						resultIntent.putExtra("city", currentCity);
						// The screen closes only after the snapshot is saved, inside
						// resultHandler, not here.
						takeMapScreenShot();
					} else {
						ToastUtils.showShort(LostChoosePositionActivity.this, "未获取到当前选择小区的所在位置，请稍后重试");
					}
				}
			});
		}
	}
	
	private void takeMapScreenShot() {
		// Asynchronous: the image arrives later in onMapScreenShot(Bitmap) on this activity.
		aMap.getMapScreenShot(this);
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();

		// Configured for a single fix in battery-saving mode; the fix is started by activate(), so
		// the client must exist before the location source is enabled below.
		mlocationClient = new AMapLocationClient(this);
		mlocationClient.setLocationListener(this);
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		mLocationOption.setOnceLocation(true);
		mlocationClient.setLocationOption(mLocationOption);

		// The map area is three quarters as tall as the screen is wide; for example, a width of
		// 1080 px gives a height of 810 px.
		LinearLayout.LayoutParams mapParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (ScreenUtil.getScreenWidth(this) * 0.75));
		findViewCompat(R.id.map_layout).setLayoutParams(mapParams);

		mapView = (MapView) findViewCompat(R.id.lost_map);
		aMap = mapView.getMap();

		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setOnMapClickListener(this);//设置点击地图上的其他区域监听器

		aMap.setMyLocationEnabled(false);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.moveCamera(CameraUpdateFactory.zoomTo(300));//调整地图缩放级别

		// Both callbacks clear the map and redraw one pick marker at the centre, but only the end
		// of a move changes searchCenter and starts a search.
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				LatLng latLng = cameraPosition.target;
				aMap.clear();
				/*---在当前中心位置添加一个占位标记开始---*/
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(latLng);
				markerOptions.visible(true);
				markerOptions.draggable(true);
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.bd_pick));
				aMap.addMarker(markerOptions);
				/*---在当前中心位置添加一个占位标记结束---*/
				searchCenter = new LatLonPoint(latLng.latitude, latLng.longitude);
				searchNearbyPois();
			}

			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				LatLng latLng = cameraPosition.target;
				aMap.clear();
				/*---在当前中心位置添加一个占位标记开始---*/
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(latLng);
				markerOptions.visible(true);
				markerOptions.draggable(true);
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.bd_pick));
				aMap.addMarker(markerOptions);
				/*---在当前中心位置添加一个占位标记结束---*/
			}
		});

		// Pull-to-refresh and load-more are turned off, so one page of at most 10 results is
		// shown.
		poiListView = (XListView) findViewCompat(R.id.poi_listView);
		poiListView.setPullLoadEnable(false);
		poiListView.setPullRefreshEnable(false);

		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rcode) {
				// 1000 is the search SDK's success code; on any other code currentCity stays null
				// and taps keep showing the retry toast.
				if (rcode == 1000) {
					currentCity = result.getRegeocodeAddress().getCity();
					Log.e("formatAddress", "formatAddress:" + currentCity);
				}
			}
			
			@Override
			public void onGeocodeSearched(GeocodeResult result, int rcode) {
				
			}
		});
	}

	/**
	 * Keyword, type and city are empty, so only the 2000 m circle around searchCenter limits the
	 * results, sorted by distance; the loading dialog stays up until onPoiSearched.
	 */
	protected void searchNearbyPois() {
		showLoadingDialog();
		poiQuery = new PoiSearch.Query("", "", "");
		poiQuery.setPageSize(10);// 设置每页最多返回多少条poiItem
		poiSearch = new PoiSearch(this, poiQuery);
		poiSearch.setBound(new PoiSearch.SearchBound(searchCenter, 2000, true));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	/**
	 * Returns early when a dialog is already showing, so overlapping location and search requests
	 * do not stack dialogs.
	 */
	private void showLoadingDialog() {
		Dialog dialog = progressDialog;
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		progressDialog = LoadingDialog.show(this, getString(R.string.loading), true, null);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		titleText = (TextView)findViewCompat(R.id.tv_title_content);
		titleText.setText("走失位置");
		findViewCompat(R.id.title_back_img).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back_img:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lost_choose_position);

		// A missing extra defaults to 0, and the reverse-geocode then runs for latitude 0,
		// longitude 0.
		latitude = getIntent().getDoubleExtra("lat", 0);
		longitude = getIntent().getDoubleExtra("long", 0);

		initViews();

		LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
		// Asks for the address within 200 m of the passed point; the listener set in initViews()
		// keeps only the city.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		geocodeSearch.getFromLocationAsyn(query);

		mapView.onCreate(savedInstanceState);
	}

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
	protected void onDestroy() {
		// The client is stopped before it is destroyed, and the map view is released after the
		// base class.
		mlocationClient.stopLocation();
		mlocationClient.onDestroy();
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		return false;
	}
	
	@Override
	public void onPoiItemSearched(PoiItem arg0, int arg1) {
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The dialog shown here is dismissed by onLocationChanged, whatever the fix's outcome.
		mlocationClient.startLocation();
        showLoadingDialog();
	}

	@Override
	public void deactivate() {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		dismissProgress();
        // A code other than 1000, a null result and an empty page all end in the same toast asking
        // the user to drag the map.
        if (rcode == 1000) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// The list is replaced, not appended to, because each search covers a new centre.
				poiItems.clear();
				this.poiResult = result;
				for (int i = 0; i < poiResult.getPois().size(); i++) {
					PoiItem item = result.getPois().get(i);
					PoiItems poiItem = new PoiItems(item);
					poiItems.add(poiItem);
				}
				poiResult.getSearchSuggestionCitys();
				if (!ListUtils.isEmpty(poiItems)) {
					showPoiList();
				} else {//没有找到地址，则提示手动选点
					ToastUtils.showShort(this, "对不起，没有定位到您的地址，请拖动进行选择.");
				}
			} else {
				ToastUtils.showShort(this, "对不起，没有定位到您的地址，请拖动进行选择.");
			}
		} else {
			System.err.println(rcode + ":rcode");
			ToastUtils.showShort(this, "对不起，没有定位到您的地址，请拖动进行选择.");
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
        // Runs on every callback, including a null location, so the dialog shown in activate()
        // closes either way.
        dismissProgress();
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                double lat = amapLocation.getLatitude();
                double longi = amapLocation.getLongitude();
				mListener.onLocationChanged(amapLocation);
				// Animates to the fix at zoom 14 with tilt 0 and bearing 12, then searches around
				// the fix directly.
				aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
						new CameraPosition(new LatLng(lat, longi), 14, 0, 12)));
				searchCenter = new LatLonPoint(lat, longi);
				searchNearbyPois();
            } else {
				ToastUtils.showShort(this, "很抱歉，守望领域无法获取到您当前的位置。");
            }
        }
    }

	@Override
	public void onMapClick(LatLng latLng) {

	}

	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		// Conversion and file writing run off the main thread; the outcome goes back through
		// resultHandler, so that setResult, finish and toasts happen on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserLoginEntity userLoginEntity = ListUtils.getLoginUser(LostChoosePositionActivity.this);
				// Path is <root>/drarivik/image/<loginNum>/<current millis>.jpg, so each snapshot
				// gets a new name.
				screenshotPath = StorageDirs.getInstance().getRootDir() + "/drarivik/image/"
						+ userLoginEntity.getLoginNum() + "/" + System.currentTimeMillis() + ".jpg";
				File captureFile = new File(screenshotPath);
				// Missing per-user folders are created before the write.
				if (!captureFile.getParentFile().exists()) {
					captureFile.getParentFile().mkdirs();
				}

				// The snapshot is converted to bytes and decoded again as RGB_565 (two bytes per
				// pixel) before it is saved.
				ByteArrayInputStream byteInput = new ByteArrayInputStream(BitmapUtil.toBytes(bitmap));
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap resultBmp = BitmapFactory.decodeStream(byteInput, null, options);

				boolean result = BitmapUtil.saveBitmap(resultBmp, captureFile.getAbsolutePath());
				// what 1 means the file was saved; what 2 means saving failed.
				if (result) {
					Message message = resultHandler.obtainMessage();
					message.what = 1;
					message.obj = "" + captureFile.getAbsolutePath();
					resultHandler.sendMessage(message);
				} else {
					Message message = resultHandler.obtainMessage();
					message.what = 2;
					resultHandler.sendMessage(message);
				}

				try {
					byteInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * On success, adds the path to resultIntent and closes the screen with RESULT_OK carrying
	 * place, city and path. On failure it only shows a toast, so the user can tap an address
	 * again.
	 */
	@SuppressLint("HandlerLeak")
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					resultIntent.putExtra("path", screenshotPath);
					setResult(RESULT_OK, resultIntent);
					finish();
					break;
				case 2:
					ToastUtils.showShort(LostChoosePositionActivity.this, "地图快照获取失败！");
					break;
				default:
					break;
			}
		}
	};
}
