/*
 * Builds the "more" tab of the main screen: a profile header, a settings button in the shared
 * toolbar, fixed shortcut tiles and a grid of configurable menu items. onCreateView inflates the
 * layout and calls onLoadData, which binds the views and ends with applyBlockState. onResume
 * re-reads the login user, reapplies the block state and fills the header. The block selected in
 * the app helper decides which panel shows, and for block type 1 that block's dynamic config
 * supplies the grid items. Network lookups started from clicks report back through RefreshHandler,
 * which dismisses the shared loading dialog and then opens the matching screen or shows an error.
 */
package com.norvizo.watchfield.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.DynamicConfigVo;
import com.norvizo.drarivik.client.vo.hjapp.edu.DormitoryInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.auth.CheckIdentityActivity;
import com.norvizo.watchfield.activity.auth.CheckIdentityResultActivity;
import com.norvizo.watchfield.activity.discover.InviteFamilyHouseChooseActivity;
import com.norvizo.watchfield.activity.discover.MyCircleListActivity;
import com.norvizo.watchfield.activity.discover.MyfamilyActivity;
import com.norvizo.watchfield.activity.help.ReleaseManagerListActivity;
import com.norvizo.watchfield.activity.house.MyHouseListActivity;
import com.norvizo.watchfield.activity.open.FaceOpendoorActivity;
import com.norvizo.watchfield.activity.setting.PersonalizedSignatureSetActivity;
import com.norvizo.watchfield.activity.setting.SettingActivity;
import com.norvizo.watchfield.activity.setting.UserInfoActivity;
import com.norvizo.watchfield.activity.special.AdviceActivity;
import com.norvizo.watchfield.activity.special.GuideDirectActivity;
import com.norvizo.watchfield.activity.student.EmergencyContactInfoActivity;
import com.norvizo.watchfield.activity.student.MyHouseStudentActivity;
import com.norvizo.watchfield.activity.student.StudentContactListActivity;
import com.norvizo.watchfield.adapter.list.StatusTileAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.service.LoginExpandService;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MarkerInterface;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.HeaderCircleImageView;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for the toolbar, profile and tiles, and as the item listener for
 * the menu grid. The host must be a MainActivity, because onLoadData casts getActivity() to that
 * type.
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener, MarkerInterface, AdapterView.OnItemClickListener {
    private MainActivity activity;
    private UserLoginEntity loginUser;

    public TextView statusBarView;
    private LinearLayout titleBar;
    private LinearLayout signatureLayout;
    private TextView titleView;
    private TextView nickNameView;
    private HeaderCircleImageView headerImage;
    private TextView moodView;
    private ImageButton settingButton;
    private ImageView roleIcon;
    private RelativeLayout profileLayout;
    private RelativeLayout visitorHint;
    private View specialPanel;
    private View normalPanel;
    private GridView gridView;
    /**
     * Set in onResume and onPause; onPause uses resumeTime to work out how many seconds the tab
     * was shown.
     */
    private Date resumeTime, pauseTime;
    private StatusTileAdapter menuAdapter;
    private TextView refreshView;
    /**
     * Shared by the two network-backed clicks in onClick and by RefreshHandler, which dismisses
     * whichever dialog was last stored here.
     */
    private LoadingDialog loadingDialog;

    /**
     * Fixed tile views whose clicks onLoadData routes to onClick. An id added here also needs a
     * case in onClick, or clicks on that tile do nothing.
     */
    private int[] menuIds = {
            R.id.tile_my_house,
            R.id.tile_my_neighbors,
            R.id.tile_emergency,
            R.id.tile_access_authority,
            R.id.tile_parking_manage,
            R.id.tile_my_children,
    };

    /**
     * True only when the selected block is type 1 and its special flag equals 1.
     * openReleaseManager reads it for the event name and for the extra it passes.
     */
    private boolean specialNeighbor = false;
    // 当前小区可显示的菜单项
    private List<Integer> menuItems = new ArrayList<>();
    private Handler handler; // 界面交互刷新

    /**
     * Creates the handler on first use and returns the same instance afterwards, so every request
     * posts to one RefreshHandler.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new RefreshHandler(this);
        }
        return handler;
    }


    /**
     * Holds the fragment through a WeakReference, so a pending message does not keep it alive. A
     * message that arrives after the fragment is collected, or while it is hidden, is dropped
     * without any action.
     */
    static class RefreshHandler extends Handler {
        private WeakReference<MoreFragment> fragmentRef;

        public RefreshHandler(MoreFragment fragment) {
            super();
            this.fragmentRef = new WeakReference<MoreFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MoreFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isVisible()) {
                // fragment is gone or not visible
                return;
            }
            //关闭progressDialog
            if (fragment.loadingDialog != null) {
                fragment.loadingDialog.dismiss();
            }
            // Each case reads the "code" and "message" values from the message data as strings. A
            // code of "200" means success; any other code goes to showErrorToast, whose last
            // argument is false only in the face-door case.
            switch (msg.what) {
                case 5601: //人脸开门
                    String result = msg.getData().get("code").toString();
                    String message = msg.getData().get("message").toString();
                    if (result.equals("200")) {
                        String imgUrl = null;
                        if (msg.obj != null) {
                            imgUrl = (String) msg.obj;
                        }
                        // On success, msg.obj, when present, is the image URL passed to
                        // FaceOpendoorActivity; when it is absent, null is passed on.
                        fragment.openFaceDoor(imgUrl);

                    } else {
                        fragment.showErrorToast(fragment, result, message, false);
                    }
                    break;
                case 2://获取业主详情
                    String blockCode = msg.getData().get("code").toString();
                    String msg2 = msg.getData().get("message").toString();
                    if (blockCode.equals("200")) {
                        if (msg.obj != null) {
                            ResidentBaseInfoVo residentBaseInfo = (ResidentBaseInfoVo) msg.obj;
                            // The resident info is stored in the app helper before either identity
                            // screen opens.
                            App.getInstance().getHelper().setResidentBaseInfo(residentBaseInfo);
                            // A certificate check flag of "0" opens the identity check form; any
                            // other value opens the result screen. Both are started from the
                            // fragment with request code 1, so the result comes back to this
                            // fragment's onActivityResult, which starts LoginExpandService on
                            // RESULT_OK.
                            if (residentBaseInfo.getCertificateCheckFlag().equals("0")) {
                                fragment.startActivityForResult(new Intent(fragment.getActivity(), CheckIdentityActivity.class), 1);
                            }else{
                                fragment.startActivityForResult(new Intent(fragment.getActivity(), CheckIdentityResultActivity.class), 1);
                            }

                        }
                    } else {
                        fragment.showErrorToast(fragment, blockCode, msg2, true);
                    }
                    break;
                case 3:  //获取寝室详情
                    String code2 = msg.getData().get("code").toString();
                    String msg3 = msg.getData().get("message").toString();
                    if (code2.equals("200")) {
                        if (msg.obj != null) {
                            // The dormitory record travels to MyHouseStudentActivity as the
                            // "DormitoryInfoVo" extra. A successful reply without an object only
                            // shows a toast.
                            DormitoryInfoVo dormitoryInfoVo = (DormitoryInfoVo) msg.obj;
                            Intent intent = new Intent();
                            intent.setClass(fragment.getActivity(), MyHouseStudentActivity.class);
                            intent.putExtra("DormitoryInfoVo", dormitoryInfoVo);
                            fragment.getActivity().startActivity(intent);
                        } else {
                            ToastUtils.showShort(fragment.getActivity(), "没有获取到寝室信息");
                        }
                    } else {
                        fragment.showErrorToast(fragment, code2, msg3, true);
                    }
                    break;
                // Failure what-values; -2 and -3 are the values onClick passes to LookdoorApi
                // alongside 2 and 3. Each one shows the code and message through showErrorToast.
                case -5601://获取人脸开门信息不正常
                case -2:
                case -3:
                    fragment.showErrorToast(fragment, msg.getData().get("code").toString(),
                            msg.getData().get("message").toString(), true);
                    break;
                // Any other what-value gets the generic network error toast.
                default:
                    ToastUtils.showShort(fragment.getActivity(), fragment.getString(R.string.net_error));
            }
        }
    }

    /**
     * 打开意见反馈
     */
    private void openAdvice() {
        ListUtils.onEvent(getActivity(), "more_advice");
        startActivity(new Intent(getActivity(), AdviceActivity.class));
    }

    /**
     * 使用指南
     */
    private void openGuide() {
        ListUtils.onEvent(getActivity(), "more_guide");
        startActivity(new Intent(getActivity(), GuideDirectActivity.class));
    }

    /**
     * 提示功能暂未开通
     */
    private void showUnavailable() {
        ToastUtils.showShort(getActivity(), "功能暂未开通");
    }


    /**
     * 打开遗失物品处理流程
     */
    private void openReleaseManager() {
        // The event name depends on specialNeighbor, so applyBlockState must have run first for
        // the right name to be logged. Only users with type id 1 reach the list. It is started
        // through the host activity with request code 111, so its result goes to MainActivity, not
        // to this fragment's onActivityResult. With no login user, nothing opens after the event
        // is logged.
        ListUtils.onEvent(getActivity(), specialNeighbor ? "more_relmanager" : "more_lostmanager");
        if (loginUser != null) {
            if (loginUser.getTypeId() == 1) {
                Intent intent = new Intent(getActivity(), ReleaseManagerListActivity.class);
                intent.putExtra("isSpecialNeibor",specialNeighbor);
                intent.putExtra("showFlag", 0);
                activity.startActivityForResult(intent, 111);
            } else {
                showIdentityDialog();
            }
        }

    }

    /**
     * 打开邻居动态
     */
    private void openNeighbor() {
        ListUtils.onEvent(getActivity(), "more_neibor");

        // Requires at least one registered block first, then a type id 1 login. Other users get
        // the identity dialog, and a missing login user gets nothing.
        if (!ListUtils.isEmpty(App.getInstance().getHelper().getBlockList())) {
            if (loginUser != null) {
                if (loginUser.getTypeId() == 1) {
                    getActivity().startActivity(new Intent(getActivity(), MyCircleListActivity.class));
                } else {
                    showIdentityDialog();
                }
            }
        } else {
            showNeedRegisterDialog();
        }
    }

    /**
     * 打开邀请家人
     */
    private void openInviteFamily() {
        ListUtils.onEvent(getActivity(), "more_access");
        // Needs only a registered block; unlike openNeighbor, it does no role check.
        if (!ListUtils.isEmpty(App.getInstance().getHelper().getBlockList())) {
            startActivity(new Intent(activity, InviteFamilyHouseChooseActivity.class));
        } else {
            showNeedRegisterDialog();
        }
    }
    /**
     * 刷新菜单
     */
    private void refreshMenu() {
        // Replaces the adapter contents with menuItems and redraws the grid. loadMenuItems must
        // run first so the list is current.
        menuAdapter.clear();
        menuAdapter.addAll(menuItems);
        menuAdapter.notifyDataSetChanged();
    }
    //更新菜单背景和功能
    private void applyBlockState() {
        // The stored index can be larger than the current block list allows. For example, with two
        // blocks and a stored index of 3, the index resets to 0 and is saved, so later reads such
        // as the my-house tile in onClick stay in range. An empty list changes nothing, and the
        // panels keep their previous visibility.
        int blockIndex = App.getInstance().getHelper().getBlockIndex(activity);
        List<BlockInfoVo> blockList = App.getInstance().getHelper().getBlockList();
        if (!ListUtils.isEmpty(blockList)) {
            if (blockIndex >= blockList.size()) {
                blockIndex = 0;
                App.getInstance().getHelper().setBlockIndex(blockIndex, activity);
            }
            BlockInfoVo blockInfoVo = blockList.get(blockIndex);
            int blockType = blockInfoVo.getBlockType();
            // Type 1 blocks show the special panel with the config-driven grid. Every other type
            // shows the normal panel and clears specialNeighbor, leaving the grid items as they
            // were.
            if (blockType == 1) {
                loadMenuItems(blockInfoVo);
                // The null check comes first because the flag is a boxed value; comparing a null
                // with == 1 would throw when it is unboxed.
                specialNeighbor = blockInfoVo.getSpecialFlag() != null && blockInfoVo.getSpecialFlag() == 1;
                normalPanel.setVisibility(View.GONE);
                specialPanel.setVisibility(View.VISIBLE);
                refreshMenu();
            } else {
                specialNeighbor = false;
                specialPanel.setVisibility(View.GONE);
                normalPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reapplies the panels and menu for the block index currently stored in the helper.
     * applyBlockState reads the index from there, so a caller must save the new index before
     * calling.
     */
    public void onBlockChanged() {
        applyBlockState();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        LogUtils.logInfo("MoreFragment", "init()");
        // activity and loginUser are set before onReloadData, which needs activity to resolve the
        // toolbar colour.
        activity = (MainActivity) this.getActivity();
        loginUser = ListUtils.getLoginUser(getContext());


        onReloadData();

        // The panels, tiles and grid adapter are all bound before the applyBlockState call at the
        // end. That call toggles the panels and refills the adapter, so calling it earlier would
        // hit null fields.
        specialPanel = findView(R.id.special_panel);
        normalPanel = findView(R.id.normal_panel);

        //菜单项初始化
        for (int id : menuIds) {
            findView(id).setOnClickListener(this);
        }
        profileLayout = (RelativeLayout) findView(R.id.personal_background);
        roleIcon = (ImageView) findView(R.id.img_rola_director);
        nickNameView = (TextView) findView(R.id.tv_user_name);
        signatureLayout = (LinearLayout) findView(R.id.ll_personal_mood);
        moodView = (TextView) findView(R.id.tv_mood);
        refreshView = (TextView) findView(R.id.tv_refresh);
        refreshView.setOnClickListener(this);
        visitorHint = (RelativeLayout) findView(R.id.member_visitor);  //游客
        profileLayout.setOnClickListener(this);
        headerImage = (HeaderCircleImageView) findView(R.id.photo);
        gridView = (GridView) findView(R.id.gridView);
        gridView.setOnItemClickListener(this);
        menuAdapter = new StatusTileAdapter(getContext());
        gridView.setAdapter(menuAdapter);

        applyBlockState();
    }

    @Override
    protected void onReloadData() {

        // Sets up the shared toolbar for this tab: a dark background, the "more" title, the next
        // button hidden, and the back button reused as a gear that onClick sends to
        // SettingActivity.
        titleBar = (LinearLayout) findView(R.id.lnly_toolbar);
        titleBar.setBackgroundColor(ContextCompat.getColor(activity, R.color.outer_space));
        titleBar.setVisibility(View.VISIBLE);
        titleView = (TextView) findView(R.id.tv_toolbar_select);
        titleView.setText(getString(R.string.more));
        findView(R.id.imb_toolbar_next).setVisibility(View.GONE);
        settingButton = (ImageButton) findView(R.id.imb_toolbar_back);
        settingButton.setVisibility(View.VISIBLE);
        settingButton.setImageResource(R.drawable.gear_button);
        settingButton.setOnClickListener(this);

    }

    /**
     * Rebuilds menuItems from the block's dynamic config, whose discover page value is a
     * comma-separated list of item numbers. Empty entries and the numbers 4, 5, 6, 7, 9 and 12 are
     * dropped; for example, "1,3,4,8" yields [1, 3, 8]. With no config JSON or a blank page value,
     * nothing is added and the grid ends up empty. An entry that is not a plain integer makes
     * Integer.valueOf throw NumberFormatException.
     */
    private void loadMenuItems(BlockInfoVo blockInfoVo) {

        //获取自定义菜单项
        String sourceStr2 = "";
        String dynamicConfigJson = blockInfoVo.getDynamicConfigJson();
        DynamicConfigVo dynamicConfigVo;
        if (!FormatUtil.isBlank(dynamicConfigJson)) {
            // Parsed with the app's Gson instance; only the discover page field is used.
            dynamicConfigVo = App.getGson().fromJson(dynamicConfigJson, DynamicConfigVo.class);
            if (!FormatUtil.isBlank(dynamicConfigVo.getDiscoverPage())) {
                sourceStr2 = dynamicConfigVo.getDiscoverPage();
            }
        }

        String[] sourceStrArray = sourceStr2.split(",");
        Log.i("MoreFragment", "sourceStrArray " + Arrays.toString(sourceStrArray));
        // Cleared before filling, so repeated calls from onResume do not stack duplicate items.
        menuItems.clear();
        for (String string : sourceStrArray) {
            if (!TextUtils.isEmpty(string) && !"7".equals(string) && !"4".equals(string) && !"12".equals(string) && !"9".equals(string) && !"5".equals(string) && !"6".equals(string)) {
                menuItems.add(Integer.valueOf(string));
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for request code 1, the identity screens opened by
        // RefreshHandler, starts LoginExpandService; every other result is ignored.
        Activity hostActivity = activity;
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            hostActivity.startService(new Intent(hostActivity, LoginExpandService.class));
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        switch (id) {
            case R.id.imb_toolbar_back:
                startActivity(new Intent(activity, SettingActivity.class));
                break;
            case R.id.personal_background:
                startActivity(new Intent(activity, UserInfoActivity.class));
                break;
            case R.id.ll_personal_mood:
                intent = new Intent(activity, PersonalizedSignatureSetActivity.class);
                Bundle bundle = new Bundle();
                // Passes the current login user to the signature editor as the serializable "bean"
                // extra. onResume attaches this listener only in the type id 1 branch.
                bundle.putSerializable("bean", loginUser);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_refresh:
                // Shows a cancelable loading dialog, then requests resident info. The values 2 and
                // -2 are the what-values RefreshHandler handles for this reply.
                loadingDialog = LoadingDialog.show(getActivity(), getActivity().getString(R.string.loading), true, null);
                LookdoorApi.getResidentBaseInfo(2, -2, getHandler());
                break;
            case R.id.tile_my_house:
                if (ListUtils.isEmpty(App.getInstance().getHelper().getBlockList())) {
                    showNeedRegisterDialog();
                    break;
                }
                // A non-cancelable loading dialog stays up while the dormitory info for the
                // selected block is fetched; the reply is handled as what 3 or -3.
                loadingDialog = LoadingDialog.show(activity, getString(R.string.loading), false, null);
                // Relies on applyBlockState having already clamped the index. voList is
                // non-empty here, as checked above.
                int blockIndex = App.getInstance().getHelper().getBlockIndex(activity);
                List<BlockInfoVo> voList = App.getInstance().getHelper().getBlockList();
                LookdoorApi.getDormitoryInfo(3, -3, voList.get(blockIndex).getBlockCode(), getHandler());

                break;
            case R.id.tile_my_neighbors:
                intent = new Intent(activity, MyCircleListActivity.class);
                startActivity(intent);
                break;
            // The access authority and parking tiles only show the not-yet-available toast.
            case R.id.tile_access_authority:
                ToastUtils.showShort(getActivity(), "功能暂未开通");

                break;
            case R.id.tile_emergency:
                intent = new Intent(activity, EmergencyContactInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.tile_my_children:
                intent =new Intent(getActivity(), StudentContactListActivity.class);
                startActivity(intent);
                break;
            case R.id.tile_parking_manage:
                ToastUtils.showShort(getActivity(),"功能暂未开通");
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_mymore, container, false);
        // Before KitKat, the status bar placeholder view is hidden; from KitKat on, the status bar
        // is made transparent instead.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            statusBarView = (TextView) findView(R.id.status_bar_view);
            if (statusBarView != null) {
                statusBarView.setVisibility(View.GONE);
            }
        } else {
            // 4.4全透明状态栏
            setStatusBarTransparent();
        }
        // onLoadData is called directly once the layout is inflated and the status bar is handled,
        // so views are bound and the block state is applied before the view is returned.
        onLoadData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void openFaceDoor(String url) {
        Intent intent1 = new Intent(getActivity(), FaceOpendoorActivity.class);
        intent1.putExtra("imgUrl", url);
        startActivity(intent1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (id == -1) {//分组标题
            return;
        }
        Object object = parent.getAdapter().getItem(position);
        // Grid items are the Integer menu numbers from menuItems, unboxed here. Numbers 1 to 13
        // map to screens or helpers below; several of them, like any unknown number, only show the
        // not-yet-available toast.
        int intValue = (int) object;
        switch (intValue) {
            case 1:
                ListUtils.onEvent(getActivity(), "more_house");
                startActivity(new Intent(activity, MyHouseListActivity.class));
                break;
            case 2:
                ListUtils.onEvent(getActivity(), "more_family");
                startActivity(new Intent(getActivity(), MyfamilyActivity.class));
                break;
            case 3:
                openNeighbor();
                break;
            case 4:
                ToastUtils.showShort(activity,"该功能暂未开通");
                break;
            case 5:
                ToastUtils.showShort(activity,"该功能暂未开通");
                break;
            case 6:
                openInviteFamily();
                break;
            case 7:
                ToastUtils.showShort(activity,"该功能暂未开通");
                break;
            case 8:
                openReleaseManager();
                break;
            case 9:
                ToastUtils.showShort(activity,"该功能暂未开通");
                break;
            case 10:
                openGuide();
                break;
            case 11:
                openAdvice();
                break;
            case 12:
                ToastUtils.showShort(activity,"该功能暂未开通");
                break;
            case 13:
                showUnavailable();
                break;
            default:
                ToastUtils.showShort(activity,"该功能暂未开通");
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseTime = new Date();
        // Relies on onResume having set resumeTime. The millisecond difference is cast to int
        // before it is divided by 1000, so 12,500 ms is logged as 12 seconds under "MoreStoptime".
        long start = resumeTime.getTime();
        int elapsedSeconds = (int) (pauseTime.getTime() - start) / 1000;
        ListUtils.onEventValue(getActivity(), "MoreStoptime", elapsedSeconds);

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logInfo("MoreFragment", "onResume()");
        resumeTime = new Date();

        // The login user is re-read on every resume and the block state is then reapplied, so the
        // header and panels follow the currently stored user and block.
        loginUser = ListUtils.getLoginUser(getActivity());
        applyBlockState();
        // With no login user, the header views keep whatever they last showed.
        if (loginUser != null) {
            // A blank header URL falls back to the default portrait drawable; otherwise that
            // drawable is passed to loadImage together with the URL.
            if (!FormatUtil.isBlank(loginUser.getHeaderImagUrl())) {
                ListUtils.loadImage(true, R.drawable.img_hometop_headportrait, loginUser.getHeaderImagUrl(), headerImage);
            } else {
                headerImage.setImageResource(R.drawable.img_hometop_headportrait);
            }
            nickNameView.setText(loginUser.getNickName());
            // Type id 1 users get the director icon and a signature line showing their mood, or an
            // edit prompt when it is blank, with the click listener attached. Anyone else gets the
            // visitor icon and hint, and the signature line is hidden.
            if (loginUser.getTypeId() == 1) {//业主
                roleIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_directors));
                visitorHint.setVisibility(View.GONE);
                signatureLayout.setVisibility(View.VISIBLE);
                if (!FormatUtil.isBlank(loginUser.getMood())) {
                    moodView.setText(loginUser.getMood());
                } else {
                    moodView.setText("编辑个性签名");
                }
                signatureLayout.setOnClickListener(this);
            } else {//游客
                roleIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_casual));
                visitorHint.setVisibility(View.VISIBLE);
                signatureLayout.setVisibility(View.GONE);
            }
        }

    }




}
