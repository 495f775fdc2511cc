/*
 * Shows the emergency help menu and makes sure the guarantee amount (ensureAmount) is known before
 * any of the three help flows starts: missing child, lost pet or finding relatives. Loading the
 * screen requests the amount at once. A tap made before the amount arrives stores the wanted flow
 * in pendingType, and the amount reply then calls sendEmergencyRequest to start it. Every server
 * reply comes back as a Message to the one EmergencyHandler, which caches the fetched list and
 * opens the matching screen, or shows a prompt when the list is empty. Request 111 results either
 * close this screen or refetch the amount.
 */
package com.norvizo.watchfield.activity.help;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.pay.AmountInfo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.discover.MyfamilyActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.StatusBarHelper;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.serhatsurguvec.swipablelayout.SwipeableLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 紧急求助主页面
 */
public class EmergencyActivity extends BaseActivity implements OnClickListener, SwipeableLayout.b_2 {

    private SwipeableLayout swipeLayout;
    /**
     * Flow waiting for the amount: 1 find relatives, 2 missing child, 3 lost pet. 99, or any other
     * value, means none, so sendEmergencyRequest does nothing; onResume puts it back to 99.
     */
    private int pendingType = 99;
    /**
     * Null until a code-200 amount reply (what 4) sets it. The tap handlers test it for null to
     * choose between fetching the list directly and fetching the amount first. It is passed as the
     * "Money" extra to the child and pet screens, and a 99 result from request 111 clears it.
     */
    private String ensureAmount;
    /**
     * Created lazily by getHandler, so every request made by this screen replies to the same
     * handler.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up its views.
        setContentView(2131361862);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();

        initListeners();

        findViewCompat(R.id.emergency_find_person).setOnClickListener(this);
        findViewCompat(R.id.emergency_missing_children).setOnClickListener(this);
        findViewCompat(R.id.emergency_missing_pet).setOnClickListener(this);
        findViewCompat(R.id.emergency_phone).setOnClickListener(this);
        swipeLayout = (SwipeableLayout) findViewCompat(R.id.swipeLayout);
        swipeLayout.setOnLayoutCloseListener(this);
        //返回箭头
        findViewCompat(R.id.rl_title_left).setOnClickListener(this);
        showLoadingAndRequest();
    }

    /**
     * 展示加载提示框 并发起保险金额的请求
     */
    private void showLoadingAndRequest() {
        // Clears any loading dialog still showing before progressDialog is overwritten, so the
        // older dialog is not left on screen without a reference.
        dismissProgress();
        String msg = getString(R.string.loading);
        progressDialog = LoadingDialog.showCancelableOutside(this, msg,
                true, false, null);
        // The 4 and -4 match the handler's amount case and one of its error cases.
        LookdoorApi.getAmount(4, -4, getHandler());
    }

    @Override
    protected void initListeners() {
        // Clears the title text, hides the back-arrow image and paints the title bar with the same
        // color resource that initStatusBar uses for the status bar tint.
        super.initListeners();
        TextView tv = (TextView) findViewCompat(R.id.tv_title);
        tv.setText("");

        // With the image hidden, back taps land on the rl_title_left container, which onClick
        // handles the same way.
        findViewCompat(R.id.img_title_left).setVisibility(View.GONE);
        tv.setTextColor(ContextCompat.getColor(this, R.color.white));

        findViewCompat(R.id.titlrbar_layout).setBackgroundColor(ContextCompat.getColor(this, 2131034368));
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void initStatusBar() {
        // On KitKat and later the status bar is made translucent so the content can sit beneath
        // it, and the helper then tints it to match the title bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);
        }
        StatusBarHelper statusBar = new StatusBarHelper(this);
        statusBar.setStatusBarTintColor(ContextCompat.getColor(this, 2131034368));
        statusBar.setLightMode(true);
        statusBar.setAlpha(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same transition as the back arrow. The event is still passed to
        // super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(2130772023, 2130772026);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears any queued flow when the screen comes back. Example: after a 99 result,
        // onActivityResult refetches the amount, this resets pendingType, and the new amount reply
        // then only refreshes ensureAmount without reopening a screen.
        pendingType = 99;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emergency_phone:
                //紧急求助电话
                ListUtils.onEvent(this, "emergency_phone");
                openActivity(EnmergencyPhoneListActivity.class);
                break;

            case R.id.img_title_left:
            case R.id.rl_title_left:
                finish();
                overridePendingTransition(2130772023, 2130772026);
                break;

            case R.id.emergency_missing_children:
                //儿童失踪求助
                ListUtils.onEvent(this, "emergency_childlost");
                String msg = getString(R.string.loading);
                // Cancelling this dialog closes the whole screen, not just the pending request.
                progressDialog = LoadingDialog.show(this, msg, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                // 若已经得到安保金额
                if (ensureAmount != null) {
                    //拉取家庭信息
                    LookdoorApi.getRelationFamilyInfo(1, -1, "2", getHandler());
                } else {
                    // Example: tapping before the amount arrives sets 2. When the what-4 reply
                    // sets ensureAmount, sendEmergencyRequest calls getRelationFamilyInfo(1, -1,
                    // "2"), exactly as an immediate tap would.
                    pendingType = 2;
                    showLoadingAndRequest();
                }
                break;
            case R.id.emergency_missing_pet:
                //宠物丢失求助
                ListUtils.onEvent(this, "emergency_petlost");
                msg = getString(R.string.loading);
                progressDialog = LoadingDialog.show(this, msg, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                // 若已经得到安保金额
                if (ensureAmount != null) {
                    //拉取宠物信息
                    LookdoorApi.getPetInfos(2, -2, getHandler());
                } else {
                    // Same queuing as the child entry; the amount reply then leads to
                    // getPetInfos(2, -2).
                    pendingType = 3;
                    showLoadingAndRequest();
                }


                break;
            case R.id.emergency_find_person:
                //寻找亲友
                ListUtils.onEvent(this, "emergency_help");
                msg = getString(R.string.loading);
                progressDialog = LoadingDialog.show(this, msg, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                // 若已经得到安保金额
                if (ensureAmount != null) {
                    //拉取亲友信息
                    LookdoorApi.getRelationFamilyInfo(3, -3, "1", getHandler());
                } else {
                    // Same queuing; the amount reply then leads to getRelationFamilyInfo(3, -3,
                    // "1").
                    pendingType = 1;
                    showLoadingAndRequest();
                }
                break;
        }
    }

    @Override
    public void a() {
        finish();
        overridePendingTransition(2130772023, 2130772026);
    }

    /**
     * 集中得到Handler的地方
     *
     * @return handler
     */
    public Handler getHandler() {
        // One EmergencyHandler per activity instance; later calls return the same object.
        if (handler == null) {
            handler = new EmergencyHandler(this);
        }
        return handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 111, used for the child and pet release screens, is handled. RESULT_OK
        // passes OK up to this screen's caller and closes it. A result of 99 clears the amount and
        // requests it again, so the next tap sees a fresh value.
        super.onActivityResult(requestCode, resultCode, data);
        // 安保金额支付
        if (resultCode == RESULT_OK) {
            if (requestCode == 111) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            if (resultCode == 99) {
                if (requestCode == 111) {
                    ensureAmount = null;
                    showLoadingAndRequest();
                }
            }
        }
    }

    /**
     * Static and holding only a weak reference, so a late reply does not keep a closed activity in
     * memory. Replies that arrive after the activity is gone or finishing are dropped.
     */
    static class EmergencyHandler extends Handler {
        private WeakReference<EmergencyActivity> activityRef;

        public EmergencyHandler(EmergencyActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final EmergencyActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            String code;
            String info;
            // Runs before the switch, so every reply, whether success, error or an unknown code,
            // ends the loading dialog.
            activity.dismissProgress();
            // what 1 = child family list, 3 = relatives list, 2 = pet list, 4 = amount. The
            // negative values are the error replies for the same requests.
            switch (msg.what) {
                // 儿童信息
                case 1:
                    // 1、获得code
                    code = msg.getData().get("code").toString();
                    // 2、获得message
                    info = msg.getData().get("message").toString();
                    // Only the exact string "200" counts as success. Any other code shows an error
                    // toast and stops.
                    if (code.equals("200")) {
                        List cache = (List) msg.obj;

                        // A list that ListUtils.isEmpty rejects leads to the "add a child" prompt
                        // (index 0) instead of the release screen.
                        if (!ListUtils.isEmpty(cache)) {
                            // The list is cached before the next screen opens.
                            App.getInstance().getHelper().saveCache(cache); // 亲友信息本地缓存

                            Intent intent = new Intent(activity, LostPersionReleaseActivity.class);
                            intent.putExtra("Money", activity.ensureAmount);
                            // Started for result 111 so that onActivityResult can close this
                            // screen or refetch the amount.
                            activity.startActivityForResult(intent, 111);
                        } else {
                            //显示家庭成员表为空时的提示框
                            activity.showAddPrompt(0);
                        }
                    } else {
                        activity.showErrorToast(activity, code, info, true);
                        return;
                    }
                    break;
                // 亲友信息
                case 3:
                    // 1、获得code
                    code = msg.getData().get("code").toString();
                    // 2、获得message
                    info = msg.getData().get("message").toString();
                    if (code.equals("200")) {
                        ArrayList cache = (ArrayList) msg.obj;

                        if (!ListUtils.isEmpty(cache)) {
                            App.getInstance().getHelper().saveCache(cache); // 亲友信息本地缓存

                            // Started without a result, so nothing this screen does reacts to how
                            // it ends.
                            Intent intent = new Intent(activity, FindPersonHelpActivity.class);
                            Bundle bundle = new Bundle();
                            // The whole list travels under the key "famliyVos", spelled as written
                            // here.
                            bundle.putSerializable("famliyVos", cache);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        } else {
                            // An empty relatives list shows the "add family" prompt (index 2).
                            activity.showAddPrompt(2);
                        }
                    } else {
                        activity.showErrorToast(activity, code, info, true);
                        return;
                    }
                    break;

                // 宠物信息
                case 2:
                    // 1、获得code
                    code = msg.getData().get("code").toString();
                    // 2、获得message
                    info = msg.getData().get("message").toString();
                    if (code.equals("200")) {
                        List cache = (List) msg.obj;

                        if (!ListUtils.isEmpty(cache)) {
                            // Pets go to their own cache, not the shared one used for child and
                            // relative lists.
                            App.getInstance().getHelper().savePetCache(cache);

                            Intent intent = new Intent(activity, LostPetReleaseActivity.class);
                            intent.putExtra("Money", activity.ensureAmount);
                            activity.startActivityForResult(intent, 111);
                        } else {
                            // An empty pet list shows the "add a pet" prompt (index 1).
                            activity.showAddPrompt(1);
                        }
                    } else {
                        activity.showErrorToast(activity, code, info, true);
                        return;
                    }
                    break;
                // 安保信息
                case 4:
                    // 1、获得code
                    code = msg.getData().get("code").toString();
                    // 2、获得message
                    info = msg.getData().get("message").toString();
                    if (code.equals("200")) {
                        AmountInfo newAmount = (AmountInfo) msg.obj;

                        LogUtils.logDebug("handle", App.getGson().toJson(newAmount));
                        // Storing the amount before sendEmergencyRequest matters, because the
                        // flows it starts pass ensureAmount along. On the first request from
                        // initViews, pendingType is 99 and nothing is started.
                        activity.ensureAmount = newAmount.getEnsureAmount();

                        activity.sendEmergencyRequest();

                    } else {
                        activity.showErrorToast(activity, code, info, true);
                        return;
                    }
                    break;
                // 发生错误
                case -1:
                case -3:
                case -2:
                case -4:
                    // Errors leave pendingType and ensureAmount untouched, so the next tap simply
                    // tries again.
                    code = msg.getData().get("code").toString();
                    info = msg.getData().get("message").toString();
                    activity.showErrorToast(activity, code, info, true);
                    break;
                // 默认
                default:
                    // Any other what value shows a generic string resource.
                    ToastUtils.showShort(activity, activity.getString(2131558912));
                    break;
            }
        }
    }

    /**
     * 紧急求助
     */
    private void sendEmergencyRequest() {
        // Maps pendingType to the same calls the tap handlers make when the amount is already
        // known. pendingType is not cleared here; only onResume resets it.
        if (pendingType == 1) {
            //拉取亲友信息
            LookdoorApi.getRelationFamilyInfo(3, -3, "1", getHandler());
        } else if (pendingType == 2) {
            //拉取家庭成员信息
            LookdoorApi.getRelationFamilyInfo(1, -1, "2", getHandler());
        } else if (pendingType == 3) {
            //拉取宠物信息
            LookdoorApi.getPetInfos(2, -2, getHandler());
        }
    }

    /**
     * 记录个人信息未填写（0儿童，1宠物，2家人）
     */
    protected void showAddPrompt(final int index) {
        // Index 0 is children, 1 is pets, and any other value is family. The index picks the
        // title, the text resource and the image.
        String title;
        String content;
        if (index == 0) {
            title = "还没有添加儿童？";
            content = getString(2131558800);
        } else {
            if (index == 1) {
                title = "还没有添加宠物？";
                content = getString(2131558802);
            } else {
                title = "还没有添加家人？";
                content = getString(2131558801);
            }
        }
        // Reuses the loadingDialog field for this prompt.
        loadingDialog = new MessageDialog(this, 2131624138, title, content);
        loadingDialog.show();
        // Tapping outside the dialog or on the close icon both dismiss it.
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.findViewById(R.id.close_pop_layout).setVisibility(View.VISIBLE);
        loadingDialog.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });

        ImageView imageView = (ImageView) loadingDialog.findViewById(R.id.img);
        imageView.setImageDrawable(ContextCompat.getDrawable(this,
                index == 0 ? 2131166045 : (index == 1
                ? 2131166047
                : 2131166046)));

        TextView content_tv = (TextView) loadingDialog.findViewById(R.id.content);
        // Only the family prompt aligns its text to the left; the child and pet prompts center it.
        content_tv.setGravity(index == 2 ? Gravity.LEFT : Gravity.CENTER);
        Button leftButton = (Button) loadingDialog.findViewById(R.id.cancel);
        leftButton.setBackgroundResource(2131165973);
        String buttonText;
        if (index == 0) {
            buttonText = "";
        } else {
            if (index == 1) {
                buttonText = "";
            } else {
                buttonText = "";
            }
        }
        leftButton.setText(buttonText);
        leftButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                loadingDialog.dismiss();

                // Every prompt type opens the same family screen, where the missing entries can be
                // added.
                Intent intent = new Intent(EmergencyActivity.this, MyfamilyActivity.class);
                startActivity(intent);
            }
        });
        Button contactBtn = (Button) loadingDialog.findViewById(R.id.enter);
        // The second button is hidden, leaving a single action.
        contactBtn.setVisibility(View.GONE);
    }
}
