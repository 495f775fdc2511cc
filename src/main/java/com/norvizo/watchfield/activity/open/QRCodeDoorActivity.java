/*
 * Shows a door-opening QR code for the block passed in the intent extra "bean" and lets the user
 * share it as an image. After onCreate fixes imagePath, initViews either builds today's code
 * locally or asks LookdoorApi for the content, whose reply reaches QrMessageHandler. A
 * QrCodeRunnable renders each QR string on a background thread into the single file at imagePath.
 * QrImageUpdater then either shows that file or, for a share request, sends its path through
 * saveHandler to ListUtils.shareImage. onDestroy deletes the file.
 */
package com.norvizo.watchfield.activity.open;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.StringAdapter;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.FileUtils;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.QrCodeUtil;
import com.norvizo.watchfield.util.StatusBarHelper;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * 功能描述:二维码开门
 */
public class QRCodeDoorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created on first use by getMessageHandler and handed to LookdoorApi, so the server reply is
     * delivered to QrMessageHandler.
     */
    private Handler messageHandler;

    /**
     * Overwritten in initViews by ListUtils.getOpenDoorType; onClick compares it with the
     * EnumStatus QR types to choose how sharing works.
     */
    private int doorType = 2;

    /**
     * Package-private so QrCodeRunnable can read its dynamic config on the worker thread; assigned
     * once from the intent in onCreate.
     */
    BlockInfoVo blockInfo;

    /**
     * Becomes true once the first share message is handled; after that, saveQrViewAsImage skips
     * capturing the view and resends whatever file is at imagePath.
     */
    private boolean imageSaved = false;

    /**
     * Container whose drawing cache is captured when the third-party QR type is shared.
     */
    private View qrView;

    private TextView blockNameText;
    private TextView titleText;
    private TextView refreshText;
    private TextView qrTitleText;

    /**
     * One path serves every step: QrCodeRunnable writes the generated code here, QrImageUpdater
     * decodes it, saveQrViewAsImage overwrites it with the view capture, and onDestroy deletes it.
     */
    String imagePath = null;

    /**
     * Share-settings popup; showSharePopup builds a new one on every call.
     */
    private PopupWindow popupWindow;

    /**
     * List position picked in the open-count page, passed as the open count to buildQrContent; it
     * stays 0 if nothing is picked.
     */
    private int selectedIndex;
    /**
     * End of the picked day in yyyy-MM-dd HH:mm:ss form; null until a date is chosen in the popup.
     */
    private String endTime;

    /**
     * Created with the activity, so it runs on the UI thread. A what-1 message carries an absolute
     * file path, which it marks as saved and passes to the share call.
     */
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                imageSaved = true;
                ListUtils.shareImage(QRCodeDoorActivity.this, (String) msg.obj);
            }
        }
    };

    @SuppressLint("InlinedApi")
    @Override
    protected void initStatusBar() {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices skip it and get only
        // the helper's tint.
        if (Build.VERSION.SDK_INT >= 19){
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);
        }
        // White status bar tint, matching the white title bar set in initListeners.
        StatusBarHelper helper = new StatusBarHelper(this);
        helper.setStatusBarTintColor(ContextCompat.getColor(this, R.color.white));
        helper.setLightMode(true);
        helper.setTopPadding(0);
    }

    public Handler getMessageHandler() {
        // A single QrMessageHandler holds the activity weakly, so a reply that arrives after the
        // activity is gone touches no views.
        if (messageHandler == null) {
            messageHandler = new QrMessageHandler(this);
        }

        return messageHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_code_door);

        // Forces full window brightness; 255 maps to 1.0 in setBrightness.
        setBrightness(255);

        blockInfo = (BlockInfoVo) getIntent().getSerializableExtra("bean");

        // Must be set before initViews, because initViews may start a QrCodeRunnable that writes
        // to this path.
        imagePath = getStorageDir(this) + File.separator + "qr_door.jpg";

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A popup still on screen is dismissed so its window does not outlive the activity.
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow = null;
        }

        // Removes the generated or captured image, so the shared file does not stay in app
        // storage.
        FileUtils.deleteFile(imagePath);
    }

    //亮度 0 -- 255
    public void setBrightness(int brightness){
        Window localWindow = getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        // Scales 0..255 to the 0.0..1.0 range of screenBrightness: 255 gives 1.0 and 128 gives
        // about 0.50.
        float f = brightness / 255.0F;
        localLayoutParams.screenBrightness = f;
        localWindow.setAttributes(localLayoutParams);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Has to run before the branch below, because it assigns refreshText, which the local QR
        // branch makes visible.
        initListeners();

        findViewCompat(R.id.qr_share_btn).setOnClickListener(this);

        blockNameText = (TextView) findViewCompat(R.id.qr_block_text);
        qrTitleText = (TextView) findViewCompat(R.id.qr_title_text);

        ImageView qrImage = (ImageView) findViewCompat(R.id.qr_image);

        qrView = findViewCompat(R.id.qr_container);

        blockNameText.setText("\u5f53\u524d\u6240\u5c45\u4f4f\u5c0f\u533a\uff1a" + blockInfo.getBlockName());
        qrTitleText.setText(blockInfo.getBlockName() + "\u5f00\u95e8\u4e8c\u7ef4\u7801");

        doorType = ListUtils.getOpenDoorType(blockInfo);

        // The local QR type gets a refresh action and a code valid until the end of today. Every
        // other type asks the server for the QR content behind a loading dialog.
        if(doorType == EnumStatus.app_opendoor_type_QRcodeOpen.getIntValue()) {
            refreshText.setVisibility(View.VISIBLE);
            generateTodayQrCode();
        } else {
            progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);

            // The first two arguments, 3 and -3, are the same what values QrMessageHandler
            // switches on; a reply under 3 with code 200 carries the QR content in msg.obj.
            LookdoorApi.createInvitationQr(3, -3, blockInfo.getBlockCode(), "" + doorType, getMessageHandler());
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // White title bar with the grey back icon, a title, and a green refresh action on the
        // right.
        findViewCompat(R.id.user_title_bar).setBackgroundColor(0xffffffff);
        findViewCompat(R.id.iv_back).setOnClickListener(this);

        titleText = (TextView) findViewCompat(R.id.title_text);
        titleText.setText("\u626b\u63cf\u5f00\u95e8");
        titleText.setTextColor(getResources().getColor(R.color.label));

        // Assigned here for every door type but made visible only for the local QR type; tapping
        // it regenerates today's code through onClick.
        refreshText = (TextView) findViewCompat(R.id.right_open_door_text);
        refreshText.setText("\u5237\u65b0");
        refreshText.setTextColor(getResources().getColor(R.color.green));
        refreshText.setOnClickListener(this);

        ((ImageView) findViewCompat(R.id.iv_back)).setBackgroundResource(R.drawable.back_gray_selector);
    }

    /**
     * 功能描述:生成截止到今天23:59:59的二维码
     */
    private void generateTodayQrCode() {
        // Keeps today's date and moves the time to 23:59:59. A call at 09:15:30 yields the same
        // day at 23:59:59, so the code expires at midnight.
        Date date = new Date();
        date.setHours(23);
        date.setMinutes(59);
        date.setSeconds(59);


        // The code for the user's own use allows one opening; the share path passes selectedIndex
        // instead.
        String content = buildQrContent(FormatUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss"), 1);

        generateQrCode(content, false);
    }

    private String buildQrContent(String endTime, int openDoorTimes) {
        // QrCodeUtil encodes the logged-in user, the block code, the end time and the open count
        // into the text the QR code holds.
        UserLoginEntity loginEntity = ListUtils.getLoginUser(this);
        return QrCodeUtil.encodeQrContent(loginEntity, blockInfo.getBlockCode(), endTime, openDoorTimes);
    }

    private void generateQrCode(String content, boolean saveImage) {
        // Encoding and file writing run off the UI thread; results come back through
        // QrImageUpdater via runOnUiThread.
        new Thread(new QrCodeRunnable(this, content, saveImage)).start();
    }

    private void saveQrViewAsImage() {
        // The cache must be enabled and built here so that the delayed task below can read it with
        // getDrawingCache.
        qrView.setDrawingCacheEnabled(true);
        qrView.buildDrawingCache();

        // Posted 10 ms later on saveHandler, so the capture, the write and the share message all
        // run on the UI thread after this click returns.
        saveHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // First share: write the view as a quality-100 JPEG over imagePath, then send its
                // path. Later shares skip the capture and resend the existing file.
                if (!imageSaved){
                    Bitmap bitmap = qrView.getDrawingCache();

                    File destImg = new File(imagePath);

                    // Write errors are only logged; the path is still sent to the share step
                    // below.
                    try {
                        FileOutputStream fos = new FileOutputStream(destImg);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    Message msg = saveHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = destImg.getAbsolutePath();
                    saveHandler.sendMessage(msg);

                    // Releases the cached bitmap once it has been written to the file.
                    qrView.destroyDrawingCache();
                } else {
                    File destImg = new File(imagePath);
                    Message msg = saveHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = destImg.getAbsolutePath();
                    saveHandler.sendMessage(msg);
                }
            }
        }, 10);
    }

    /**
     * Called by QrImageUpdater after a share-mode code is written. It sends the file path through
     * saveHandler after 10 ms without capturing the view, so the shared image is the generated
     * code itself.
     */
    final void sendSavedImagePath() {
        saveHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                File destImg = new File(imagePath);
                Message msg = saveHandler.obtainMessage();
                msg.what = 1;
                msg.obj = destImg.getAbsolutePath();
                saveHandler.sendMessage(msg);
            }
        }, 10);
    }

    @Override
    public void onClick(View v) {
        // isNotFastClick comes from BaseActivity; when it returns false the tap is ignored.
        if (!isNotFastClick())
            return;

        switch (v.getId()) {
            case R.id.right_open_door_text:
                generateTodayQrCode();
                break;
            case R.id.iv_back:
                finish();
                break;
            // btn_confirm is in the share popup and is wired to this listener there. It renders a
            // code with the picked end time and open count, and because saveImage is true the
            // written file is shared instead of shown.
            case R.id.btn_confirm:
                popupWindow.dismiss();
                generateQrCode(buildQrContent(endTime, selectedIndex), true);
                break;
            case R.id.qr_share_btn:
                ListUtils.onEvent(this, "qrcode_share");
                // The local QR type opens the share-settings popup and the third-party type shares
                // a capture of the visible view; other types do nothing.
                if (doorType == EnumStatus.app_opendoor_type_QRcodeOpen.getIntValue()) {
                    showSharePopup();
                } else if (doorType == EnumStatus.app_opendoor_type_3thQRcodeOpen.getIntValue()){
                    saveQrViewAsImage();
                }
                break;
            default:
                break;
        }
    }

    private String getStorageDir(Context context) {
        // Uses the app's external files directory when external storage is mounted. It falls back
        // to the internal files directory when storage is not mounted or getExternalFilesDir
        // returns null.
        String cacheDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = context.getExternalFilesDir(null);
            if (sdcardDir != null) {
                cacheDir = sdcardDir.getAbsolutePath();
            }
        }

        if (cacheDir == null) {
            cacheDir = context.getFilesDir().getAbsolutePath();
        }

        return cacheDir;
    }

    /**
     * 功能描述:弹出分享二维码的设置窗口
     */
    private void showSharePopup() {
        // Drops the previous reference, because a new popup is built on every call.
        popupWindow = null;

        @SuppressLint("InflateParams") final View popupView = getLayoutInflater().inflate(R.layout.popup_qr_share, null);
        popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        // Semi-transparent dark background behind the popup content.
        ColorDrawable drawable = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.setFocusable(false);

        final View backView = popupView.findViewById(R.id.btn_back);
        final TextView titleView = (TextView) popupView.findViewById(R.id.tv_title);
        final TextView dateView = (TextView) popupView.findViewById(R.id.et_input_end_time);
        final TextView countView = (TextView) popupView.findViewById(R.id.et_input_count);
        // confirmView is the btn_cancel view; its click handler below either leaves a list page or
        // dismisses the popup.
        final View confirmView = popupView.findViewById(R.id.btn_cancel);
        View countLayout = popupView.findViewById(R.id.ll_input_count);
        View pickDateLayout = popupView.findViewById(R.id.ll_input_end_time);
        // One list serves both the count picker and the date picker. Each opener refills the
        // adapter and replaces the item listener, so only the current page's listener is active.
        final XListView listView = (XListView) popupView.findViewById(R.id.lv_users);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        final StringAdapter adapter = new StringAdapter(this);
        listView.setAdapter(adapter);

        final Button confirmButton = (Button) popupView.findViewById(R.id.btn_confirm);

        // Enables confirmButton while the date field has text and disables it when the field is
        // empty; picking a count does not affect it.
        dateView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });

        // Switches the popup to the count page: hides backView, slides the list in and fills it
        // with ListUtils.getOpenCountOptions.
        countLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backView.setVisibility(View.GONE);
                titleView.setText("\u8bf7\u9009\u62e9\u5f00\u95e8\u6b21\u6570");
                listView.setVisibility(View.VISIBLE);
                listView.setAnimation(AnimationUtils.makeInAnimation(QRCodeDoorActivity.this, false));

                adapter.clear();
                adapter.addAll(ListUtils.getOpenCountOptions());
                adapter.notifyDataSetChanged();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Shows the chosen label and returns to the form through confirmView. The
                        // list position, not the label, is stored as the open count.
                        String count = (String) parent.getAdapter().getItem(position);
                        countView.setText(count);
                        confirmView.performClick();

                        selectedIndex = position;
                    }
                });
            }
        });

        // Same page switch as the count picker, filled with ListUtils.getEndDateOptions.
        pickDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backView.setVisibility(View.GONE);
                titleView.setText("\u8bf7\u9009\u62e9\u622a\u6b62\u65e5\u671f");
                listView.setVisibility(View.VISIBLE);
                listView.setAnimation(AnimationUtils.makeInAnimation(QRCodeDoorActivity.this, false));

                adapter.clear();
                adapter.addAll(ListUtils.getEndDateOptions());
                adapter.notifyDataSetChanged();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String date = (String) parent
                                .getAdapter().getItem(position);
                        dateView.setText(date);
                        confirmView.performClick();

                        // Parses the chosen label with the pattern given here, moves it to
                        // 23:59:59 and reformats it, so a label for the 5th of a month becomes
                        // that day at 23:59:59 in yyyy-MM-dd HH:mm:ss.
                        Date endDate = FormatUtil.parseDate(date, "yyyy\u5e74MM\u6708dd\u65e5");
                        endDate.setHours(23);
                        endDate.setMinutes(59);
                        endDate.setSeconds(59);
                        endTime = FormatUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:ss");
                    }
                });
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a list page is showing, returns to the form and restores its title; on the
                // form, closes the popup.
                if (popupView.findViewById(R.id.lv_users).getVisibility() == View.VISIBLE) {
                    backView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);

                    backView.setAnimation(AnimationUtils.makeInAnimation(QRCodeDoorActivity.this, true));
                    titleView.setText("\u8bf7\u8bbe\u7f6e\u5206\u4eab\u4e8c\u7ef4\u7801");

                } else {
                    popupWindow.dismiss();
                }
            }
        });

        // The confirm button uses the activity's onClick, case btn_confirm.
        confirmButton.setOnClickListener(this);

        // Every dismissal restores full window alpha, undoing the dimming applied just before the
        // popup is shown.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        popupWindow.setAnimationStyle(R.style.AnimBottom);

        // Dims the activity to half opacity while the popup is open.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        // Anchored at the bottom of the activity's root container, full width.
        popupWindow.showAtLocation((View) findViewById(R.id.ll_all_container), Gravity.BOTTOM, 0, 0);
    }

    /**
     *  功能描述:接收查询数据
     */
    static class QrMessageHandler extends Handler {
        /**
         * Held weakly, so a pending reply does not keep a finished activity in memory.
         */
        private WeakReference<QRCodeDoorActivity> activityRef;

        public QrMessageHandler(QRCodeDoorActivity act) {
            activityRef = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            QRCodeDoorActivity act = activityRef.get();
            // Replies that arrive after the activity has started finishing are ignored; otherwise
            // the loading dialog closes before any outcome is handled.
            if (act != null && !act.isFinishing()){
                act.dismissProgress();

                String code = msg.getData().get("code").toString();
                String message = msg.getData().get("message").toString();

                // what 3 with code 200 renders msg.obj as the displayed QR code. what 3 with any
                // other code, or -3, shows the server message when it is not blank. Any other
                // value shows a generic request-failed toast.
                switch (msg.what){
                    case 3:
                        if (code.equals("200")){
                            act.generateQrCode((String) msg.obj, false);
                        } else {
                            if (!FormatUtil.isBlank(message))
                                ToastUtils.showShort(act, "" + message);
                        }
                        break;
                    case -3:
                        if (!FormatUtil.isBlank(message))
                            ToastUtils.showShort(act, "" + message);
                        break;
                    default:
                        ToastUtils.showShort(act, act.getString(R.string.request_failed));
                        break;
                }
            }
        }
    }
}
