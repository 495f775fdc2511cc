/*
 * Lists the residential blocks near the device and starts check-in for the block the user taps.
 * initViews sets up a one-shot, battery-saving location request. Each fix sends its longitude and
 * latitude to LookdoorApi.getBlockInfos, and every server reply comes back as a Message to
 * CommunityHandler, which closes the progress dialog and switches on message.what. A block reply
 * fills the list or switches to the empty or no-network layout. A tap on a row stores
 * selectedBlock and asks for the user's self-registrations, and handleCheckinResult routes that
 * reply to the next screen. Each branch that changes the layout shows one of the list, empty
 * layout and no-network layout and hides the other two.
 */
package com.norvizo.watchfield.activity.checkin;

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

public class ChooseCommunityActivity extends BaseActivity implements AMapLocationListener, XListView.XListViewListener, LocationSource, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, PoiSearch.OnPoiSearchListener, View.OnClickListener {
    private AMapLocationClient locationClient;
    private BlockAdapter adapter;
    private LinearLayout emptyLayout;
    private View headerView;
    private Handler handler;
    private XListView listView;
    private LinearLayout noNetworkLayout;
    /**
     * Holds the last block list that came with code "200" and a non-null payload; refreshBlockList
     * copies it into the adapter.
     */
    private List<BlockInfoVo> blockList;
    /**
     * Holds the block of the last tapped row; handleCheckinResult passes it on as "BlockInfo" to
     * whichever screen opens next.
     */
    private BlockInfoVo selectedBlock;

    /**
     * Routes a successful self-registration reply. A non-null ResidentSelfRegistrationVo whose
     * checkFlag is set and is not 2 (for example 1) opens CheckinResultActivity with both the
     * block and the record. A null payload, a null flag or a flag of 2 opens
     * SelectIdentityActivity with only the block.
     */
    private void handleCheckinResult(Message message) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("BlockInfo", selectedBlock);
        if(message.obj != null ) {
            ResidentSelfRegistrationVo registrationVo = (ResidentSelfRegistrationVo) message.obj;
            if (registrationVo.getCheckFlag() != null && registrationVo.getCheckFlag() != 2){
                bundle.putSerializable("CheckInEvidenceVo", registrationVo);
                openActivity(CheckinResultActivity.class, bundle, false);
            }else{
                openActivity(SelectIdentityActivity.class, bundle, false);
            }
        } else {
            openActivity(SelectIdentityActivity.class, bundle, false);
        }
    }

    /**
     * Refills the adapter from blockList. The header is removed first and added back last, so
     * repeated refreshes leave a single header row above the data.
     */
    private void refreshBlockList() {
        listView.removeHeaderView(headerView);
        adapter.clear();
        adapter.addAll(blockList);
        adapter.notifyDataSetChanged();
        listView.addHeaderView(headerView);
    }

    private void showLoadingDialog() {
        progressDialog = LoadingDialog.show(this, getString(R.string.locating), true, null);
    }

    /**
     * This is the LocationSource callback. It does not keep the passed listener; it only restarts
     * the location request and shows the locating dialog, and the fix arrives through
     * onLocationChanged.
     */
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationClient.startLocation();
        showLoadingDialog();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ((TextView) findViewCompat(R.id.tv_title)).setText("周边小区");
        findViewCompat(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Creates the handler lazily on first use. Both LookdoorApi calls in this screen receive this
     * same instance, so every reply reaches CommunityHandler.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new CommunityHandler(this);
        }
        return handler;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Tapping the no-network layout or the reload text retries the whole flow: a fresh
            // one-shot fix followed by a new block request.
            case R.id.ll_no_network:
                locationClient.startLocation();
                showLoadingDialog();
                break;
            case R.id.tv_reload:
                locationClient.startLocation();
                showLoadingDialog();
                break;
            case R.id.btn_nav_right:
                openActivity(ApplayAddCommunityActivity.class);
                break;
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_choose_community);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The client is stopped and destroyed before the superclass teardown, so it delivers no
        // more fixes to this listener.
        locationClient.stopLocation();
        locationClient.onDestroy();
        super.onDestroy();
    }

    public void deactivate() {
    }

    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onNoProgressRefresh() {
    }

    /**
     * A null location is ignored. Error code 0 means a usable fix, and its coordinates go to the
     * server as strings together with 5601 and -5601, the what codes CommunityHandler matches for
     * this request. Any other error code ends the attempt here: the dialog closes, and the empty
     * layout appears if the network is up, the no-network layout otherwise.
     */
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                LookdoorApi.getBlockInfos(5601, -5601, String.valueOf(aMapLocation.getLongitude()), String.valueOf(aMapLocation.getLatitude()), getHandler());
                return;
            }
            ToastUtils.showShort(this, "很抱歉，守望领域无法获取到您当前的位置。");
            dismissProgress();
            if (NetworkUtil.isNetworkAvailable(this)) {
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);
                return;
            }
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    public void onPoiSearched(PoiResult poiResult, int i) {
    }

    /**
     * Pull-to-refresh only restarts location and shows no dialog. CommunityHandler ends the list's
     * refresh state through stopRefresh once the block reply arrives.
     */
    public void onRefresh() {
        locationClient.startLocation();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        listView = (XListView) findViewCompat(R.id.list);
        // Paging is switched off, which leaves onLoadMore empty; only pull-to-refresh stays
        // active.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // Rows with id -1, such as the header view, are ignored. The position is looked up
                // in the view's own adapter, which counts header rows, rather than in BlockAdapter
                // directly.
                if (j != -1) {
                    progressDialog = LoadingDialog.show(ChooseCommunityActivity.this, getString(R.string.loading), false, null);
                    // 5605 and -5001 are the what codes CommunityHandler matches for this reply.
                    // handleCheckinResult later reads selectedBlock, which is set on the next
                    // line.
                    LookdoorApi.getSelfRegistrations(5605, -5001, getHandler());
                    selectedBlock = (BlockInfoVo) adapterView.getAdapter().getItem(i);
                }
            }
        });
        adapter = new BlockAdapter(this);
        listView.setAdapter(adapter);
        noNetworkLayout = (LinearLayout) findViewCompat(R.id.ll_no_network);
        noNetworkLayout.setOnClickListener(this);
        emptyLayout = (LinearLayout) findViewCompat(R.id.ll_empty);
        findViewCompat(R.id.tv_reload).setOnClickListener(this);
        // The header is inflated without a parent and kept, so refreshBlockList can remove and
        // re-add the same view.
        headerView = getLayoutInflater().inflate(R.layout.community_header_layout, null);
        findViewCompat(R.id.btn_nav_right).setOnClickListener(this);
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(this);
        AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
        // One-shot mode gives a single onLocationChanged callback per startLocation call, so every
        // retry or refresh must call startLocation again.
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        aMapLocationClientOption.setOnceLocation(true);
        locationClient.setLocationOption(aMapLocationClientOption);
        locationClient.startLocation();
        showLoadingDialog();
    }

    /**
     * Holds the activity through a WeakReference. A reply that arrives after the activity is
     * collected or is finishing is dropped without touching its views.
     */
    static class CommunityHandler extends Handler {
        private WeakReference<ChooseCommunityActivity> activityRef;

        public CommunityHandler(ChooseCommunityActivity chooseCommunityActivity) {
            activityRef = new WeakReference<>(chooseCommunityActivity);
        }

        public void handleMessage(Message message) {
            super.handleMessage(message);
            ChooseCommunityActivity chooseCommunityActivity = activityRef.get();
            if (chooseCommunityActivity != null && !chooseCommunityActivity.isFinishing()) {
                // Every reply that reaches an active screen closes the progress dialog first,
                // whatever its code.
                chooseCommunityActivity.dismissProgress();
                switch (message.what) {
                    // For -5001 only the server's code and message are toasted; no screen opens
                    // and selectedBlock keeps its value.
                    case -5001:
                        chooseCommunityActivity.showErrorToast(chooseCommunityActivity, message.getData().get("code").toString(), message.getData().get("message").toString(), true);
                        return;
                    // For -5601 the pull-to-refresh header is ended as failed, and the server's
                    // code and message are shown.
                    case -5601:
                        chooseCommunityActivity.listView.stopRefresh(false);
                        chooseCommunityActivity.showErrorToast(chooseCommunityActivity, message.getData().get("code").toString(), message.getData().get("message").toString(), true);
                        return;
                    default:
                        switch (message.what) {
                            case 5605:
                                String checkinCode = message.getData().get("code").toString();
                                String checkinInfo = message.getData().get("message").toString();
                                // Only the text code "200" counts as success. Any other code is
                                // shown as an error toast, and no screen opens.
                                if (checkinCode.equals("200")) {
                                    chooseCommunityActivity.handleCheckinResult(message);
                                    return;
                                }
                                chooseCommunityActivity.showErrorToast(chooseCommunityActivity, checkinCode, checkinInfo, true);
                                return;
                            case 5601:
                                String listCode = message.getData().get("code").toString();
                                String listInfo = message.getData().get("message").toString();
                                // On "200", a null payload leaves the layouts as they were. A
                                // non-empty list shows the list view, and an empty list shows the
                                // empty layout.
                                if (listCode.equals("200")) {
                                    chooseCommunityActivity.listView.stopRefresh(true);
                                    if (message.obj != null) {
                                        chooseCommunityActivity.blockList = (List) message.obj;
                                        if (!ListUtils.isEmpty(chooseCommunityActivity.blockList)) {
                                            chooseCommunityActivity.listView.setVisibility(View.VISIBLE);
                                            chooseCommunityActivity.noNetworkLayout.setVisibility(View.GONE);
                                            chooseCommunityActivity.emptyLayout.setVisibility(View.GONE);
                                            chooseCommunityActivity.refreshBlockList();
                                            return;
                                        }
                                        chooseCommunityActivity.listView.setVisibility(View.GONE);
                                        chooseCommunityActivity.noNetworkLayout.setVisibility(View.GONE);
                                        chooseCommunityActivity.emptyLayout.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    return;
                                }
                                // Non-200 replies pick the layout by cause. A server message is
                                // toasted over the empty layout. With no message, the no-network
                                // layout appears only when the network is down; otherwise the
                                // empty layout appears with a generic load-failure toast.
                                chooseCommunityActivity.listView.stopRefresh(false);
                                if (!FormatUtil.isBlank(listInfo)) {
                                    chooseCommunityActivity.listView.setVisibility(View.GONE);
                                    chooseCommunityActivity.noNetworkLayout.setVisibility(View.GONE);
                                    chooseCommunityActivity.emptyLayout.setVisibility(View.VISIBLE);
                                    ToastUtils.showShort(chooseCommunityActivity, listInfo);
                                    return;
                                } else if (!NetworkUtil.isNetworkAvailable(chooseCommunityActivity)) {
                                    ToastUtils.showShort(chooseCommunityActivity, chooseCommunityActivity.getString(R.string.load_fail));
                                    chooseCommunityActivity.listView.setVisibility(View.GONE);
                                    chooseCommunityActivity.noNetworkLayout.setVisibility(View.VISIBLE);
                                    chooseCommunityActivity.emptyLayout.setVisibility(View.GONE);
                                    return;
                                } else {
                                    chooseCommunityActivity.listView.setVisibility(View.GONE);
                                    chooseCommunityActivity.noNetworkLayout.setVisibility(View.GONE);
                                    chooseCommunityActivity.emptyLayout.setVisibility(View.VISIBLE);
                                    ToastUtils.showShort(chooseCommunityActivity, chooseCommunityActivity.getString(R.string.load_fail));
                                    return;
                                }
                            default:
                                // Any other what code only shows the generic load-failure toast.
                                ToastUtils.showShort(chooseCommunityActivity, chooseCommunityActivity.getString(R.string.load_fail));
                                return;
                        }
                }
            }
        }
    }
}
