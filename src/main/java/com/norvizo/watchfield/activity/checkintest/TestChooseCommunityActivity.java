/*
 * Gets one location fix from the AMap location client, asks LookdoorApi for the blocks near that
 * coordinate, and lists them. Tapping a block opens TestSelectIdentityActivity for a result,
 * carrying the block. Replies come back as Messages to CommunityHandler, which holds the activity
 * weakly, dismisses the loading dialog, and switches among the list, the empty layout and the
 * no-network layout. The reload views and pull-to-refresh restart the same one-shot location,
 * which re-enters onLocationChanged and sends the request again. The map marker, info-window and
 * POI search callbacks do nothing.
 */
package com.norvizo.watchfield.activity.checkintest;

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
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.checkin.CheckinResultActivity;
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

public class TestChooseCommunityActivity extends BaseActivity implements AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener, PoiSearch.OnPoiSearchListener, LocationSource,
        AMapLocationListener, View.OnClickListener, XListView.XListViewListener {

    private LinearLayout emptyLayout;
    private LinearLayout noNetworkLayout;
    private AMapLocationClient locationClient;

    /**
     * Latest block list from a successful reply; refreshBlockList copies it into the adapter.
     */
    private List<BlockInfoVo> blockList;
    private XListView listView;
    private View headerView;
    /**
     * Set when a row is tapped, then read by navigateToSelectIdentity and handleCheckResult to
     * pass the block on.
     */
    private BlockInfoVo selectedBlock;
    private BlockAdapter blockAdapter;
    /**
     * Created lazily by getHandler, so every request from this screen shares one handler.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_choose_community);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The client is created in initViews, so it exists by the time the activity is destroyed;
        // it is stopped and released before super.onDestroy.
        locationClient.stopLocation();
        locationClient.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location is ignored; an error code of 0 means the fix succeeded.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                double locLat = aMapLocation.getLatitude();
                double locLon = aMapLocation.getLongitude();

                String lon = String.valueOf(locLon);
                String lat = String.valueOf(locLat);

                // 5601 and -5601 are the message codes CommunityHandler gets for success and
                // failure; longitude goes before latitude.
                LookdoorApi.getBlockInfos(5601, -5601, lon, lat, getHandler());
            } else {
                // On a failed fix, no request is sent, so the dialog is dismissed here, and the
                // network state decides between the empty layout and the no-network layout.
                ToastUtils.showShort(this, "很抱歉，守望领域无法获取到您当前的位置。");
                dismissProgress();
                if (NetworkUtil.isNetworkAvailable(this)) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    noNetworkLayout.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // Starts location and shows the dialog, the same steps as the reload buttons; deactivate
        // does nothing in return.
        this.locationClient.startLocation();
        showLoadingDialog();
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new CommunityHandler(this);
        }
        return handler;
    }

    @Override
    public void deactivate() {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left: //点击返回
                finish();
                break;
            // Both reload views repeat the start-location-and-show-dialog step from initViews.
            case R.id.loc_store_reload:
                locationClient.startLocation();
                showLoadingDialog();
                break;
            case R.id.nearby_network_reload: //无网络重新加载
                locationClient.startLocation();
                showLoadingDialog();
                break;
            case R.id.btn_add_community: //申请开通小区
                this.openActivity(ApplayAddCommunityActivity.class);
                break;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        listView = (XListView) findViewCompat(R.id.list_es_building);
        // Loading more pages is off; only pull-to-refresh reaches this class, through onRefresh.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows report an id of -1 and are skipped; getItem goes through
                // parent.getAdapter(), which already accounts for the header offset in position.
                if (id == -1) return;
                selectedBlock = (BlockInfoVo) parent.getAdapter().getItem(position);
                navigateToSelectIdentity();
            }
        });
        blockAdapter = new BlockAdapter(this);
        listView.setAdapter(blockAdapter);

        // The no-network layout is itself the reload view, so a tap anywhere on it starts location
        // again.
        noNetworkLayout = (LinearLayout) findViewCompat(R.id.nearby_network_reload);
        noNetworkLayout.setOnClickListener(this);

        emptyLayout = (LinearLayout) findViewCompat(R.id.nearby_nocommunity);

        findViewCompat(R.id.loc_store_reload).setOnClickListener(this);

        // Inflated once with no parent; refreshBlockList attaches and detaches this one instance.
        headerView = getLayoutInflater().inflate(R.layout.header_nearby_choose_community, null);

        findViewCompat(R.id.btn_add_community).setOnClickListener(this);

        //初始化定位
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(this);
        //初始化定位参数
        AMapLocationClientOption aLlocationClientOption = new AMapLocationClientOption();
        //高精度定位模式：会同时使用网络定位和GPS定位，优先返回最高精度的定位结果
        //低功耗定位模式：不会使用GPS和其他传感器，只会使用网络定位（Wi-Fi和基站定位）
        //设置定位模式为低功耗模式
        aLlocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置定位次数（只执行一次）
        aLlocationClientOption.setOnceLocation(true);
        locationClient.setLocationOption(aLlocationClientOption);
        locationClient.startLocation();
        // The dialog shows at once; CommunityHandler or the failed-fix branch in onLocationChanged
        // dismisses it.
        showLoadingDialog();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ((TextView) findViewCompat(R.id.txt_title)).setText("周边小区");
        findViewCompat(R.id.btn_left).setOnClickListener(this);
    }

    /**
     * Stores the dialog in the inherited progressDialog field so dismissProgress can close it;
     * each call replaces the previous one.
     */
    private void showLoadingDialog() {
        progressDialog = LoadingDialog.show(this, getString(R.string.hjapp_loading_getblockinfos), true, null);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts location without the dialog; CommunityHandler ends the list's
        // refresh state through stopRefresh.
        locationClient.startLocation();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onNoProgressRefresh() {

    }

    /**
     * Both targets get selectedBlock. Evidence with a check flag other than 2 opens
     * CheckinResultActivity with it: a flag of 1 goes to the result page. A missing object or a
     * flag of 2 opens TestSelectIdentityActivity.
     */
    private void handleCheckResult(Message msg) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("BlockInfo", selectedBlock);
        if (msg.obj != null) {
            ResidentSelfRegistrationVo evidence = (ResidentSelfRegistrationVo) msg.obj;
            if (evidence.getCheckFlag() != 2) {
                bundle.putSerializable("CheckInEvidenceVo", evidence);
                this.openActivity(CheckinResultActivity.class, bundle, false);
                return;
            }
        }
        this.openActivity(TestSelectIdentityActivity.class, bundle, false);
    }

    private void navigateToSelectIdentity() { //跳转识别页
        Intent intent = new Intent(this, TestSelectIdentityActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BlockInfo", selectedBlock);
        intent.putExtras(bundle);
        // Request code 1001 tags the result coming back from the identity screen.
        startActivityForResult(intent, 1001);
    }

    private void refreshBlockList() {  //刷新列表
        // The header is removed before the data is replaced and added back afterwards, so repeated
        // refreshes never stack duplicate headers.
        listView.removeHeaderView(headerView);
        blockAdapter.clear();
        blockAdapter.addAll(blockList);
        blockAdapter.notifyDataSetChanged();
        listView.addHeaderView(headerView);
    }

    /**
     * Static, holding the activity through a WeakReference, so queued replies do not keep a closed
     * screen alive; messages are ignored once the activity is gone or finishing.
     */
    static class CommunityHandler extends Handler {
        private WeakReference<TestChooseCommunityActivity> activityRef;

        public CommunityHandler(TestChooseCommunityActivity activity) {
            activityRef = new WeakReference<TestChooseCommunityActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TestChooseCommunityActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // The loading dialog is dismissed for every message, before the reply type is
                // checked.
                activity.dismissProgress();
                switch (msg.what) {
                    case 5601://用户周边小区列表获取成功
                        // For these message types, the data bundle is read for both "code" and
                        // "message".
                        String errorCode = msg.getData().get("code").toString();
                        String errorMessage = msg.getData().get("message").toString();
                        // Code "200" ends the refresh as a success; a null payload leaves the
                        // current layout as it is.
                        if (errorCode.equals("200")) {
                            activity.listView.stopRefresh(true);
                            if (msg.obj != null) {
                                activity.blockList = (List<BlockInfoVo>) msg.obj;
                                if (!ListUtils.isEmpty(activity.blockList)) {
                                    activity.listView.setVisibility(View.VISIBLE);
                                    activity.noNetworkLayout.setVisibility(View.GONE);
                                    activity.emptyLayout.setVisibility(View.GONE);
                                    activity.refreshBlockList();
                                } else {
                                    activity.listView.setVisibility(View.GONE);
                                    activity.noNetworkLayout.setVisibility(View.GONE);
                                    activity.emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            activity.listView.stopRefresh(false);
                            // A non-blank server message is shown over the empty layout; with no
                            // message, network availability chooses the layout, and a generic
                            // server error toast is shown either way.
                            if (!FormatUtil.isBlank(errorMessage)) {
                                activity.listView.setVisibility(View.GONE);
                                activity.noNetworkLayout.setVisibility(View.GONE);
                                activity.emptyLayout.setVisibility(View.VISIBLE);
                                ToastUtils.showShort(activity, errorMessage);
                            } else {
                                if (!NetworkUtil.isNetworkAvailable(activity)) {
                                    ToastUtils.showShort(activity, activity.getString(R.string.servererror_str));
                                    activity.listView.setVisibility(View.GONE);
                                    activity.noNetworkLayout.setVisibility(View.VISIBLE);
                                    activity.emptyLayout.setVisibility(View.GONE);
                                } else {
                                    activity.listView.setVisibility(View.GONE);
                                    activity.noNetworkLayout.setVisibility(View.GONE);
                                    activity.emptyLayout.setVisibility(View.VISIBLE);
                                    ToastUtils.showShort(activity, activity.getString(R.string.servererror_str));
                                }
                            }
                        }
                        break;
                    // A failed block request leaves both the message and the layout handling to
                    // the inherited showErrorToast.
                    case -5601://用户周边小区列表获取错误
                        activity.listView.stopRefresh(false);
                        String errorMsg = msg.getData().get("message").toString();
                        String errorCode1 = msg.getData().get("code").toString();
                        activity.showErrorToast(activity, errorCode1, errorMsg, true);
                        break;
                    case 5605: //验证用户身份
                        String code1 = msg.getData().get("code").toString();
                        String message1 = msg.getData().get("message").toString();
                        // A 5605 reply with code "200" carries the check evidence in msg.obj,
                        // which handleCheckResult uses to pick the next screen.
                        if (code1.equals("200")) { //请求操作成功
                            activity.handleCheckResult(msg);
                        } else {
                            activity.showErrorToast(activity, code1, message1, true);
                        }
                        break;
                    case -5001:
                        String code2 = msg.getData().get("code").toString();
                        String message2 = msg.getData().get("message").toString();
                        activity.showErrorToast(activity, code2, message2, true);
                        break;
                    // Any other message type gets only the generic server error toast.
                    default:
                        ToastUtils.showShort(activity, activity.getString(R.string.servererror_str));
                        break;
                }
            }
        }
    }
}
