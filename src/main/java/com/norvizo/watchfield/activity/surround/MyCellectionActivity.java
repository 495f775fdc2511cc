/*
 * Lists the user's saved places with how often each has been called, and lets the user dial one or
 * open it on a map. loadCollection requests the saved id list, which arrives as handler case 30.
 * searchPois then looks up each id asynchronously and fills the poiItems map. The last lookup to
 * finish requests all call counts at once, and case 10 rebuilds the list through showCallCounts.
 * Dialing records the row so that onRestart can send a count update, handled as case 20, and an
 * RESULT_OK return from the map screen reloads everything.
 */
package com.norvizo.watchfield.activity.surround;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.cloud.CloudItemDetail;
import com.amap.api.services.cloud.CloudResult;
import com.amap.api.services.cloud.CloudSearch;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.PoiCallCountsVO;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.PoiAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.PoiItems;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class MyCellectionActivity extends BaseActivity{
	private ListView listView;
	private TextView titleView;
	/**
	 * Rebuilt by showCallCounts in the order of ids; dialPosition indexes into it.
	 */
	private List<PoiItems> items = new ArrayList<PoiItems>();
	private PoiAdapter adapter;
	/**
	 * Set together with dialPosition in dialPhone and consumed once in onRestart.
	 */
	private boolean callPending = false;
	private Integer dialPosition;
	/** key:poiId,value:AMapPOI */
	private HashMap<String, PoiItems> poiItems = new HashMap<String, PoiItems>();
	private PoiSearch poiSearch;
	
	private CloudSearch cloudSearch;
	/**
	 * The saved id list from case 30, later read by searchPois, the batch count request and
	 * showCallCounts.
	 */
	private List<String> ids;
	
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 10:// 批量请求网点的被拨打次数
				// Closes the dialog that loadCollection opened before the list was rebuilt.
				dismissProgress();
				@SuppressWarnings("unchecked")
				List<PoiCallCountsVO> poiCallCountsVOs = (List<PoiCallCountsVO>) msg.obj;
				String jsonPoiCallCount = App.getGson().toJson(msg.obj);
				LogUtils.logDebug("handleMsg=REQUESTFORNUMBEROFCALL",
						jsonPoiCallCount);
				showCallCounts(poiCallCountsVOs);
				break;
			case 20:// 更新网点的被拨打次数
				PoiCallCountsVO _poiCallCountsVO = (PoiCallCountsVO) msg.obj;
				// Only the first row whose id matches gets the new count; if nothing matches, the
				// list is left as it is.
				for(int i = 0 ;i < items.size() ; i++) {
					if(items.get(i).getPoiId().equals(_poiCallCountsVO.getPoiUid())) {
						items.get(i).setGetCall(_poiCallCountsVO.getCallCounts() +"");
						adapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			case 30: {
				Bundle b = msg.getData();
				String code = b.get("code").toString();
				String info = b.get("message").toString();
				if (code.equals("200")) {
					ids = (List<String>) msg.obj;
					LogUtils.logDebug("handleMsg=COLLECTINGLIST",
							App.getGson().toJson(msg.obj));
					// An empty list starts no lookups and no count request, so the dialog has to
					// be closed here instead of in case 10.
					if (ids != null && ids.size() > 0) {
						searchPois();
					} else {
						adapter.clear();
						adapter.notifyDataSetChanged();
						dismissProgress();
					}
				} else {
					dismissProgress();
					showErrorToast(MyCellectionActivity.this, code, info, true);
				}
			}
				break;
			}
			return true;
		}
	});
	
	private void searchPois() {
		final int totalPoi = ids.size();
		// A one-element array lets the anonymous listeners share and raise one counter; with 3
		// ids, the request fires when the third callback raises it to 3.
		final int[] finished = {0};
		for (int i = 0; i < ids.size(); i++) {
			// A search of its own for each id, so that each keeps its own listener.
			if(FormatUtil.isDigits(ids.get(i))) {
				// Ids made only of digits are looked up as cloud-table items; every other id goes
				// to the POI id search in the else branch.
				cloudSearch = new CloudSearch(this);
				cloudSearch.searchCloudDetailAsyn("5767a728305a2a4f7b6f5500", ids.get(i));
				cloudSearch.setOnCloudSearchListener(new CloudSearch.OnCloudSearchListener() {
					
					@Override
					public void onCloudSearched(CloudResult result, int code) {
					}
					
					@Override
					public void onCloudItemDetailSearched(CloudItemDetail poi, int code) {
						// Only code 1000 stores a result; a failed lookup still counts toward
						// finished, and its id is later dropped from the list.
						if(code == 1000) {
							PoiItems _poi = new PoiItems(poi);
							poiItems.put(_poi.getPoiId(), _poi);
						}
						// The batch count request goes out only from the callback that finishes
						// last, whether or not that lookup succeeded. Its reply arrives as handler case
						// 10.
						if(++finished[0] == totalPoi) {
							// 批量获取 POI 的被呼叫次数
							LookdoorApi.getPoiCallCounts(
									10, -1,TextUtils.join(",", ids),
									handler);
						}
					}
				});
			} else {
				// The query is empty because this search works by id alone.
				poiSearch = new PoiSearch(this, new PoiSearch.Query("", "", ""));
				poiSearch.searchPOIIdAsyn(ids.get(i));
				poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
					
					@Override
					public void onPoiSearched(PoiResult result, int code) {
					}
					
					@Override
					public void onPoiItemSearched(PoiItem poi, int code) {
						if(code == 1000) {
							PoiItems _poi = new PoiItems(poi);
							poiItems.put(_poi.getPoiId(), _poi);
						}
						if(++finished[0] == totalPoi) {
							// 批量获取 POI 的被呼叫次数
							LookdoorApi.getPoiCallCounts(
									10, -1,TextUtils.join(",", ids),
									handler);
						}
					}
				});
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultcode,
			Intent i) {
		super.onActivityResult(requestCode, resultcode, i);
		// ShopLocationActivity sets RESULT_OK after a dial or a favorite change, so the list
		// reloads only when something may have changed.
		if (resultcode == RESULT_OK) {
			switch (requestCode) {
			case 30:// 从商铺定位返回
				items.clear();
				loadCollection();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_cellection);
		initViews();
	}

	@Override
	protected void onRestart() {// 如果正在拨打电话，更新此网点的被拨打次数
		super.onRestart();
		// Runs when the user comes back from the dialer that dialPhone opened; the reply comes as
		// case 20.
		if (callPending) {
			callPending = false;
			if (dialPosition != null) {
				if(items != null){
					LookdoorApi.updatePoiCallCount(20,
							-1, items.get(dialPosition).getPoiId(), handler);
					// Cleared so that a later restart without dialing sends no second update.
					dialPosition = null;
				}
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		listView = (ListView) findViewCompat(R.id.collection_list_view);
		adapter = new PoiAdapter(this);
		listView.setAdapter(adapter);
		PoiSearch.Query query = new PoiSearch.Query("", "", "");
		poiSearch = new PoiSearch(this, query);
		cloudSearch = new CloudSearch(this);
		loadCollection();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		titleView = (TextView) findViewCompat(R.id.top_bar_text);
		titleView.setText(R.string.my_collection);
		findViewCompat(R.id.back_icon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	// 加载收藏
	private void loadCollection() {
		// 请求网点列表
		progressDialog = LoadingDialog.show(this, getString(R.string.loading),
				true, null);
		
		// Tagged 30, so the reply is handled as case 30.
		LookdoorApi.getFavoriteList(30, -1, handler);
	}

	/**
	 * 对每个网点，显示其被呼叫的次数，并允许拨打电话
	 * 
	 * @param poiCallCountsVOs
	 */
	private void showCallCounts(List<PoiCallCountsVO> poiCallCountsVOs) {
		// Example: with ids [a, b, c] where only b's lookup failed, items becomes [a, c].
		items.clear();
		for(int i = 0 ; i < ids.size() ; i++) {
			if(poiItems.get(ids.get(i)) != null) {
				items.add(poiItems.get(ids.get(i)));
			}
		}
		// Each row takes the count of the entry with the same id; a row with no matching entry
		// keeps its previous value.
		for (int i = 0; i < poiCallCountsVOs.size(); i++) {
			PoiCallCountsVO vo = poiCallCountsVOs.get(i);
			for (int j = 0; j < items.size(); j++) {
				PoiItems poiItem = items.get(j);
				if (vo.getPoiUid().equals(poiItem.getPoiId())) {
					poiItem.setGetCall("" + vo.getCallCounts());
				}
			}
		}
		adapter.setListener(new PoiAdapter.OnPoiClickListener() {

			@Override
			public void onItemClick(View view, int position, PoiItems poiItem) {
				switch (view.getId()) {
				case R.id.ll_call_shop://直接拨打电话
					dialPhone(position, poiItem);
					break;
				case R.id.ll_location://显示网点详细信息和电话号码
					openShopLocation(poiItem);
					break;
				}
			}
		});
		adapter.clear();
		adapter.addAll(items);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 打开商铺定位
	 */
	private void openShopLocation(PoiItems poiAMap) {
		Intent intent = new Intent(this,ShopLocationActivity.class);
		intent.putExtra("poiItem", poiAMap);
		// Request code 30 is the one onActivityResult checks for.
		startActivityForResult(intent,30);
	}

	// 拨打电话
	private void dialPhone(int position, PoiItems poiItem) {
		if (poiItem.getPhoneNum() != null
				&& poiItem.getPhoneNum().length() > 0) {
			// Several numbers are stored separated by ";" and only the first is dialed, so
			// "123;456" gives tel:123. ACTION_DIAL opens the dialer without placing the call.
			String[] phones = poiItem.getPhoneNum().split(";");
			callPending = true;
			dialPosition = position;
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phones[0])));
		}
	}
}
