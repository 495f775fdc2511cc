/*
 * Lets a user add a pet record, or edit one when a PetInfoVo arrives in the intent extra "pet",
 * through four text fields, a residence picked from a popup list, a remark and two images.
 * onCreate builds the views and, when editing, fills them from the passed pet; the residence list
 * is fetched through LookdoorApi only when the app-wide helper holds none. Images pass through
 * activity results in order: gallery pick (110) or camera (111), then crop (112), with photoMode
 * deciding which bitmap and view receive the crop. Submitting validates the form, may ask for
 * confirmation when an image is absent, then sends a PetInfoVo whose reply reaches
 * AddMyPetHandler, which closes the screen with RESULT_OK on code "200".
 */
package com.norvizo.watchfield.activity.discover;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.drarivik.client.vo.hjapp.relation.PetInfoVo;
import com.norvizo.watchfield.R;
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
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for every tappable view and as the ActionSheet listener, so both
 * image slots share one sheet and one set of result handlers.
 */
public class AddMyPetActivity extends BaseActivity implements android.view.View.OnClickListener, ActionSheet.ActionSheetListener {

    private TextView titleText;

    private EditText nameEdit;

    private EditText typeEdit;

    private EditText colorEdit;

    private EditText ageEdit;

    /**
     * Image slot for photoMode 0; it shows a newly cropped photoBitmap, or, when editing, the
     * pet's photo URL with death_photo as the placeholder.
     */
    private ImageView petPhotoView;

    private ImageView currentImgView;

    /**
     * Recreated on each tap of layout_select_block; its own touch and item listeners read this
     * field to dismiss it.
     */
    private PopupWindow petPopup;

    private Context context;

    private TextView blockNameText;

    private EditText remarkEdit;

    private Button submitButton;

    /**
     * Created lazily by getHandler so every API call on this screen posts to the same
     * AddMyPetHandler.
     */
    private Handler petHandler;

    /**
     * Its height is used as a negative vertical offset when the residence popup is anchored under
     * titleText.
     */
    private LinearLayout bottomLayout;

    private TitleContentDialog confirmDialog;

    /**
     * Target file for the current pick or capture, named by the current time in milliseconds. It
     * is on external storage when mounted, otherwise in the app files directory. cropImage reads
     * it, so it must be set before result 110 or 111 arrives.
     */
    private File photoFile;

    /**
     * Chosen residence. Null means none is chosen, and submit is blocked.
     */
    private ResidentLiveVo residentLive;

    /**
     * Non-null only in edit mode; its petId is copied into the request in submitPet.
     */
    private PetInfoVo pet;

    /**
     * 0:宠物头像,1:生活照
     */
    private int photoMode;

    /**
     * Cropped, compressed image for slot 0. It stays null until a crop succeeds, and only then is
     * it base64-encoded into the request.
     */
    private Bitmap photoBitmap;

    private Bitmap currentImgBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pets_add_my_pets_activity);
        context = this;
        // A missing extra gives null, which keeps add mode and the default title set in
        // initListeners.
        pet = (PetInfoVo) getIntent().getSerializableExtra("pet");
        initViews();
        if (pet != null) {
            // Overrides the add-mode title, so this must run after initViews has bound titleText.
            titleText.setText("修改宠物信息");
            fillPetInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles each cropped bitmap once, checking isRecycled first, and clears the field.
        if (photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
            photoBitmap = null;
        }

        if (currentImgBitmap != null && !currentImgBitmap.isRecycled()) {
            currentImgBitmap.recycle();
            currentImgBitmap = null;
        }

        System.gc();
    }

    @Override
    protected void initViews() {

        super.initViews();
        // Binds titleText and bottomLayout, which the edit-mode title and the popup anchoring rely
        // on.
        initListeners();

        // The residence list is cached on the app helper and fetched only when empty; the 5605
        // reply stores it there for showBlockPopup.
        if (ListUtils.isEmpty(App.getInstance().getHelper().getResidentLiveList())) {
            fetchResidents();
        }

        nameEdit = (EditText) findViewCompat(R.id.edit_pet_name);
        typeEdit = (EditText) findViewCompat(R.id.edit_pet_type);
        colorEdit = (EditText) findViewCompat(R.id.edit_pet_color);
        ageEdit = (EditText) findViewCompat(R.id.edit_pet_age);

        nameEdit.setFilters(TextInputFilter.getInstance().getFilters());
        typeEdit.setFilters(TextInputFilter.getInstance().getFilters());
        colorEdit.setFilters(TextInputFilter.getInstance().getFilters());
        ageEdit.setFilters(TextInputFilter.getInstance().getFilters());

        petPhotoView = (ImageView) findViewCompat(R.id.image_pet_photo);
        petPhotoView.setOnClickListener(this);

        currentImgView = (ImageView) findViewCompat(R.id.image_current_img);
        currentImgView.setOnClickListener(this);
        blockNameText = (TextView) findViewCompat(R.id.text_block_name);

        findViewCompat(R.id.layout_select_block).setOnClickListener(this);

        remarkEdit = (EditText) findViewCompat(R.id.edit_remark);

        submitButton = (Button) findViewCompat(R.id.button_submit);

        submitButton.setOnClickListener(this);

    }

    @Override
    protected void initListeners() {

        super.initListeners();

        bottomLayout = (LinearLayout) findViewCompat(R.id.layout_head);
        titleText = (TextView) findViewCompat(R.id.text_title);
        titleText.setText("添加需要守护的宠物");
        findViewCompat(R.id.back_view).setOnClickListener(this);
    }

    public Handler getHandler() {
        if (petHandler == null) {
            petHandler = new AddMyPetHandler(this);
        }
        return petHandler;
    }

    /**
     * Static and holding only a WeakReference, so queued replies don't keep the activity
     * reachable. Messages arriving after the activity is gone or finishing are dropped.
     */
    static class AddMyPetHandler extends Handler {

        private WeakReference<AddMyPetActivity> activityRef;

        public AddMyPetHandler(AddMyPetActivity activity) {
            activityRef = new WeakReference<AddMyPetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AddMyPetActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Every reply, success or failure, ends the loading dialog and re-enables submit,
            // which submitPet disabled.
            activity.dismissProgress();
            activity.submitButton.setEnabled(true);

            String code;
            String message;
            switch (msg.what) {

                // Failure what passed to each LookdoorApi call. Like 5605 and 5603, it reads
                // "code" and "message" from the message Bundle.
                case -5001:
                    code = msg.getData().get("code").toString();
                    message = msg.getData().get("message").toString();
                    activity.showErrorToast(activity, code, message, true);
                    break;

                // Reply to fetchResidents. On "200" a non-null list replaces the helper's cache;
                // any other code is shown as an error toast.
                case 5605:
                    code = msg.getData().get("code").toString();
                    message = msg.getData().get("message").toString();
                    if (code.equals("200")) {
                        if (msg.obj != null) {
                            App.getInstance().getHelper().setResidentLiveList((List<ResidentLiveVo>) msg.obj);
                        }
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }

                    break;

                // Reply to submitPet. On "200" the screen returns RESULT_OK to its caller and
                // closes; otherwise it stays open with the form intact.
                case 5603:
                    code = msg.getData().get("code").toString();
                    message = msg.getData().get("message").toString();
                    if (code.equals("200")) {
                        ToastUtils.showShort(activity, "保存成功");
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;

                // Any other what value shows only the generic error string.
                default:
                    ToastUtils.showShort(activity, activity.getString(R.string.error));
                    break;
            }
        }
    }

    private void fetchResidents() {
        // Non-cancelable dialog that stays up until the handler gets the reply.
        progressDialog = LoadingDialog.show(this, "加载中...", false, null);
        LookdoorApi.getLiveHouseList(5605, -5001, getHandler());
    }

    /**
     * Copies the passed pet into the form. residentLive is rebuilt from only the pet's block name
     * and code, which is enough for submitPet because it reads only the block code from it.
     */
    private void fillPetInfo() {
        nameEdit.setText(pet.getPetName());
        typeEdit.setText(pet.getTypes());
        colorEdit.setText(pet.getColor());
        ageEdit.setText(String.valueOf(pet.getAge()));
        residentLive = new ResidentLiveVo();
        residentLive.setBlockname(pet.getBlockName());
        residentLive.setBlockCode(pet.getBlockCode());
        // Shows the raw block name, whereas a popup choice shows ListUtils.getResidentAddress.
        blockNameText.setText(pet.getBlockName());
        remarkEdit.setText(pet.getRemark());
        // Remote images are only displayed here. photoBitmap and currentImgBitmap stay null until
        // a new crop, so unchanged images are not re-sent.
        loadPhoto();
        loadCurrentImg();
    }

    private void loadPhoto() {
        String photoLink = pet.getPhoto();
        // A blank URL skips the loader and shows the death_photo placeholder directly;
        // loadCurrentImg does the same for the second slot.
        if (!FormatUtil.isBlank(pet.getPhoto())) {
            ListUtils.loadImage(true, R.drawable.death_photo, photoLink, petPhotoView);
        } else {
            petPhotoView.setImageResource(R.drawable.death_photo);
        }
    }

    private void loadCurrentImg() {
        String currentImgLink = pet.getCurrentImg();
        if (!FormatUtil.isBlank(currentImgLink)) {
            ListUtils.loadImage(true, R.drawable.death_photo, currentImgLink, currentImgView);
        } else {
            currentImgView.setImageResource(R.drawable.death_photo);
        }
    }

    /**
     * Shows a cancel button and two items. ActionSheet reports index 0 or 1 to onSheetItemClick,
     * which maps them to takePhoto and pickPhotoFromGallery.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showPhotoSheet() {
        ActionSheet.ActionSheetBuilder actionSheetBuilder = ActionSheet.createBuilder(this,
                getFragmentManager());
        actionSheetBuilder.setCancelButtonTitle("取消");
        actionSheetBuilder.setOtherButtonTitles("拍照", "从相册中选择");
        actionSheetBuilder.setCancelableOnTouchOutside(true);
        actionSheetBuilder.setListener(this);
        actionSheetBuilder.show();
    }

    @Override
    public void onClick(View v) {

        // Drops taps that isNotFastClick reports as coming too soon after the previous one.
        if (!isNotFastClick()) {
            return;
        }

        hideKeyboard(v);

        switch (v.getId()) {

            case R.id.back_view:
                finish();
                break;

            case R.id.image_pet_photo:
                // photoMode must be set before the sheet opens, because the crop aspect and the
                // target bitmap are chosen from it when results return.
                photoMode = 0;
                setTheme(R.style.ActionSheetStyleIOS7);
                // The sheet opens only after storage permission is granted; onDenied does nothing.
                checkStoragePermission(new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        showPhotoSheet();
                    }

                    @Override
                    public void onDenied() {

                    }
                });
                break;

            case R.id.image_current_img:
                photoMode = 1;
                setTheme(R.style.ActionSheetStyleIOS7);
                checkStoragePermission(new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        showPhotoSheet();
                    }

                    @Override
                    public void onDenied() {

                    }
                });
                break;

            case R.id.layout_select_block:
                // Shows whatever list the helper currently caches.
                showBlockPopup(App.getInstance().getHelper().getResidentLiveList());
                break;


            case R.id.button_submit:

                // Checks run in form order and stop at the first failure, so only one toast
                // appears.
                if (FormatUtil.isBlank(nameEdit.getText().toString().trim())) {
                    ToastUtils.showShort(this, "请输入宠物姓名");
                    return;
                }
                if (FormatUtil.isBlank(typeEdit.getText().toString().trim())) {
                    ToastUtils.showShort(this, "请输入宠物品种");
                    return;
                }
                if (FormatUtil.isBlank(colorEdit.getText().toString().trim())) {
                    ToastUtils.showShort(this, "请输入宠物颜色");
                    return;
                }
                if (FormatUtil.isBlank(ageEdit.getText().toString().trim())) {
                    ToastUtils.showShort(this, "请输入宠物年龄");
                    return;
                }
                if (residentLive == null) {
                    ToastUtils.showShort(this, "请选择居住小区");
                    return;
                }

                // The remark is optional. A non-blank remark is checked against 100 characters
                // using its untrimmed length.
                if (remarkEdit.getText() != null && remarkEdit.getText().toString().trim().length() > 0) {
                    if (remarkEdit.getText().toString().length() > 100) {
                        ToastUtils.showShort(this, "备注信息长度超过输入限制");
                        return;
                    }
                }

                // In add mode, confirmation is needed when either image is missing. In edit mode,
                // a slot counts as missing only with no new crop and a null stored URL. For
                // example, an edited pet with a photo URL and no new crop needs no confirmation
                // for that slot.
                boolean needConfirm1 = currentImgBitmap == null;
                boolean needConfirm2 = photoBitmap == null;

                if (pet != null) {
                    needConfirm1 = (currentImgBitmap == null) && (pet.getCurrentImg() == null);
                    needConfirm2 = (photoBitmap == null) && (pet.getPhoto() == null);
                }

                if (needConfirm1 || needConfirm2) {
                    showSaveConfirm();
                } else {
                    submitPet();
                }

                break;
        }
    }

    /**
     * Confirm submits and then dismisses the dialog; cancel or an outside touch only dismisses it,
     * leaving the form as it is.
     */
    private void showSaveConfirm() {
        confirmDialog = new TitleContentDialog(this,
                R.style.MyAlertDialog,
                "是否保存？",
                "当前未上传生活照/头像，是否保存？");
        confirmDialog.show();
        confirmDialog.setCanceledOnTouchOutside(true);

        confirmDialog.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitPet();
                confirmDialog.dismiss();
            }
        });

        confirmDialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();

            }
        });
    }

    private void submitPet() {
        // Stays disabled until the handler receives a reply of any kind.
        submitButton.setEnabled(false);
        PetInfoVo request = new PetInfoVo();
        if (pet != null) {
            request.setPetId(pet.getPetId());
        }
        request.setBlockCode(residentLive.getBlockCode());
        // Sets the block name only when the label has text, which is either the pet's block name
        // or the address picked in the popup.
        if(blockNameText.getText().toString().length()>0){
        	 request.setBlockName(blockNameText.getText().toString());
        }
       
        request.setPetName(nameEdit.getText().toString());
        request.setTypes(typeEdit.getText().toString());
        request.setColor(colorEdit.getText().toString());
        request.setAge(Integer.valueOf(ageEdit.getText().toString()));
        // Images are sent base64-encoded and only when newly cropped; otherwise those request
        // fields are left unset.
        if (photoBitmap != null) {
            request.setPhoto(BitmapUtil.toBase64(photoBitmap));
        }
        if (currentImgBitmap != null) {
            request.setCurrentImg(BitmapUtil.toBase64(currentImgBitmap));
        }
        if (remarkEdit.getText() != null) {
            request.setRemark(remarkEdit.getText().toString());
        }

        progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
        // 5603 is the success what and -5001 the failure what that AddMyPetHandler switches on.
        LookdoorApi.addPetInfo(5603, -5001, request, getHandler());
    }

    /**
     * Only prepares photoFile. The picked image is copied into it when result 110 arrives, because
     * CropImage works from a file path.
     */
    private void pickPhotoFromGallery() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            photoFile = new File(Environment.getExternalStorageDirectory(), (new Date()).getTime() + ".jpg");
        } else {
            photoFile = new File(getFilesDir(), (new Date()).getTime() + ".jpg");
        }

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 110);
    }

    /**
     * Passes photoFile's path to CropImage with scaling on. Mode 0 asks for a 1:1 square and mode
     * 1 for 4:3. The result comes back as 112 with the cropped path under "image-path".
     */
    private void cropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", photoFile.getPath());
        intent.putExtra("scale", true);

        if (photoMode == 0) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        } else {
            intent.putExtra("aspectX", 4);
            intent.putExtra("aspectY", 3);
        }

        startActivityForResult(intent, 112);
    }

    /**
     * With storage mounted, the camera is given photoFile's URI; otherwise it gets
     * InternalStorageContentProvider's URI. Result 111 then goes straight to cropImage, which
     * reads photoFile.
     */
    private void takePhoto() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            photoFile = new File(Environment.getExternalStorageDirectory(), (new Date()).getTime() + ".jpg");
        } else {
            photoFile = new File(getFilesDir(), (new Date()).getTime() + ".jpg");
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri uri = Environment.MEDIA_MOUNTED.equals(state) ? Uri.fromFile(photoFile) : InternalStorageContentProvider.CONTENT_URI;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 111);
        } catch (ActivityNotFoundException e) {
            Log.d("CHECKIDENTITY", "cannot take picture", e);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so images already chosen stay in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 110:
                    try {
                        // Copies the picked content into photoFile so CropImage gets a real path.
                        // Any exception is logged and the crop is skipped.
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
                        copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();

                        if (inputStream != null) {
                            inputStream.close();
                        }

                        cropImage();

                    } catch (Exception e) {
                        Log.e("HOUSE", "Error while creating temp file", e);
                    }
                    break;

                case 111:
                    cropImage();
                    break;

                case 112:
                    String path = data.getStringExtra("image-path");
                    // With no path from the crop screen, the current image stays unchanged.
                    if (path == null) {
                        return;
                    }

                    // Slot 0 is compressed with a target of 50 and slot 1 with 200. The compressed
                    // bitmap replaces the loaded one in the field and the view.
                    if (photoMode == 0) {
                        try {
                            photoBitmap = PicLoader.loadBitmap(path);
                            photoBitmap = PicLoader.compressToSize(photoBitmap, 50);
                            petPhotoView.setImageBitmap(photoBitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            currentImgBitmap = PicLoader.loadBitmap(path);
                            currentImgBitmap = PicLoader.compressToSize(currentImgBitmap, 200);
                            currentImgView.setImageBitmap(currentImgBitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
     * caller closes both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024];

        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    public void onSheetItemClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0:
                takePhoto();
                break;

            case 1:
                pickPhotoFromGallery();
                break;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @SuppressLint("ClickableViewAccessibility")
    public void showBlockPopup(final List<ResidentLiveVo> residents) {

        View petListView = getLayoutInflater().inflate(R.layout.pet_popup_list, null);
        petPopup = new PopupWindow(petListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        petPopup.setTouchable(true);

        ColorDrawable emptyDrawable = new ColorDrawable(0x00000000);
        petPopup.setBackgroundDrawable(emptyDrawable);
        // Focusable so the popup receives key input, including back, while it is shown.
        petPopup.setFocusable(true);

        ListView petListViewPop = (ListView) petListView.findViewById(R.id.list_pet);
        LinearLayout bgLayout = (LinearLayout) petListView.findViewById(R.id.layout_controller);

        // Any touch on the layout_controller area dismisses the popup. Returning false leaves the
        // event to other handlers.
        bgLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (petPopup != null) {
                    petPopup.dismiss();
                }
                return false;
            }
        });

        TextView emptyText = (TextView) petListView.findViewById(R.id.text_empty);
        // The empty-state text stays hidden even when residents has no entries.
        emptyText.setVisibility(View.GONE);

        emptyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        String[] items = new String[residents.size()];
        for (int i = 0; i < residents.size(); i++) {
            items[i] = ListUtils.getResidentAddress(residents.get(i));
        }
        petListViewPop.setAdapter(new ArrayAdapter<String>(
                context, R.layout.pet_popup_list_item, items));
        petListViewPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (petPopup != null) {
                    petPopup.dismiss();
                }

                residentLive = residents.get(position);
                blockNameText.setText(ListUtils.getResidentAddress(residentLive));
            }
        });

        // Restores full window alpha on every dismissal, undoing the 0.5 dimming applied just
        // before showing.
        petPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);

        // Anchored below titleText and shifted up by bottomLayout's height; for example, a
        // 120-pixel layout gives a y offset of -120.
        petPopup.showAsDropDown(titleText, 0, -bottomLayout.getHeight());
    }
}
