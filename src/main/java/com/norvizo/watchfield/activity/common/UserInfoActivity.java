/*
 * Shows the logged-in user's profile (avatar, nickname, phone and identity-verification status)
 * and opens the matching editing screen for each tapped row. On start it fills the views from the
 * stored login user, clears the session's resident info and requests it again; the reply comes
 * back through ActivityHandler under what 5601 and sets the verification label. A new avatar comes
 * from the camera (request 1), a gallery URI (request 0) or the crop screen (request 4). Each of
 * these sets avatarBitmap, shows it and calls uploadAvatar, and the 5502 reply stores the returned
 * image URL. Every request opens a loading dialog, and the handler closes it before acting on any
 * reply.
 */
package com.norvizo.watchfield.activity.common;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.norvizo.data.store.SignatureStore;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.PhotoCutActivity;
import com.norvizo.watchfield.activity.auth.CheckIdentityActivity;
import com.norvizo.watchfield.activity.auth.CheckIdentityResultActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.AccountHelper;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.BitmapCropUtil;
import com.norvizo.watchfield.util.BitmapDecoder;
import com.norvizo.watchfield.util.FileUtil;
import com.norvizo.watchfield.util.LogUtil;
import com.norvizo.watchfield.util.StringUtil;
import com.norvizo.watchfield.util.ToastUtil;
import com.norvizo.watchfield.view.ActionSheet;
import com.norvizo.watchfield.view.CircularImage;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.picchoose.PhotoChooserUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 用户信息页面
 */
@SuppressLint("NewApi")
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {
    private TextView titleView;
    //用户头像
    private CircularImage avatarView;
    //昵称
    private TextView nickView;
    //手机号
    private TextView phoneView;
    //实名认证
    private TextView checkView;
    private final int mode = 0;
    /**
     * Target file for the camera capture: created in onSheetItemClick, read back in
     * onActivityResult request 1, and rebuilt in onRestoreInstanceState if the activity was
     * recreated while the camera was open.
     */
    private File photoFile;
    /**
     * Path of the pending camera photo; onSaveInstanceState writes it under "Path" so a recreated
     * activity can still find the photo.
     */
    private String photoPath;
    /**
     * Created on first use by getHandler, so every ApiClient call from this activity replies to
     * the same handler.
     */
    private Handler handler;

    /**
     * Last avatar picked from any source; it is shared between the result handlers and
     * uploadAvatar, which encodes it and so needs it non-null.
     */
    private Bitmap avatarBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        init();
    }

    @Override
    protected void init() {
        super.init();
        initTitleLayout();
        avatarView = (CircularImage) getView(R.id.cover_user_photo_user_info);
        nickView = (TextView) getView(R.id.userinfo_nick_tv);
        phoneView = (TextView) getView(R.id.userinfo_phone_tv);
        checkView = (TextView) getView(R.id.userinfo_check_tv);
        getView(R.id.userinfo_extend_ll).setOnClickListener(this);
        getView(R.id.userinfo_nick_ll).setOnClickListener(this);
        getView(R.id.userinfo_phone_ll).setOnClickListener(this);
        getView(R.id.userinfo_check_ll).setOnClickListener(this);
        getView(R.id.userinfo_changepwd_ll).setOnClickListener(this);
        getView(R.id.userinfo_headimg_ll).setOnClickListener(this);
        getView(R.id.userinfo_signature_ll).setOnClickListener(this);

        // With no stored login user the nickname, phone and avatar views keep their layout
        // defaults.
        UserLoginEntity ule = AccountHelper.getLoginUser(this);
        if (ule != null) {
            phoneView.setText(StringUtil.formatPhone(ule.getLoginNum()));
            nickView.setText(ule.getNickName());
            if (!StringUtil.isEmpty(ule.getHeaderImagUrl())) {
                AccountHelper.displayImage(true, R.drawable.head_man, ule
                        .getHeaderImagUrl(), avatarView, imageLoader);
            } else {
                avatarView.setImageResource(R.drawable.head_man);
            }
        }
        // Clearing the cached resident info makes onResume skip the label update and makes the
        // verification row ignore taps until the fresh reply arrives.
        App.getInstance().getSession().setResidentInfo((ResidentBaseInfoVo) null);
        mCustomProgress = LoadingDialog.show(this, "加载中...", true, null);
        // 5601 is the message code for a successful reply and -5601 for a failed one; both are
        // handled in ActivityHandler.
        ApiClient.getResidentInfo(5601, -5601, getHandler());
    }

    @Override
    protected void initTitleLayout() {
        super.initTitleLayout();
        titleView = (TextView) getView(R.id.tv_top_title);
        titleView.setText(R.string.user_info);
        getView(R.id.btn_top_info).setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both paths call the superclass, but a visible loading dialog is first dismissed and
        // dropped, so a later reply's dismissProgressDialog finds nothing to close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCustomProgress != null && mCustomProgress.isShowing()) {
                mCustomProgress.dismiss();
                mCustomProgress = null;
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserLoginEntity ule = AccountHelper.getLoginUser(this);
        if (ule != null) {
            nickView.setText(ule.getNickName());
            // The label is refreshed only when resident info is cached; a null check flag shows
            // "未验证" directly.
            if (App.getInstance().getSession().getResidentInfo() != null) {
                if (App.getInstance().getSession().getResidentInfo().getCertificateCheckFlag() != null) {
                    refreshCertificateStatus();
                } else {
                    checkView.setText("未验证");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled camera, gallery or crop screen leaves
        // the current avatar as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //拍照回来、
                case 1: {
                    // The camera wrote the full image to photoFile through EXTRA_OUTPUT; it is
                    // decoded at about the avatar view's size before it is compressed and
                    // uploaded.
                    if (photoFile != null && photoFile.exists()) {
                        avatarBitmap = BitmapDecoder.decode(photoFile.getAbsolutePath(), avatarView.getWidth(), avatarView.getHeight());
                        avatarBitmap = PhotoChooserUtil.compress(avatarBitmap, 50);
                        avatarView.setImageBitmap(avatarBitmap);
                        if (avatarBitmap != null) {
                            avatarView.setImageBitmap(avatarBitmap);
                            mCustomProgress = LoadingDialog.show(this, "正在保存...", false, null);
                            uploadAvatar();
                        }
                        // Clearing the path keeps a later onSaveInstanceState from saving this
                        // photo again, which would make onRestoreInstanceState upload it a second
                        // time.
                        photoPath = null;
                    }
                }
                break;
                //从相册返回，
                case 0: {
                    ContentResolver resolver = getContentResolver();
                    try {
                        // A gallery pick returns the image URI in the result intent; getBitmap
                        // loads it at full size and it is then cropped to the avatar view's width
                        // and height.
                        Uri originalUri = data.getData();
                        Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                        Cursor cursor = managedQuery(originalUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        cursor.moveToFirst();
                        avatarBitmap = BitmapCropUtil.crop(photo, avatarView.getWidth(), avatarView.getHeight());
                    } catch (IOException e) {
                        Log.e("UserInfoActivity", e.toString());
                    }

                    // This runs after an IOException too, so the upload only starts when
                    // avatarBitmap holds a bitmap.
                    if (avatarBitmap != null) {
                        avatarBitmap = PhotoChooserUtil.compress(avatarBitmap, 50);
                        avatarView.setImageBitmap(avatarBitmap);
                        mCustomProgress = LoadingDialog.show(this, "正在保存...", false, null);
                        uploadAvatar();
                    }
                }
                break;
                // Request 2 comes back from either identity screen; the check status may have
                // changed there, so resident info is fetched again.
                case 2:
                    //更新信息
                    mCustomProgress = LoadingDialog.show(this, "加载中...", false, null);
                    ApiClient.getResidentInfo(5601, -5601, getHandler());
                    break;

                case 4:


                    try {
                        // The crop screen leaves its result in the session as getCroppedImage; if
                        // loading it throws, the case ends without uploading.
                        avatarBitmap = PhotoChooserUtil.loadBitmap(App.getInstance().getSession().getCroppedImage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }

                    avatarBitmap = PhotoChooserUtil.compress(avatarBitmap, 50);
                    avatarView.setImageBitmap(avatarBitmap);
                    mCustomProgress = LoadingDialog.show(this, "正在保存...", false, null);
                    uploadAvatar();

                    break;
            }
        }
    }

    private void uploadAvatar() {
        // Encodes the avatar as JPEG at quality 100, then as Base64 with DEFAULT flags, which
        // wraps the text into lines; the reply arrives as 5502 on success or -5502 on failure.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        String avatarStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

        ApiClient.uploadHeadImage(5502, -5502, getHandler(), avatarStr);
    }

    @Override
    public void onClick(View v) {
        // The login user is read once per tap and shared by the branches below.
        UserLoginEntity ule = AccountHelper.getLoginUser(this);
        switch (v.getId()) {
            //头像
            case R.id.userinfo_headimg_ll:
                // The ActionSheet theme is set before the chooser is built so the sheet picks up
                // that style.
                setTheme(R.style.ActionSheetStyleiOS7);
                showPhotoChooser();
                break;
            //其他资料
            case R.id.userinfo_extend_ll:
                // Only users whose isResident is 1 may open the extra-info screen; all others get
                // a toast.
                if (ule.getIsResident() == 1) {
                    startActivity(new Intent(this, ResidentOtherInfoActivity.class));
                } else {
                    ToastUtil.show(this, "该功能仅对业主开放！");
                }
                break;

            //手机号码
            case R.id.userinfo_phone_ll:
                startActivity(new Intent(this, ChangeUserNumberActivity.class));
                break;
            //更改密码
            case R.id.userinfo_changepwd_ll:
                startActivity(new Intent(this, ChangePasswordNewActivity.class));
                break;
            //实名认证
            case R.id.userinfo_check_ll:
                // While resident info is still null (for example before the 5601 reply), a tap
                // here does nothing.
                if (App.getInstance().getSession().getResidentInfo() != null) {
                    String flag = App.getInstance().getSession().getResidentInfo().getCertificateCheckFlag();
                    // 未验证
                    if (flag == null || flag.equals("0")) {
                        startActivityForResult(new Intent(this, CheckIdentityActivity.class), 2);
                    } else {
                        startActivityForResult(new Intent(this, CheckIdentityResultActivity.class), 2);
                    }

                }
                break;
            case R.id.userinfo_nick_ll:
                startActivity(new Intent(this, NameSetActivity.class));
                break;

            case R.id.userinfo_signature_ll:
                if (ule != null) {
                    // Only typeId 1 may edit the signature; the whole login entity is passed as a
                    // Serializable under "bean". Other types get the auth tip dialog.
                    if (ule.getTypeId() == 1) {
                        Intent intent2 = new Intent(this, PersonalizedSignatureSetActivity.class);
                        Bundle bundle2 = new Bundle();
                        bundle2.putSerializable("bean", ule);
                        intent2.putExtras(bundle2);
                        startActivity(intent2);
                    } else {
                        showAuthTipDialog();
                    }
                }
                break;

            case R.id.btn_top_info:
                finish();
                break;

            case R.id.tv_right_title:
                finish();
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the "Path" saved by onSaveInstanceState so a photo taken while the activity was
        // destroyed is still shown and uploaded. A null path makes new File throw, and the
        // catch-all below swallows that.
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("UserInfoActivity", "拍摄异常，获取原来的path");
        try {
            photoFile = new File(savedInstanceState.getString("Path"));
            if (photoFile != null && photoFile.exists()) {
                avatarBitmap = BitmapDecoder.decode(photoFile.getAbsolutePath(), avatarView.getWidth(), avatarView.getHeight());
                avatarView.setImageBitmap(avatarBitmap);
                if (avatarBitmap != null) {
                    avatarView.setImageBitmap(avatarBitmap);
                    mCustomProgress = LoadingDialog.show(this, "正在保存...", true, null);
                    uploadAvatar();
                    // Both fields are cleared after the upload starts so the same photo is not
                    // sent again on a later restore.
                    photoFile = null;
                    photoPath = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Path", photoPath);
    }

    //图片选择器
    public void showPhotoChooser() {
        // Button order fixes the indexes that onSheetItemClick switches on: 0 is "拍照" (camera) and
        // 1 is "从相册中选择" (gallery).
        ActionSheet.createBuilder(this, getFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("拍照", "从相册中选择").setCancelableOnTouchOutside(true).setListener(this).show();
    }


    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
    }

    @Override
    public void onSheetItemClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0:
                // The name comes from the current time in milliseconds, e.g. the image dir plus
                // "1234567890123.jpg", so each capture gets a new file.
                photoPath = FileUtil.getImageDir() + System.currentTimeMillis()
                        + ".jpg";
                photoFile = new File(photoPath);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                        .fromFile(photoFile));
                startActivityForResult(intent, 1);
                break;
            case 1:
                // The picker's static lists and counter are shared state, so they are reset before
                // the crop screen opens; the session photo type 1 and the "Type" extra "1" are set
                // for that screen.
                PhotoChooserUtil.bitmapList.clear();
                PhotoChooserUtil.pathList.clear();
                PhotoChooserUtil.selectedCount = 0;
                App.getInstance().getSession().setPhotoType(1);
                Intent intent1 = new Intent();
                intent1.setClass(this, PhotoCutActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("Type", "1");
                // The crop screen returns under request 4, whose handler reads the cropped image
                // from the session.
                startActivityForResult(intent1, 4);

                break;
        }

    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new ActivityHandler(this);
        }
        return handler;
    }

    /**
     * Static, and it holds the activity only weakly, so pending network replies do not keep a
     * closed activity in memory.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<UserInfoActivity> activityRef;

        public ActivityHandler(UserInfoActivity activity) {
            activityRef = new WeakReference<UserInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserInfoActivity activity = activityRef.get();
            // Replies that arrive after the activity is collected or finishing are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Dismissing before the switch means every reply, including failures, closes the
            // loading dialog.
            activity.dismissProgressDialog();

            switch (msg.what) {
                case 5502:// 上传头像
                    // The reply bundle must carry "code" and "message"; a missing key would make
                    // toString throw here.
                    String code = msg.getData().get("code").toString();
                    String message = msg.getData().get("message").toString();
                    // "200" means success, and msg.obj then carries the new image URL, which is
                    // written to the session's login user and to SignatureStore. A null obj means
                    // no update and no toast.
                    if (code.equals("200")) {
                        if (msg.obj != null) {
                            SignatureStore store = new SignatureStore(App.getInstance());
                            App.getInstance().getSession().getLoginUser().setHeaderImagUrl((String) msg.obj);
                            store.saveHeaderImageUrl((String) msg.obj);

                            ToastUtil.show(activity, "保存成功");

                        }
                    } else {
                        // Any other code is passed to responseExcepAction with the server's
                        // message.
                        activity.responseExcepAction(activity, code, message, true);
                    }
                    break;

                case 5601: {// 获取业主实名信息
                    String code2 = msg.getData().get("code").toString();
                    String message2 = msg.getData().get("message").toString();

                    if (code2.equals("200")) {
                        if (msg.obj != null) {
                            // On success msg.obj is the resident's base info; caching it in the
                            // session lets onResume and the verification row read it.
                            ResidentBaseInfoVo vo = (ResidentBaseInfoVo) msg.obj;
                            LogUtil.d("MainApplication", App.getGson().toJson(vo));
                            App.getInstance().getSession().setResidentInfo(vo);
                            activity.refreshCertificateStatus();
                        }
                    } else {
                        activity.responseExcepAction(activity, code2, message2, true);
                    }
                    break;
                }

                // Negative codes are the failure replies for both requests and go to the same
                // error handling.
                case -5601:
                case -5502:
                    activity.responseExcepAction(activity, msg.getData().get("code").toString(), msg.getData().get("message").toString(), true);
                    break;
                // Any what value not listed above shows the generic network failure toast.
                default:
                    ToastUtil.show(activity, activity.getString(R.string.this_internet_fail));
                    break;
            }
        }
    }

    /**
     * Maps the cached check flag to a label: "0" is 未验证, "1" is 审核中, "2" is 已认证 and "3" is 审核失败;
     * e.g. "2" shows "已认证". A null or empty flag shows 未验证, any other value leaves the label
     * unchanged, and with no cached info nothing happens.
     */
    private void refreshCertificateStatus() {
        ResidentBaseInfoVo vo = App.getInstance().getSession().getResidentInfo();
        if (vo != null) {
            LogUtil.i("MainApplication", App.getGson().toJson(vo));
            String status = App.getInstance().getSession().getResidentInfo().getCertificateCheckFlag();
            if (!StringUtil.isEmpty(status)) {
                switch (status) {
                    // 未实名
                    case "0":
                        checkView.setText("未验证");
                        break;
                    // 审核中
                    case "1":
                        checkView.setText("审核中");
                        break;

                    // 已认证
                    case "2":
                        checkView.setText("已认证");
                        break;

                    // 审核失败
                    case "3":
                        checkView.setText("审核失败");
                        break;
                }
            } else {
                checkView.setText("未验证");
            }
        }
    }
}
