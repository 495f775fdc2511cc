/*
 * Collects a family member's name, relationship, optional ID number, gender, age, residence and
 * two photos, checks them, and posts them to the server as a FamliyMemberInfoVo. The residence
 * list is cached on the App helper and is fetched in onCreate only when that cache is empty.
 * Relationships come from a dictionary lookup, and the age comes from a 0–200 popup list or is
 * filled in from an 18-character ID number. Photos pass through a chain of activity results: pick
 * (110) or capture (111) fills photoFile, then crop (112) loads the bitmap that cropMode selects.
 * Network replies reach a weakly held ActivityHandler, which dispatches on the what-codes given to
 * LookdoorApi.
 */
package com.norvizo.watchfield.activity.discover;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.FamliyMemberInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.utils.dic.DicUtils;
import com.norvizo.utils.dic.DicVO;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.BitmapUtil;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.InternalStorageContentProvider;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.TitleContentDialog;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.ActionSheet;
import com.norvizo.watchfield.view.DicSelectDialog;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;
import com.norvizo.watchfield.view.picchoose.PicLoader;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 添加我的家人界面
 */
public class AddMyFimalyActivity extends BaseActivity implements OnClickListener, ActionSheet.ActionSheetListener {

    /**
     * Set to this activity in onCreate; updateGenderCheck and the resident picker's adapter use it
     * to resolve colors and layouts.
     */
    private Context context;
    private EditText nameEdit;
    private TextView relationText;
    private EditText certificationEdit;
    private CheckBox maleCheckBox;
    private CheckBox femaleCheckBox;
    private TextView ageText;
    private LinearLayout anchorLayout;
    private TextView titleText;
    /**
     * Shared by the age picker and the resident picker; each call replaces it, and the touch and
     * item listeners dismiss whichever window is current.
     */
    private PopupWindow popupWindow;
    private TextView blockText;
    private EditText remarkEdit;
    /**
     * Created lazily by getHandler so that both network calls deliver their replies to one
     * handler.
     */
    private Handler handler;
    private Button saveButton;
    /**
     * Cropped and compressed head photo, set from the 112 result when cropMode is 0; it is sent as
     * Base64 and recycled in onDestroy.
     */
    private Bitmap headBitmap;
    /**
     * Cropped and compressed life photo, set from the 112 result when cropMode is 1; like
     * headBitmap it is recycled in onDestroy.
     */
    private Bitmap liveBitmap;
    /**
     * Temporary image file that pickPhoto or capturePhoto names by timestamp; the 110 and 111
     * results and cropPhoto read it afterwards, so it must be set before either result arrives.
     */
    private File photoFile;
    private int cropMode; // 裁剪模式，0：头像，1：生活照
    List<DicVO> relationList = new ArrayList<DicVO>();
    /**
     * Residence chosen in the resident picker; validateAndSave requires it, and saveMember reads
     * its block code and its building, unit and house names.
     */
    private ResidentLiveVo selectedResident;
    private TitleContentDialog confirmDialog;

    /**
     * Dictionary code of the chosen relationship; -1 means none yet, which validateAndSave
     * rejects.
     */
    private int relationType = -1;
    private ImageView headImage;
    private ImageView liveImage;

    /**
     * Holds the activity through a WeakReference, so a pending network reply does not keep a
     * destroyed activity alive.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<AddMyFimalyActivity> activityRef;

        public ActivityHandler(AddMyFimalyActivity activity) {
            activityRef = new WeakReference<AddMyFimalyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddMyFimalyActivity activity = activityRef.get();
            // Replies that arrive after the activity is gone or finishing are dropped before they
            // touch any view.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Every reply, whether success or failure, first closes the loading dialog and
            // re-enables the save button.
            activity.dismissProgress();
            activity.saveButton.setEnabled(true);
            switch (msg.what) {
                // -5001 is the failure code passed to both LookdoorApi calls, so it covers errors
                // from loading residences and from saving.
                case -5001:
                    activity.showErrorToast(activity, msg.getData().get("code").toString(), msg.getData().get("message").toString(), true);
                    break;
                // 5605 is the reply to loadResidents; on code "200" it stores the list on the App
                // helper, where showResidentPicker reads it on the next tap.
                case 5605:
                    String code = msg.getData().get("code").toString();
                    String message = msg.getData().get("message").toString();
                    if (code.equals("200")) {
                        if (msg.obj != null) {
                            App.getInstance().getHelper().setResidentLiveList((List<ResidentLiveVo>) msg.obj);
                        }
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                // 5603 is the reply to saveMember; on success it returns RESULT_OK to the caller
                // and closes this screen.
                case 5603:
                    code = msg.getData().get("code").toString();
                    message = msg.getData().get("message").toString();
                    if (code.equals("200")) {
                        ToastUtils.showShort(activity, "保存成功");
                        activity.setResult(RESULT_OK);
                        activity.finish();
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                // Any other what-code shows a generic error toast.
                default:
                    ToastUtils.showShort(activity, activity.getString(R.string.error));
                    break;
            }
        }
    }

    /**
     * Builds the request from the current form and posts it; validateAndSave or the confirm dialog
     * call it only after every required field has passed.
     */
    private void saveMember() {
        FamliyMemberInfoVo vo = new FamliyMemberInfoVo();
        vo.setResidentName(nameEdit.getText().toString().trim());
        vo.setRelativeType(relationType);
        String ageStr = ageText.getText().toString();
        // Age text always ends in "岁" (from the picker or the ID watcher), so dropping the last
        // character leaves the number, e.g. "35岁" becomes 35.
        vo.setAge(Integer.valueOf(ageStr.substring(0, ageStr.length() - 1)));
        // Gender is 1 for male and 2 for female; the 0 fallback is not reached after validation,
        // because one box must be checked.
        int gender = maleCheckBox.isChecked() ? 1 : 0;
        if (femaleCheckBox.isChecked())
            gender = 2;
        String certificationStr = certificationEdit.getText().toString().trim();
        if (certificationStr != null) {
            vo.setCertification(certificationStr);
        }
        vo.setGender(gender);
        vo.setBlockCode(selectedResident.getBlockCode());
        // The block name is the building, unit and house names joined with no separator.
        vo.setBlockName(selectedResident.getBuildingname() + selectedResident.getUnitName() + selectedResident.getHouseName());
        // Photos are optional; each one present is sent as a Base64 string in its path field.
        if (headBitmap != null) {
            vo.setHeadImgPath(BitmapUtil.toBase64(headBitmap));
        }
        if (liveBitmap != null) {
            vo.setCurrentImgPath(BitmapUtil.toBase64(liveBitmap));
        }
        if (remarkEdit.getText() != null) {
            vo.setRemark(remarkEdit.getText().toString().trim());
        }
        // The loading dialog stays up until ActivityHandler receives the 5603 or -5001 reply.
        progressDialog = LoadingDialog.show(AddMyFimalyActivity.this, getString(R.string.uplaod), false, null);
        LookdoorApi.addFamilyInfo(5603, -5001, vo, getHandler());
    }

    /**
     * Checks fields in screen order and stops at the first failure with a toast: name,
     * relationship, ID format (only when one is entered), gender, age, then residence.
     */
    private void validateAndSave() {
        if (FormatUtil.isBlank(nameEdit.getText().toString())) {
            ToastUtils.showShort(this, "请输入姓名");
            return;
        }
        if (relationType < 0) {
            ToastUtils.showShort(this, "请选择亲属关系");
            return;
        }
        String idStr = certificationEdit.getText().toString();
        // The ID number is optional; it is checked against FormatUtil.isIdCard only when not
        // blank.
        if (!FormatUtil.isBlank(idStr)) {
            if (!FormatUtil.isIdCard(idStr.trim())) {
                ToastUtils.showShort(this, "身份证格式不正确");
                return;
            }
        }
        if (maleCheckBox.isChecked() == false && femaleCheckBox.isChecked() == false) {
            ToastUtils.showShort(this, "请选择性别");
            return;
        }
        if (FormatUtil.isBlank(ageText.getText().toString())) {
            ToastUtils.showShort(this, "请选择年龄");
            return;
        }
        if (selectedResident == null) {
            ToastUtils.showShort(this, "请选择居住小区");
            return;
        }
        // If either photo is missing the user must confirm first; with both present the save goes
        // ahead at once.
        if (liveBitmap == null || headBitmap == null) {
            showSaveConfirm();
        } else {
            saveMember();
        }
    }

    /**
     * 加载居住小区
     */
    private void loadResidents() {
        // Fills the residence cache through the 5605 reply; the caller in onCreate invokes it only
        // when that cache is empty.
        progressDialog = LoadingDialog.show(AddMyFimalyActivity.this, getString(R.string.loading), false, null);
        LookdoorApi.getLiveHouseList(5605, -5001, getHandler());
    }

    /**
     * 保存确认
     */
    private void showSaveConfirm() {
        // Confirm saves and then closes the dialog; cancel only closes it, leaving the form as it
        // is.
        confirmDialog = new TitleContentDialog(this, R.style.Theme_custom_dialog, "是否保存？", "当前未上传生活照/头像，是否保存？");
        confirmDialog.show();
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveMember();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * 裁剪图片
     *
     **/
    private void cropPhoto() {
        // Nothing to crop if no photo file was prepared, e.g. when a result arrives without
        // pickPhoto or capturePhoto having run first.
        if (photoFile == null) {
            return;
        }

        // Starts the crop screen on photoFile; its result comes back as request 112 with the
        // cropped file under "image-path".
        final Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", photoFile.getPath());
        intent.putExtra("scale", true);
        // The head photo is cropped square and the life photo at 4:3, matching the cropMode chosen
        // in onClick.
        if (cropMode == 0) {
            // 长宽比例1:1
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        } else {
            intent.putExtra("aspectX", 4);
            intent.putExtra("aspectY", 3);
        }

        startActivityForResult(intent, 112);
    }

    /**
     * 拍照
     */
    private void capturePhoto() {
        // The target file goes in the root of external storage when it is mounted, otherwise in
        // the app's internal files directory, named by the current millisecond timestamp.
        String storageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            photoFile = new File(Environment.getExternalStorageDirectory(), new Date().getTime() + ".jpg");
        } else {
            photoFile = new File(this.getFilesDir(), new Date().getTime() + ".jpg");
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri;

            // The camera writes to a file Uri on external storage; in the internal case it writes
            // through InternalStorageContentProvider's content Uri.
            if (Environment.MEDIA_MOUNTED.equals(storageState)) {
                mImageCaptureUri = Uri.fromFile(photoFile);
            } else {
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }

            cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            cameraIntent.putExtra("return-data", true);
            // The result comes back as request 111, which goes straight to cropPhoto on the same
            // photoFile.
            startActivityForResult(cameraIntent, 111);
        } catch (ActivityNotFoundException e) {
            // Without a camera app the request is only logged and the form does not change.
            Log.d(AddMyFimalyActivity.class.getSimpleName(), "cannot take picture", e);
        }
    }

    /**
     * 显示年龄
     **/
    @SuppressLint("ClickableViewAccessibility")
    public void showAgePicker() {
        // Shows a full-screen popup listing ages; choosing one fills ageText, and the window is
        // dimmed to half opacity until the popup is dismissed.
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.block_dialog, null);
        popupWindow = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);
        final ListView listView = (ListView) dialogView.findViewById(R.id.block_list);
        LinearLayout rootLayout = (LinearLayout) dialogView.findViewById(R.id.block_select_root_layout);
        // Any touch on the popup's root area dismisses it; returning false lets the touch carry on
        // to other handlers.
        rootLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                return false;
            }

        });
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.block_title_text);
        dialogTitle.setText("请选择年龄");
        // The empty listener makes the title clickable, so a tap on the title is taken by the
        // title rather than passed to the root layout's dismiss handler.
        dialogTitle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Entries run from "0岁" to "200岁" (201 items), so a list position equals the age, e.g.
        // position 35 is "35岁".
        final List<String> ages = new ArrayList<String>();
        for (int i = 0; i <= 200; i++) {
            ages.add(i + "岁");
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.block_list_item, ages);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                ageText.setText(ages.get(position));

            }
        });
        // Restores full window opacity on every dismissal, whether by a selection or by a touch
        // outside the list.
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wl = getWindow().getAttributes();
                wl.alpha = 1f;
                getWindow().setAttributes(wl);
            }
        });
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.alpha = 0.5f;
        getWindow().setAttributes(wl);
        // Anchors below the title, shifted up by anchorLayout's height.
        popupWindow.showAsDropDown(titleText, 0, -anchorLayout.getHeight());
    }

    /**
     * Lazily creates the single ActivityHandler given to every LookdoorApi call on this screen.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new ActivityHandler(this);
        }
        return handler;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showImageSourceSheet() {
        // Button order sets the indexes that onSheetItemClick receives: 0 for taking a photo, 1
        // for choosing from the album.
        ActionSheet.ActionSheetBuilder builder = ActionSheet.createBuilder(this, getFragmentManager());
        builder.setCancelButtonTitle("取消");
        builder.setOtherButtonTitles("拍照", "从相册中选择");
        builder.setCancelableOnTouchOutside(true);
        builder.setListener(this);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled or failed results are ignored at every step of the chain, so a cancelled crop
        // keeps the previous bitmap.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 110: {
                // 从相册选择照片
                try {
                    // Copies the picked image into photoFile so that the crop screen always works
                    // on a local file path, then starts the crop.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    if (inputStream != null)
                        inputStream.close();
                    cropPhoto();
                } catch (Exception exception) {
                    // Any failure while opening or copying, including a missing photoFile, is
                    // logged and the chain stops with no crop.
                    Log.e("HOUSE", "Error while creating temp file", exception);
                }
                break;
            }
            case 111: {
                cropPhoto();
                break;
            }
            case 112: {
                // A crop result without a path leaves both bitmaps unchanged.
                String filePath = data.getStringExtra("image-path");
                if (filePath == null) {
                    return;
                }
                if (cropMode == 0) {
                    try {
                        headBitmap = PicLoader.loadBitmap(filePath);
                        // The head photo is compressed with a limit of 50 and the life photo with
                        // 200 before being shown and kept for upload.
                        headBitmap = PicLoader.compressToSize(headBitmap, 50);
                        headImage.setImageBitmap(headBitmap);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        liveBitmap = PicLoader.loadBitmap(filePath);
                        liveBitmap = PicLoader.compressToSize(liveBitmap, 200);
                        liveImage.setImageBitmap(liveBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                break;
            }

        }
    }

    /**
     * Prepares photoFile the same way capturePhoto does, then opens the image picker; the picked
     * content is copied into photoFile when request 110 returns.
     */
    private void pickPhoto() {
        String storageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            photoFile = new File(Environment.getExternalStorageDirectory(), new Date().getTime() + ".jpg");

        } else {
            photoFile = new File(this.getFilesDir(), new Date().getTime() + ".jpg");

        }
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 110);
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the last one are dropped before any click is handled.
        if (!isNotFastClick())
            return;
        hideKeyboard(v);
        switch (v.getId()) {
            case R.id.head_img_btn: {
                // 头像
                cropMode = 0;
                // Applies the ActionSheet theme to the activity before the sheet is built.
                setTheme(R.style.ActionSheetStyleCompatJellyBean);
                // The source sheet opens only after storage permission is granted; a denial does
                // nothing.
                checkStoragePermission(new BaseActivity.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        showImageSourceSheet();
                    }

                    @Override
                    public void onDenied() {
                    }
                });
                break;
            }
            case R.id.live_img_btn: {
                // 生活照
                cropMode = 1;
                setTheme(R.style.ActionSheetStyleCompatJellyBean);
                checkStoragePermission(new BaseActivity.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        showImageSourceSheet();
                    }

                    @Override
                    public void onDenied() {
                    }
                });
                break;
            }
            case R.id.back: {
                finish();
                break;
            }
            case R.id.save_btn: {
                validateAndSave();
                break;
            }
            case R.id.age_layout: {
                showAgePicker();
                break;
            }
            case R.id.relation_layout: {
                showRelationPicker("我");
                break;
            }
            case R.id.ancestor_block_layout: {
                // Passes the cached residence list as it stands at tap time, so entries loaded
                // later by the 5605 reply show on the next tap.
                showResidentPicker(App.getInstance().getHelper().getResidentLiveList());
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_my_family_activity);
        context = this;
        // Fetches residences only when the cache is empty; otherwise the cached list is reused as
        // it is.
        if (ListUtils.isEmpty(App.getInstance().getHelper().getResidentLiveList())) {
            loadResidents();
        }
        // initViews must run after setContentView so that its lookups find the layout's views.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles each bitmap that is still live, releasing its pixel memory as the screen is
        // destroyed.
        if (headBitmap != null && !headBitmap.isRecycled()) {
            headBitmap.recycle();
            headBitmap = null;
        }
        if (liveBitmap != null && !liveBitmap.isRecycled()) {
            liveBitmap.recycle();
            liveBitmap = null;
        }
        System.gc();
    }

    @Override
    protected void initViews() {
        // Runs first so that titleText and anchorLayout, which both popups use for placement, are
        // bound before any click can arrive.
        initListeners();
        nameEdit = (EditText) findViewCompat(R.id.name_edit);
        nameEdit.setFilters(TextInputFilter.getInstance().getFilters());
        relationText = (TextView) findViewCompat(R.id.relation_text);
        certificationEdit = (EditText) findViewCompat(R.id.certification_edit);
        certificationEdit.setFilters(TextInputFilter.getInstance().getFilters());
        // Once the ID number reaches exactly 18 characters and passes the format check, age and
        // gender are filled in from it.
        certificationEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String certificationStr = String.valueOf(s);
                if (certificationStr != null && certificationStr.length() == 18) {
                    if (FormatUtil.isIdCard(certificationStr)) {
                        String[] strs = FormatUtil.splitIdCard(certificationStr);
                        if (strs != null) {
                            String nowDateStr = FormatUtil.formatDate(new Date(), "yyyy-MM-dd");
                            String nowYearStr = nowDateStr.substring(0, 4);
                            // The birth year must be before the current year; a number with this
                            // year's birth year or later leaves age and gender untouched.
                            if (Integer.parseInt(strs[0]) < Integer.parseInt(nowYearStr)) {
                                // The first three parts are joined as yyyy-MM-dd, e.g. "1990",
                                // "05", "12" becomes 1990-05-12, and the age is computed from that
                                // date.
                                ageText.setText(FormatUtil.getAge(FormatUtil.parseDate(strs[0] + "-" + strs[1] + "-" + strs[2], "yyyy-MM-dd")) + "岁");
                                // 女
                                if (Integer.parseInt(strs[3]) % 2 == 0) {
                                    femaleCheckBox.setChecked(true);
                                } else {
                                    // 男
                                    maleCheckBox.setChecked(true);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        maleCheckBox = (CheckBox) findViewCompat(R.id.male_check_box);
        femaleCheckBox = (CheckBox) findViewCompat(R.id.female_check_box);
        // Both boxes route to updateGenderCheck, which keeps them mutually exclusive like a radio
        // group.
        maleCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateGenderCheck(1, isChecked);
            }
        });
        femaleCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateGenderCheck(2, isChecked);
            }
        });
        ageText = (TextView) findViewCompat(R.id.age_text);
        findViewCompat(R.id.age_layout).setOnClickListener(this);
        blockText = (TextView) findViewCompat(R.id.ancestor_block_text);
        remarkEdit = (EditText) findViewCompat(R.id.remark_edit);
        remarkEdit.setFilters(TextInputFilter.getInstance().getFilters());
        headImage = (ImageView) findViewCompat(R.id.head_img_btn);
        liveImage = (ImageView) findViewCompat(R.id.live_img_btn);
        headImage.setOnClickListener(this);
        liveImage.setOnClickListener(this);
        findViewCompat(R.id.relation_layout).setOnClickListener(this);
        findViewCompat(R.id.ancestor_block_layout).setOnClickListener(this);
        saveButton = (Button) findViewCompat(R.id.save_btn);
        saveButton.setOnClickListener(this);

    }

    @Override
    protected void initListeners() {
        // Binds the title and anchor views the popups use for placement and wires the back button.
        anchorLayout = (LinearLayout) findViewCompat(R.id.anchor_layout);
        titleText = (TextView) findViewCompat(R.id.title_text);
        titleText.setText("添加守护的家人");
        findViewCompat(R.id.back).setOnClickListener(this);
    }

    /**
     * Id 1 is the male box and 2 the female box; checking one turns it blue and unchecks the
     * other, whose own listener then turns it grey.
     */
    private void updateGenderCheck(int id, boolean isChecked) {
        switch (id) {
            case 1: {
                if (isChecked) {
                    maleCheckBox.setTextColor(ContextCompat.getColor(context, R.color.color_156DBE));
                    femaleCheckBox.setChecked(false);
                } else {
                    maleCheckBox.setTextColor(ContextCompat.getColor(context, R.color.color_999999));

                }
                break;
            }
            case 2: {
                if (isChecked) {
                    femaleCheckBox.setTextColor(ContextCompat.getColor(context, R.color.color_156DBE));
                    maleCheckBox.setChecked(false);
                } else {
                    femaleCheckBox.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
                }
                break;
            }
        }
    }

    /**
     * 显示亲属关系
     *
     */
    private void showRelationPicker(String relative) {
        // Loads the "EnumRelationOfHouseHolder" dictionary, shows it in the dialog, and stores the
        // chosen entry's name and code; on error only a toast is shown.
        final DicSelectDialog dialog = new DicSelectDialog(this, relative);
        DicUtils.getInstance().getDicList("EnumRelationOfHouseHolder", new DicUtils.IDicCallback() {

            @Override
            public void onSuccessList(List<DicVO> dicVOs) {
                dialog.show(dicVOs, new DicSelectDialog.DicSelectListener() {

                    @Override
                    public void onDicSelected(DicVO dicVO) {
                        relationText.setText(dicVO.getName());
                        // Any selected code is taken as is; validateAndSave only rejects values
                        // below zero, so a code of 0 is accepted.
                        relationType = dicVO.getCode();
                    }
                });

            }

            @Override
            public void onError(String msg) {
                ToastUtils.showShort(AddMyFimalyActivity.this, msg);
            }
        });
    }

    @Override
    public void onSheetItemClick(ActionSheet actionSheet, int index) {
        // Indexes follow the order of setOtherButtonTitles; the cancel button falls to default and
        // does nothing.
        switch (index) {
            case 0:
                capturePhoto();
                break;

            case 1:
                pickPhoto();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
     * caller must close both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * 显示居住小区
     *
     * @param residents 条目数据
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showResidentPicker(final List<ResidentLiveVo> residents) {
        // Same popup layout and dimming as showAgePicker, but with the title hidden and the
        // smaller list item layout.
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.block_dialog, null);
        popupWindow = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);
        final ListView listView = (ListView) dialogView.findViewById(R.id.block_list);
        LinearLayout rootLayout = (LinearLayout) dialogView.findViewById(R.id.block_select_root_layout);
        rootLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                return false;
            }

        });
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.block_title_text);
        dialogTitle.setVisibility(View.GONE);
        dialogTitle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Each entry is the address ListUtils builds from one residence, and list positions match
        // indexes in residents.
        final String[] items = new String[residents.size()];
        for (int i = 0; i < residents.size(); i++) {
            items[i] = ListUtils.getResidentAddress(residents.get(i));
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.block_list_item_small, items);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Keeps the chosen residence object for saveMember and shows its address in the
                // form.
                selectedResident = residents.get(position);
                blockText.setText(ListUtils.getResidentAddress(selectedResident));

            }
        });
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wl = getWindow().getAttributes();
                wl.alpha = 1f;
                getWindow().setAttributes(wl);
            }
        });
        // Dims the window to half opacity until the popup's dismiss listener restores it.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.alpha = 0.5f;
        getWindow().setAttributes(wl);
        popupWindow.showAsDropDown(titleText, 0, -anchorLayout.getHeight());
    }
}
