/*
 * Shows the door password for the block passed in the intent extra "bean" and shares a capture of
 * the on-screen container as a JPEG. initViews picks the password source from the block's dynamic
 * config: types 4 and 5 get ListUtils.getDynamicPassword, and anything else goes to showPassword,
 * which prefers the block's fixed password. Sharing writes the capture to imagePath the first time
 * and resends that same file afterwards through saveHandler.
 */
package com.norvizo.watchfield.activity.open;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.DynamicConfigVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.StatusBarHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能描述:展示开门密码
 */
public class ShowDoorPwdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set once from the intent in onCreate, before initViews reads it.
     */
    private BlockInfoVo blockInfo;

    private TextView blockNameText;
    private TextView pwdText;
    private TextView titleText;

    /**
     * Container whose drawing cache is captured as the shared image.
     */
    private View qrView;

    /**
     * True once the first share message has been handled; later shares reuse the file at imagePath
     * without capturing again.
     */
    private boolean imageSaved = false;

    /**
     * Assigned at the end of initViews; saveQrViewAsImage writes the capture here.
     */
    private String imagePath = null;

    /**
     * Runs on the UI thread; a what-1 message carries the image path, which it marks as saved and
     * passes to ListUtils.shareImage.
     */
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                imageSaved = true;
                ListUtils.shareImage(ShowDoorPwdActivity.this, (String) msg.obj);
            }
        }
    };

    @Override
    protected void initListeners() {
        super.initListeners();
        // Grey title bar with a back button and the page title.
        findViewCompat(R.id.user_title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.gray_label_bg));
        findViewCompat(R.id.iv_back).setOnClickListener(this);
        titleText = (TextView) findViewCompat(R.id.title_text);
        titleText.setText("\u5bc6\u7801\u5f00\u95e8");
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void initStatusBar() {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices get only the helper's
        // tint.
        if (Build.VERSION.SDK_INT >= 19){
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);
        }
        StatusBarHelper helper = new StatusBarHelper(this);
        helper.setStatusBarTintColor(ContextCompat.getColor(this, R.color.white));
        helper.setLightMode(true);
        helper.setTopPadding(0);
    }

    @Override
    public void onClick(View v) {
        // Taps rejected by isNotFastClick from BaseActivity are ignored.
        if (!isNotFastClick())
            return;

        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_share_door_pwd:
                saveQrViewAsImage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_door_pwd);

        blockInfo = (BlockInfoVo) getIntent().getSerializableExtra("bean");

        // Must come after blockInfo is read, because initViews dereferences it.
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();

        initListeners();

        blockNameText = (TextView) findViewCompat(R.id.post_record_time_text);
        // Fails if the intent had no "bean" extra, since blockInfo would be null.
        blockNameText.setText("\u5f53\u524d\u6240\u5c45\u4f4f\u5c0f\u533a\uff1a" + blockInfo.getBlockName());

        pwdText = (TextView) findViewCompat(R.id.tv_door_password);

        findViewCompat(R.id.btn_share_door_pwd).setOnClickListener(this);

        UserLoginEntity loginUserEntity = ListUtils.getLoginUser(this);
        String configJson = blockInfo.getDynamicConfigJson();

        if (!FormatUtil.isBlank(configJson)) {
            DynamicConfigVo configVo = App.getGson().fromJson(configJson, DynamicConfigVo.class);
            // A configured type that is absent or not numeric falls back to showPassword.
            int doorType;
            try {
                doorType = Integer.valueOf(configVo.getAppOpendoorType());
            } catch (NumberFormatException e) {
                doorType = -1;
            }
            // A type of "5" selects the dynamic password, while "2" goes to showPassword.
            switch (doorType) {
                case 4:
                    pwdText.setText(ListUtils.getDynamicPassword(loginUserEntity, blockInfo));
                    break;
                case 5:
                    pwdText.setText(ListUtils.getDynamicPassword(loginUserEntity, blockInfo));
                    break;
                default:
                    showPassword(loginUserEntity);
                    break;
            }
        } else {
            showPassword(loginUserEntity);
        }

        qrView = findViewCompat(R.id.qr_container);

        // Set only here; sharing before initViews finishes would have no path to write to.
        imagePath = getStorageDir(this) + File.separator + "qr_door.jpg";
    }

    private void showPassword(UserLoginEntity loginUserEntity) {
        // A non-blank fixed password wins; otherwise the dynamic password is shown.
        if (!FormatUtil.isBlank(blockInfo.getOpenDoorPwd())) {
            pwdText.setText(blockInfo.getOpenDoorPwd());
        } else {
            pwdText.setText(ListUtils.getDynamicPassword(loginUserEntity, blockInfo));
        }
    }

    private String getStorageDir(Context context) {
        // Prefers the external files directory when storage is mounted and it is available;
        // otherwise uses the internal files directory.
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

    private void saveQrViewAsImage() {
        // The cache must be built before the delayed task reads it with getDrawingCache.
        qrView.setDrawingCacheEnabled(true);
        qrView.buildDrawingCache();

        // Runs 10 ms later on the UI thread, after this click returns.
        saveHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // First share writes a quality-100 JPEG of the view and sends its path; later
                // shares only resend the existing file.
                if (!imageSaved){
                    Bitmap bitmap = qrView.getDrawingCache();

                    File destImg = new File(imagePath);

                    // Write errors are only logged; the path is sent to sharing regardless.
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

                    // Releases the cached bitmap after it has been written.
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
}
