/*
 * Lets a student set a nickname and a head photo, then submits them with the shared resident
 * record held by the app helper. The head image opens an action sheet once storage permission is
 * granted. A camera shot comes back as request 1 and an album or crop pick as REQUEST_PHOTO, and
 * either one becomes headBitmap. The next button writes the photo and nickname into the resident
 * record and calls initStudentInfo. ActivityHandler receives the reply, fetches fresh login values
 * on success, saves them, then finishes with RESULT_OK.
 */
package com.norvizo.watchfield.activity.student;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentLoginVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.PhotoCutActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.BitmapUtil;
import com.norvizo.watchfield.util.BitmapUtils;
import com.norvizo.watchfield.util.FileUtils;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.ActionSheet;
import com.norvizo.watchfield.view.ActionSheet.ActionSheetBuilder;
import com.norvizo.watchfield.view.ActionSheet.ActionSheetListener;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;
import com.norvizo.watchfield.view.picchoose.PicLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class StudentPrivateInfoActivity extends BaseActivity implements OnClickListener,
        ActionSheetListener {

    private ImageView headImage = null;
    private EditText nickNameEdit = null;
    //底部菜单版选择图片
    private File photoFile;
    private String photoPath;
    /**
     * Request code for the album and crop flow. The camera flow uses the literal 1, so the two
     * results are told apart only by request code.
     */
    private static int REQUEST_PHOTO = 4;
    /**
     * Stays null until a photo is picked or taken. onClick uploads a photo only when this is
     * non-null, so an untouched avatar sends no photo.
     */
    private Bitmap headBitmap = null;

    /**
     * Calls initListeners itself, so the title and back button are wired here too. The nickname is
     * prefilled from the stored login user. The remote avatar is loaded only when its URL is not
     * blank; otherwise the default drawable set above stays.
     */
    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        findViewCompat(R.id.next_btn).setOnClickListener(this);
        headImage = (ImageView) findViewCompat(R.id.head_img);
        headImage.setOnClickListener(this);
        headImage.setImageResource(R.drawable.head_img);
        //昵称
        nickNameEdit = (EditText) findViewCompat(R.id.nick_name_edit);
        nickNameEdit.setFilters(TextInputFilter.getInstance().getFilters());
        UserLoginEntity user = ListUtils.getLoginUser(this);
        if (user != null) {
            nickNameEdit.setText(user.getNickName());
            if (!FormatUtil.isBlank(user.getHeaderImagUrl())) {
                ListUtils.loadImage(true, 2131165535, user.getHeaderImagUrl(), headImage);
            }
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewCompat(R.id.back_btn).setOnClickListener(this);
        titleView = (TextView) findViewCompat(R.id.middle_title);
        titleView.setText("个人信息");
    }

    private TextView titleView;
    private Handler handler;

    /**
     * Created lazily and kept, so both chained API calls (save, then login refresh) report to the
     * same handler instance.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new ActivityHandler(this);
        }
        return handler;
    }

    /**
     * Holds the activity only weakly, and it skips every message once the activity is gone or
     * finishing.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<StudentPrivateInfoActivity> activityRef;

        public ActivityHandler(StudentPrivateInfoActivity activity) {
            this.activityRef = new WeakReference<StudentPrivateInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StudentPrivateInfoActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Runs before the switch, so the loading dialog closes for every reply, including
                // unknown what values.
                activity.dismissProgress();
                switch (msg.what) {
                    // Reply to the login refresh sent from the 5705 branch. On "200" it stores the
                    // refreshed login info, reports RESULT_OK to the caller and closes.
                    case 5102:
                        String code = msg.getData().get("code").toString();
                        String message = msg.getData().get("message").toString();
                        if (code.equals("200")) {
                            ResidentLoginVo residentLoginVo = (ResidentLoginVo) msg.obj;
                            ListUtils.saveLoginInfo(residentLoginVo);
                            ToastUtils.showShort(activity, "成功");
                            activity.setResult(RESULT_OK);
                            activity.finish();
                        }
                        else {
                            activity.showErrorToast(activity, code, message, true);
                        }
                        break;
                    case 5705:
                        String code5705 = msg.getData().get("code").toString();
                        String message5705 = msg.getData().get("message").toString();
                        if (code5705.equals("200")) {
                            // The save succeeded, so login values are requested next with this
                            // same handler. Their reply arrives here as 5102. The progress dialog
                            // has already been dismissed, so no loading dialog shows during this
                            // call.
                            LookdoorApi.getLoginValues(5102, this);
                        }
                        else {
                            activity.showErrorToast(activity, code5705, message5705, true);
                        }
                        break;
                    // Failure what value passed to initStudentInfo.
                    case -5001:
                        String code5001 = msg.getData().get("code").toString();
                        String message5001 = msg.getData().get("message").toString();
                        activity.showErrorToast(activity, code5001, message5001, true);
                        break;
                    // Any what value not handled above shows the network status message.
                    default:
                        ToastUtils.showShort(activity, activity.getString(R.string.network_status));
                        break;
                }
            }
        }
    }


    /**
     * Button order fixes the indexes used in onSheetItemClick: 0 is the camera and 1 is the album.
     */
    public void showPhotoSheet() {
        ActionSheetBuilder builder = ActionSheet.createBuilder(StudentPrivateInfoActivity.this, getFragmentManager());
        builder.setCancelButtonTitle("取消");
        builder.setOtherButtonTitles("拍照", "从相册中选择");
        builder.setCancelableOnTouchOutside(true);
        builder.setListener(this);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Camera result. The shot is decoded at a size sampled to the head view's current width
        // and height, then passed through compressToSize with 50. If the file was not written, the
        // image stays as it was.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (photoFile != null && photoFile.exists()) {
                headBitmap = BitmapUtils.decodeSampledBitmap(photoFile.getAbsolutePath(), headImage.getWidth(), headImage.getHeight());
                headBitmap = PicLoader.compressToSize(headBitmap, 50);
                headImage.setImageBitmap(headBitmap);
            }
        }
        else if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
            try {
                // The album and crop flow leaves its chosen path in the shared helper, so it is
                // read from there rather than from the intent.
                headBitmap = PicLoader.loadScaledBitmap(App.getInstance().getHelper().getPhotoPath());
            } catch (IOException e) {
                e.printStackTrace();
            }

            headBitmap = PicLoader.compressToSize(headBitmap, 50);

            headImage.setImageBitmap(headBitmap);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next_btn) {
            //处理下一步事件
            progressDialog = LoadingDialog.show(this, getString(R.string.reg_ing), false,
                    null);
            if (headBitmap != null) {
                // Goes into the same shared resident record that StudentsInfoCheckActivity filled
                // with name, ID and block code, so one call submits them all.
                App.getInstance().getHelper().getResidentInfo().setHeadPhoto(BitmapUtil.toBase64(headBitmap));
            }
            // An empty nickname field leaves whatever nickname the record already has.
            if (nickNameEdit.getText() != null && nickNameEdit.getText().toString().length() > 0) {
                App.getInstance().getHelper().getResidentInfo().setNickName(nickNameEdit.getText().toString());
            }
            // 5705 is the success what and -5001 the failure what, and both are handled in
            // ActivityHandler.
            LookdoorApi.initStudentInfo(5705, -5001, App.getInstance().getHelper().getResidentInfo(), getHandler());
        }
        else if (id == R.id.back_btn) {
            finish();
        }
        else if (id == R.id.head_img) {
            // The sheet theme is set first. The sheet opens only after storage permission is
            // granted, and a denial does nothing.
            setTheme(R.style.ActionSheetStyleiOS7);
            checkStoragePermission(new PermissionCallback() {
                @Override
                public void onGranted() {
                    showPhotoSheet();
                }

                @Override
                public void onDenied() {

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewCompat lookup there
        // depends on it.
        setContentView(R.layout.activity_register_private_info);
        initViews();
    }

    @Override
    public void onSheetItemClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0://拍照
                // The file name is the current millisecond count. For example, 1000 ms gives the
                // picture path plus "1000.jpg", so each shot gets a new file.
                photoPath = FileUtils.getPicturePath() + System.currentTimeMillis() + ".jpg";
                photoFile = new File(photoPath);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(intent, 1);
                break;

            case 1://从相册中选择
                // Clears the shared static pick state so earlier selections don't carry over, then
                // limits this pick to one picture.
                PicLoader.bitmaps.clear();
                PicLoader.paths.clear();
                PicLoader.pickCount = 0;
                App.getInstance().getHelper().setMaxPicCount(1);
                Intent in = new Intent();
                in.setClass(this, PhotoCutActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.putExtra("Type", "1");
                startActivityForResult(in, REQUEST_PHOTO);
                break;
        }
    }

    /**
     * Dismissing the sheet, cancelled or not, changes nothing.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }
}
