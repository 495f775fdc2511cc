/*
 * Finds communities near the device and lets the user pick one to begin owner check-in. initViews
 * sets up a single-shot, battery-saving AMap location request and shows a loading dialog.
 * onLocationChanged passes the coordinates to LookdoorApi.getBlockInfos, and CommunityHandler
 * receives the reply as message 5601 or -5601, dismisses the dialog, ends the list's refresh and
 * sets which of the list, empty layout and location-error layout is visible. Picking a row opens
 * TestOwnerCheckinActivity with request code 1001; an OK result there closes this screen with OK
 * too. Pull-to-refresh, the refresh button and the location-error layout each start a new location
 * request.
 */
package com.norvizo.watchfield.activity.houselease;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.beizi.fusion.R;
import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.checkintest.TestOwnerCheckinActivity;
import com.norvizo.watchfield.activity.house.ApplayAddCommunityActivity;
import com.norvizo.watchfield.adapter.list.BlockAdapter;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
  * Description : 选择小区
 */
public class TestChooseCommunityActivity extends BaseActivity implements AMapLocationListener, LocationSource, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, PoiSearch.OnPoiSearchListener, View.OnClickListener, XListView.XListViewListener {

    private BlockAdapter adapter;
    private XListView listView;
    /**
     * Replaced as a whole by each successful non-null reply; refreshList then copies it into the
     * adapter.
     */
    private List<BlockInfoVo> blockList;
    private LinearLayout locationErrorLayout, emptyLayout;
    private View headerView;
    /**
     * Set just before startCheckIn, which sends it as the BlockInfo extra.
     */
    private BlockInfoVo selectedBlock;
    /**
     * Taken from the isRecordFlag extra, false when absent, and forwarded unchanged to owner
     * check-in.
     */
    private boolean recordFlag = false;

    /**
     * Created in initViews and used by every refresh path and by onDestroy, so none of those may
     * run before initViews.
     */
    private AMapLocationClient mlocationClient;

    /**
     * Uses request code 1001 so that onActivityResult can recognise the check-in's return.
     */
    private void startCheckIn() {
        Intent intent = new Intent(this, TestOwnerCheckinActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BlockInfo", selectedBlock);
        bundle.putBoolean("isRecordFlag", recordFlag);
        bundle.putInt("identityType", EnumStatus.self_registration_type_1.getIntValue());
        intent.putExtras(bundle);
        startActivityForResult(intent, 1001);
    }

    private void refreshList() {
        // The header is removed before refilling and added back after. The adapter is reloaded
        // without it, and it stays attached once data is shown. It is first attached by the first
        // non-empty reply, because initViews never adds it.
        listView.removeHeaderView(headerView);
        adapter.clear();
        adapter.addAll(blockList);
        adapter.notifyDataSetChanged();
        listView.addHeaderView(headerView);
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // Starts a location request whose result, like every other, arrives in onLocationChanged.
        mlocationClient.startLocation();
        showLoading();
    }

    private void showLoading() {
        // Shared by every path that starts a location request. It is dismissed either by the
        // handler or by the location-error branch of onLocationChanged.
        progressDialog = LoadingDialog.show(this, getString(R.string.loading3), true, null);
    }

    @Override
    public void deactivate() {

    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        return false;
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A null location is ignored and leaves the loading dialog showing.
        if (location != null) {
            if (location.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                double latitude = location.getLatitude();
                // Longitude goes first in the call. Both coordinates travel as text, so a latitude
                // of 31.2 is sent as "31.2".
                String longitude = String.valueOf(location.getLongitude());
                LookdoorApi.getBlockInfos(5601, -5601, longitude, latitude + "", getHandler());
            } else {
                ToastUtils.showShort(TestChooseCommunityActivity.this, "很抱歉，守望领域无法获取到您当前的位置。");
                dismissProgress();
                // Without a usable position the list is hidden. With a network the empty layout is
                // shown; otherwise the location-error layout appears, and clicking it retries.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    locationErrorLayout.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    locationErrorLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // No loading dialog is shown here; the list's own refresh indicator, stopped in
        // CommunityHandler, covers the wait.
        mlocationClient.startLocation();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onNoProgressRefresh() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_houselease_community);
        recordFlag = getIntent().getBooleanExtra("isRecordFlag", false);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Releases the location client before the activity itself is torn down.
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        listView = (XListView) findViewCompat(R.id.community_lv);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with id -1 are skipped, so the cast below is applied only to rows with a
                // real id.
                if (id == -1) {
                    return;
                }
                selectedBlock = (BlockInfoVo) parent.getAdapter().getItem(position);
                startCheckIn();
            }
        });
        adapter = new BlockAdapter(this);
        listView.setAdapter(adapter);
        locationErrorLayout = (LinearLayout) findViewCompat(R.id.community_location_error_layout);
        locationErrorLayout.setOnClickListener(this);
        emptyLayout = (LinearLayout) findViewCompat(R.id.community_empty_layout);
        findViewCompat(R.id.community_refresh_btn).setOnClickListener(this);
        // Inflated with no parent; it becomes a list header only inside refreshList.
        headerView = getLayoutInflater().inflate(R.layout.community_header_view, null);
        // Looked up in the activity's own layout, not inside headerView.
        View tv = findViewCompat(R.id.community_tv_name);
        tv.setOnClickListener(this);
        mlocationClient = new AMapLocationClient(this);
        //设置定位监听
        mlocationClient.setLocationListener(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // Battery-saving mode with a single fix: each startLocation call yields one result in
        // onLocationChanged, not continuous updates.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //获取一次定位结果
        mLocationOption.setOnceLocation(true);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
        showLoading();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        TextView title = (TextView) findViewCompat(R.id.title_tv);
        title.setText("周边小区");
        findViewCompat(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.community_tv_name:
                openActivity(ApplayAddCommunityActivity.class);
                break;
            case R.id.community_refresh_btn:
                mlocationClient.startLocation();
                showLoading();
                break;
            case R.id.community_location_error_layout:
                mlocationClient.startLocation();
                showLoading();
                break;
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            // An OK return from the check-in started in startCheckIn passes OK on and closes
            // community selection as well.
            case 1001:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    private Handler handler;

    public Handler getHandler() {
        if (handler == null)
            handler = new CommunityHandler(this);
        return handler;
    }

    /**
     * Static with a weak reference, so queued replies do not pin the activity. Replies that arrive
     * after it is gone or finishing are dropped.
     */
    static class CommunityHandler extends Handler {
        private WeakReference<TestChooseCommunityActivity> activityRef;

        public CommunityHandler(TestChooseCommunityActivity activity) {
            activityRef = new WeakReference<TestChooseCommunityActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final TestChooseCommunityActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing())
                return;
            // Every reply, whatever its what, dismisses the dialog before it is examined.
            activity.dismissProgress();
            switch (msg.what) {
                case 5601:
                    String code = msg.getData().get("code").toString();
                    String message = msg.getData().get("message").toString();
                    if (code.equals("200")) {
                        activity.listView.stopRefresh(true);
                        // A success with a null body only stops the refresh and leaves layout
                        // visibility as it was.
                        if (msg.obj != null) {
                            activity.blockList = (List<BlockInfoVo>) msg.obj;
                            if (!ListUtils.isEmpty(activity.blockList)) {
                                activity.listView.setVisibility(View.VISIBLE);
                                activity.locationErrorLayout.setVisibility(View.GONE);
                                activity.emptyLayout.setVisibility(View.GONE);
                                activity.refreshList();
                            } else {
                                activity.listView.setVisibility(View.GONE);
                                activity.locationErrorLayout.setVisibility(View.GONE);
                                activity.emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        activity.listView.stopRefresh(false);
                        // A non-blank server message is shown as-is over the empty layout. With a
                        // blank message the choice depends on connectivity: offline shows the
                        // retryable location-error layout, online shows the empty layout.
                        if (!FormatUtil.isBlank(message)) {
                            activity.listView.setVisibility(View.GONE);
                            activity.locationErrorLayout.setVisibility(View.GONE);
                            activity.emptyLayout.setVisibility(View.VISIBLE);
                            ToastUtils.showShort(activity, message);
                        } else {
                            if (!NetworkUtil.isNetworkAvailable(activity)) {
                                ToastUtils.showShort(activity, activity.getString(R.string.toast_exception));
                                activity.listView.setVisibility(View.GONE);
                                activity.locationErrorLayout.setVisibility(View.VISIBLE);
                                activity.emptyLayout.setVisibility(View.GONE);
                            } else {
                                activity.listView.setVisibility(View.GONE);
                                activity.locationErrorLayout.setVisibility(View.GONE);
                                activity.emptyLayout.setVisibility(View.VISIBLE);
                                ToastUtils.showShort(activity, activity.getString(R.string.toast_exception));
                            }
                        }
                    }
                    break;
                case -5601:
                    // Error replies stop the refresh as failed but leave the current layout
                    // visibility untouched.
                    activity.listView.stopRefresh(false);
                    activity.showErrorToast(activity, msg.getData().get("code").toString(), msg.getData().get("message").toString(), true);
                    break;
                default:
                    ToastUtils.showShort(activity, activity.getString(R.string.toast_exception));
                    break;
            }
        }
    }
}
