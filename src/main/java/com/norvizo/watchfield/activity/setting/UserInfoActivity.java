/*
 * Shows the logged-in user's profile: masked login number, nickname, avatar and
 * identity-verification status. Taps on the rows open other screens. On creation it clears the
 * cached resident info and requests it again through LookdoorApi; a weakly-held Handler receives
 * the reply, stores it on the shared helper and refreshes the status label. A new avatar can come
 * from a camera capture (request 1), the crop screen (request 4) or a gallery Uri (request 0).
 * Each path decodes and compresses a bitmap into avatarBitmap, shows it and calls uploadAvatar.
 * The camera file path is saved across instance-state loss so onRestoreInstanceState can still
 * upload the photo.
 */
package com.norvizo.watchfield.activity.setting;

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

import app.cache.UserLoginDao;

import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.PhotoCutActivity;
import com.norvizo.watchfield.activity.auth.CheckIdentityActivity;
import com.norvizo.watchfield.activity.auth.CheckIdentityResultActivity;
import com.norvizo.watchfield.activity.login.ChangePasswordNewActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.BitmapUtil;
import com.norvizo.watchfield.util.BitmapUtils;
import com.norvizo.watchfield.util.FileUtils;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.ActionSheet;
import com.norvizo.watchfield.view.CircularImage;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.picchoose.PicLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 用户信息页
 */
@SuppressLint("NewApi")
public class UserInfoActivity extends BaseActivity implements
        View.OnClickListener, ActionSheet.ActionSheetListener {

    /**
     * Created lazily by getHandler and passed to each LookdoorApi call here, so every response is
     * delivered to this activity's handler.
     */
    private Handler handler;
    private TextView titleView;
    private TextView nickNameView;
    private CircularImage avatarImage;
    private TextView loginNumView;
    private TextView authStatusView;
    /**
     * Path of the pending camera output file chosen in onSheetItemClick; onSaveInstanceState
     * writes it under "Path" so a recreated activity can find the photo.
     */
    private String photoPath;
    /**
     * Camera output file; the request 1 result reads it only when it is non-null and exists on
     * disk.
     */
    private File photoFile;
    /**
     * Latest decoded avatar; uploadAvatar compresses this field, so every caller sets it before
     * the upload.
     */
    private Bitmap avatarBitmap = null;

    /**
     * Static nested class holding only a WeakReference, so a queued message does not keep a
     * destroyed activity alive; it handles the replies of the resident-info and avatar-upload
     * requests.
     */
    static class UserInfoHandler extends Handler {
        private WeakReference<UserInfoActivity> activityRef;

        public UserInfoHandler(UserInfoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final UserInfoActivity activity = activityRef.get();
            // Messages that arrive after the activity was collected or began finishing are
            // dropped, so no views of a dead screen are touched.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Each reply, success or failure, closes the loading dialog shown before its request.
            activity.dismissProgress();

            // The positive what values are the success ids passed to LookdoorApi and the negative
            // ones the matching failure ids; any other value shows the network-error toast.
            switch (msg.what) {
                case 5601:
                    String code = msg.getData().get("code").toString();
                    String errorMsg = msg.getData().get("message").toString();
                    // The server code is compared as a string and only "200" counts as success; a
                    // success with a null obj changes nothing and shows no toast.
                    if (code.equals("200")) {
                        if (msg.obj != null) {
                            ResidentBaseInfoVo residentBaseInfoVo = (ResidentBaseInfoVo) msg.obj;
                            LogUtils.logInfo("MainApplication", App.getGson().toJson(residentBaseInfoVo));
                            // Stored on the shared helper so updateAuthStatus, onResume and the
                            // verification row all read this same object.
                            App.getInstance().getHelper().setResidentBaseInfo(residentBaseInfoVo);
                            activity.updateAuthStatus();
                        }
                    } else {
                        activity.showErrorToast(activity, code, errorMsg, true);
                    }
                    break;
                case 5502:
                    String code1 = msg.getData().get("code").toString();
                    String message = msg.getData().get("message").toString();
                    if (code1.equals("200")) {
                        if (msg.obj != null) {
                            // On upload success obj is the new avatar URL; it is written both to
                            // the in-memory login user and to the local login cache so the two
                            // agree.
                            UserLoginDao loginDao = new UserLoginDao(
                                    App.getInstance());
                            App.getInstance().getHelper()
                                    .getLoginUser()
                                    .setHeaderImagUrl((String) msg.obj);
                            loginDao.updateHeaderImage((String) msg.obj);
                            ToastUtils.showShort(activity, "保存成功");
                        }
                    } else {
                        activity.showErrorToast(activity, code1, message, true);
                    }
                    break;

                // Failure ids carry their own code and message in the message data and show them
                // through the same error toast as a non-200 reply.
                case -5601:
                case -5502:
                    activity.showErrorToast(activity, msg.getData().get("code").toString(), msg.getData().get("message").toString(), true);
                    break;

                default:
                    ToastUtils.showShort(activity, activity.getString(R.string.net_error));
                    break;
            }
        }
    }

    /**
     * Maps the cached certificate check flag to the status label. A blank flag and "0" give the
     * same label, and "1", "2" and "3" each have their own; any other value leaves the label as it
     * was. Does nothing while no resident info is cached.
     */
    private void updateAuthStatus() {
        ResidentBaseInfoVo residentBaseInfoVo = App.getInstance().getHelper().getResidentBaseInfo();
        if (residentBaseInfoVo != null) {
            LogUtils.logDebug("MainApplication", App.getGson().toJson(residentBaseInfoVo));
            String status = App.getInstance().getHelper().getResidentBaseInfo().getCertificateCheckFlag();
            if (FormatUtil.isBlank(status)) {
                authStatusView.setText("未验证");
            } else {
                switch (status) {
                    case "0":
                        authStatusView.setText("未验证");
                        break;
                    case "1":
                        authStatusView.setText("审核中");
                        break;
                    case "2":
                        authStatusView.setText("已认证");
                        break;
                    case "3":
                        authStatusView.setText("审核失败");
                        break;
                }
            }
        }
    }

    /**
     * Encodes avatarBitmap as JPEG at quality 100, then Base64 with DEFAULT flags, which wrap
     * lines, and posts it; the reply comes back to the handler as 5502 or -5502. Callers show the
     * saving dialog first, and the handler closes it.
     */
    private void uploadAvatar() {

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
        String str = Base64.encodeToString(bs.toByteArray(), Base64.DEFAULT);
        LookdoorApi.saveHeadImg(5502, -5502, getHandler(), str);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Runs before the lookups below; it sets the title text and the back-button listener.
        initListeners();

        avatarImage = (CircularImage) findViewCompat(R.id.user_avatar_civ);
        nickNameView = (TextView) findViewCompat(R.id.nick_name_tv);
        loginNumView = (TextView) findViewCompat(R.id.login_number_tv);
        authStatusView = (TextView) findViewCompat(R.id.auth_status_tv);

        //家庭成员
        findViewCompat(R.id.set_resident_ll).setOnClickListener(this);
        //设置昵称
        findViewCompat(R.id.set_nick_name_ll).setOnClickListener(this);
        //修改登录号
        findViewCompat(R.id.change_login_num_ll).setOnClickListener(this);
        //身份认证
        findViewCompat(R.id.auth_status_ll).setOnClickListener(this);
        //修改密码
        findViewCompat(R.id.change_pwd_ll).setOnClickListener(this);
        //选择头像
        findViewCompat(R.id.user_avatar_rl).setOnClickListener(this);
        //个性签名
        findViewCompat(R.id.personalized_signature_ll).setOnClickListener(this);

        // Profile fields come from the locally stored login user; with no stored user the views
        // keep their layout defaults.
        UserLoginEntity userLoginEntity = ListUtils.getLoginUser(UserInfoActivity.this);
        if (userLoginEntity != null) {
            loginNumView.setText(FormatUtil.maskPhone(userLoginEntity.getLoginNum()));
            nickNameView.setText(userLoginEntity.getNickName());
            if (!FormatUtil.isBlank(userLoginEntity.getHeaderImagUrl())) {
                ListUtils.loadImage(true, R.drawable.ic_user, userLoginEntity.getHeaderImagUrl(), avatarImage);
            } else {
                avatarImage.setImageResource(R.drawable.ic_user);
            }
        }

        // The cached resident info is cleared before the request, so onResume and the verification
        // row see null rather than a stale value until the 5601 reply stores a fresh one.
        App.getInstance().getHelper().setResidentBaseInfo(null);
        // Assigned to the inherited progressDialog; the handler calls dismissProgress when either
        // reply arrives.
        progressDialog = LoadingDialog.show(UserInfoActivity.this, "加载中...", true, null);
        LookdoorApi.getResidentBaseInfo(5601, -5601, getHandler());

    }

    @Override
    protected void initListeners() {
        super.initListeners();

        titleView = (TextView) findViewCompat(R.id.base_title_tv);
        titleView.setText(R.string.personal_profile);
        //返回
        findViewCompat(R.id.left_iv).setOnClickListener(this);
    }

    /**
     * Creates one UserInfoHandler per activity instance on first use and then reuses it for every
     * request.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new UserInfoHandler(this);
        }
        return handler;
    }

    /**
     * Builds a sheet with a cancel button and two options; onSheetItemClick receives index 0 for
     * the camera and 1 for the album, since this activity is the listener.
     */
    public void showPhotoChooser() {
        ActionSheet.ActionSheetBuilder builder = ActionSheet.createBuilder(this, getFragmentManager());
        builder.setCancelButtonTitle("取消");
        builder.setOtherButtonTitles("拍照", "从相册中选择");
        builder.setCancelableOnTouchOutside(true);
        builder.setListener(this);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code, so no upload or refresh
        // starts.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request 0 receives a content Uri in data and loads the full image through the
            // ContentResolver.
            case 0:
                ContentResolver resolver = getContentResolver();
                try {
                    Uri originalUri = data.getData();
                    Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);

                    String[] proj = {MediaStore.Images.Media.DATA};

                    @SuppressWarnings("deprecation")
                    Cursor cursor = managedQuery(originalUri, proj, null, null,
                            null);
                    cursor.moveToFirst();

                    // Scaled to the avatar view's current size. On IOException the error is
                    // logged, and avatarBitmap keeps whatever value it held before the check
                    // below.
                    avatarBitmap = BitmapUtil.scaleBitmap(photo,
                            avatarImage.getWidth(),
                            avatarImage.getHeight());
                } catch (IOException e) {
                    Log.e("UserInfoActivity", e.toString());
                }

                if (avatarBitmap != null) {
                    avatarBitmap = PicLoader.compressToSize(avatarBitmap, 50);
                    avatarImage.setImageBitmap(avatarBitmap);
                    progressDialog = LoadingDialog.show(UserInfoActivity.this, "正在保存...", false, null);
                    uploadAvatar(); // 重新拍照或选择图片设置头像后上传图片
                }
                break;

            // The camera writes to the file passed as EXTRA_OUTPUT, so the photo is read from
            // photoFile rather than from data; decodeSampledBitmap limits decoding to the view's
            // size.
            case 1:// 如果是调用相机拍照时
                if (photoFile != null && photoFile.exists()) {
                    avatarBitmap = BitmapUtils.decodeSampledBitmap(
                            photoFile.getAbsolutePath(),
                            avatarImage.getWidth(),
                            avatarImage.getHeight());
                    avatarBitmap = PicLoader.compressToSize(avatarBitmap, 50);
                    avatarImage.setImageBitmap(avatarBitmap);

                    if (avatarBitmap != null) {
                        avatarImage.setImageBitmap(avatarBitmap);
                        progressDialog = LoadingDialog.show(UserInfoActivity.this, "正在保存...", false, null);
                        uploadAvatar(); // 重新拍照或选择图片设置头像后上传图片
                    }
                    // Cleared so a later saved state no longer points at this capture.
                    photoPath = null;
                }

                break;
            // Request 2 returns from either verification screen; the resident info is fetched
            // again so the status label reflects any change.
            case 2:
                progressDialog = LoadingDialog.show(UserInfoActivity.this, "加载中...", false, null);
                LookdoorApi.getResidentBaseInfo(5601, -5601, getHandler());
                break;
            // Request 4 returns from PhotoCutActivity; the image path is read from the shared
            // helper, not from data, and a load failure breaks out before any upload.
            case 4:
                try {
                    avatarBitmap = PicLoader.loadBitmap(App.getInstance().getHelper().getPhotoPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
                avatarBitmap = PicLoader.compressToSize(avatarBitmap, 50);

                avatarImage.setImageBitmap(avatarBitmap);
                progressDialog = LoadingDialog.show(UserInfoActivity.this, "正在保存...", false, null);
                uploadAvatar(); // 重新拍照或选择图片设置头像后上传图片
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Reads the login user again on each click, so every branch uses the currently stored
        // values.
        UserLoginEntity userLoginEntity = ListUtils.getLoginUser(UserInfoActivity.this);
        Intent intent;
        switch (v.getId()) {
            case R.id.left_iv:
            case R.id.ib_back:
                finish();
                break;
            // Only users whose isResident is 1 can open the family-member screen; others get a
            // toast.
            case R.id.set_resident_ll:
                //家庭成员
                if (userLoginEntity.getIsResident() == 1) {
                    startActivity(new Intent(UserInfoActivity.this, ResidentOtherInfoActivity.class));
                } else {
                    ToastUtils.showShort(UserInfoActivity.this, "该功能仅对业主开放！");
                }
                break;
            case R.id.set_nick_name_ll:
                //设置昵称
                startActivity(new Intent(UserInfoActivity.this, NameSetActivity.class));
                break;
            case R.id.change_login_num_ll:
                //修改登录号
                startActivity(new Intent(UserInfoActivity.this, ChangeUserNumberActivity.class));
                break;
            case R.id.auth_status_ll:
                //身份认证
                if (App.getInstance().getHelper().getResidentBaseInfo() != null) {
                    if (App.getInstance().getHelper().getResidentBaseInfo().getCertificateCheckFlag() == null
                            || App.getInstance().getHelper().getResidentBaseInfo().getCertificateCheckFlag().equals("0")) {
                        startActivityForResult(new Intent(UserInfoActivity.this, CheckIdentityActivity.class), 2);
                    } else {
                        startActivityForResult(new Intent(UserInfoActivity.this, CheckIdentityResultActivity.class), 2);
                    }
                }
                break;
            case R.id.change_pwd_ll:
                //修改密码
                startActivity(new Intent(UserInfoActivity.this, ChangePasswordNewActivity.class));
                break;
            case R.id.user_avatar_rl:
                //选择头像
                setTheme(R.style.ActionSheetStyleiOS7);
                checkStoragePermission(new PermissionCallback() {

                    @Override
                    public void onGranted() {
                        showPhotoChooser();
                    }

                    @Override
                    public void onDenied() {

                    }
                });
                break;
            case R.id.personalized_signature_ll:
                // The signature screen opens only for typeId 1 and receives the login user as the
                // Serializable "bean" extra; other types see the notice dialog.
                if (userLoginEntity != null) {
                    if (userLoginEntity.getTypeId() == 1) {
                        //个性签名
                        intent = new Intent(UserInfoActivity.this, PersonalizedSignatureSetActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bean", userLoginEntity);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        showNoticeDialog();
                    }
                }
                break;
        }

    }

    /**
     * initViews has to follow setContentView because it looks up views in this layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initViews();
    }

    /**
     * On Back an open loading dialog is dismissed and its reference cleared; every branch still
     * passes the key to the default handling, so Back keeps working normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
                return super.onKeyDown(keyCode, event);
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Recreation after the camera returns: the path saved under "Path" is rebuilt into photoFile,
     * and an existing file is decoded and uploaded here. Any exception, including the
     * NullPointerException the File constructor throws for a null path, is printed and ignored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("UserInfoActivity", "拍摄异常，获取原来的path");
        try {
            photoFile = new File(savedInstanceState.getString("Path"));
            if (photoFile != null && photoFile.exists()) {
                avatarBitmap = BitmapUtils.decodeSampledBitmap(
                        photoFile.getAbsolutePath(),
                        avatarImage.getWidth(),
                        avatarImage.getHeight());

                avatarImage.setImageBitmap(avatarBitmap);

                if (avatarBitmap != null) {
                    avatarImage.setImageBitmap(avatarBitmap);
                    progressDialog = LoadingDialog.show(this, "正在保存...",
                            true, null);
                    uploadAvatar(); // 重新拍照或选择图片设置头像后上传图片
                    // Both path fields are cleared once the upload starts, so a later restore does
                    // not upload the same photo again.
                    photoFile = null;
                    photoPath = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs each time the screen becomes visible: it reloads the nickname from the stored login
     * user and refreshes the status label from the cached resident info. A null flag sets the
     * not-verified label directly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UserLoginEntity userLoginEntity = ListUtils.getLoginUser(UserInfoActivity.this);
        if (userLoginEntity != null) {
            nickNameView.setText(userLoginEntity.getNickName());
            if (App.getInstance().getHelper().getResidentBaseInfo() != null) {
                if (App.getInstance().getHelper().getResidentBaseInfo().getCertificateCheckFlag() != null) {
                    updateAuthStatus();
                } else {
                    authStatusView.setText("未验证");
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 保存文件的路径，用来获取原来照片
        super.onSaveInstanceState(outState);
        // Written under the key that onRestoreInstanceState reads; the value is null when no
        // capture is pending.
        outState.putString("Path", photoPath);
    }

    /**
     * Index 0 builds a timestamp-named .jpg path under FileUtils.getPicturePath, passes it to the
     * camera as a file Uri and waits for request 1. Index 1 opens PhotoCutActivity with Type "1"
     * and waits for request 4.
     */
    @Override
    public void onSheetItemClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0:
                photoPath = FileUtils.getPicturePath() + System.currentTimeMillis() + ".jpg";
                photoFile = new File(photoPath);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(intent, 1);// 采用ForResult打开
                break;
            case 1:
                // PicLoader's selection lists and count are static and shared, so they are reset
                // here so that earlier picks do not carry into this selection.
                PicLoader.bitmaps.clear();
                PicLoader.paths.clear();
                PicLoader.pickCount = 0;
                // Limits the picker to a single image through the shared helper.
                App.getInstance().getHelper().setMaxPicCount(1);
                Intent intent1 = new Intent();
                intent1.setClass(UserInfoActivity.this, PhotoCutActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("Type", "1");
                startActivityForResult(intent1, 4);
                break;
        }
    }

    /**
     * Dismissing or cancelling the sheet does nothing, and any stored photo state is left
     * unchanged.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

    }
}
