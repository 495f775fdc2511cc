/*
 * Lets a resident report a lost pet. On opening, the screen preselects the first stored pet and
 * the first block of type 1. It prefills the contact fields from the logged-in user and the lost
 * time with the current time, and starts a single AMap location fix to fill the address. Tapping
 * rows opens popup pickers, a date picker, contact editors, a map position screen and a camera or
 * gallery flow with a crop step; their results come back through onActivityResult request codes
 * and update the fields. Submit runs a fixed chain of checks, fills a LostInfoVo with Base64
 * images and sends it through LookdoorApi. Replies arrive on the lazily created ActivityHandler,
 * which re-enables the button and, on code 200, closes the screen.
 */
package com.norvizo.watchfield.activity.help;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.relation.LostInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.relation.PetInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.PoiItems;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.BitmapUtil;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.InternalStorageContentProvider;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.ActionSheet;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;
import com.norvizo.watchfield.view.dateview.DatePickListener;
import com.norvizo.watchfield.view.dateview.DateTimePicker;
import com.norvizo.watchfield.view.picchoose.PicLoader;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click, action-sheet and location listener, so one onClick switch on view
 * id, onSheetItemClick and onLocationChanged receive the events from its views, the photo sheet
 * and the location client.
 */
@SuppressLint("InflateParams")
public class LostPetReleaseActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener, AMapLocationListener {
    private TextView titleView;
    private ImageButton backButton;
    private ImageView petImageView;
    /**
     * petBitmap holds the cropped pet photo that submit encodes. lostAddressBitmap is loaded only
     * at submit, when a map image path exists. onDestroy recycles both.
     */
    private Bitmap petBitmap, lostAddressBitmap;// 图片的位图
    private Handler handler;
    /**
     * The pet being reported. initViews sets it to the first stored pet and the pet picker
     * replaces it; submit refuses to run while it is null.
     */
    private PetInfoVo pet;
    /**
     * Holds only the blocks of block type 1 from the helper's list. onCreate fills it before
     * initViews reads index 0.
     */
    private List<BlockInfoVo> blocks = new ArrayList<BlockInfoVo>();
    /**
     * The selected block. Choosing another one clears poi and the address, because the map screen
     * is opened at this block's coordinates.
     */
    private BlockInfoVo block;
    private LinearLayout titleBar;
    /**
     * A single popup field shared by the pet picker and the block picker, so opening either one
     * first dismisses whichever popup is still showing.
     */
    private PopupWindow petPopup;
    private File tempImageFile;// 拍照或者相册选择后存储图片的临时文件
    private String moneyText;
    private TextView petNameView, lostTimeView, addressView, blockNameView, contactNameView, contactPhoneView;
    private Button submitButton;
    /**
     * The position chosen on the map screen (request code 1). Null means no position, which submit
     * treats the same as an out-of-range position.
     */
    private PoiItems poi;
    /**
     * imagePath is the map picture path returned with the position and read again at submit. city
     * comes from the same result and must equal poi's city name for submit to go on.
     */
    private String imagePath, city;
    private EditText remarkEdit;
    private LostInfoVo lostInfo = new LostInfoVo();
    /**
     * canAfford is computed once in initViews from the pet's money and the Money extra. While it
     * is true and paid is false, submit stops with a payment toast.
     */
    private boolean canAfford = false, paid = false;
    private double money;
    private AMapLocationClient locationClient = null; //声明AMapLocationClient类对象
    public AMapLocationClientOption locationOption = null;    //声明定位参数
    /**
     * onResume sets startTime and onPause sets endTime, so each visible span of the screen is
     * timed separately.
     */
    private Date endTime, startTime;

    /**
     * The shared pattern for the default lost time and the picked date. submitLostPet and
     * showDatePicker parse with the same pattern, so any text written with it parses back.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Requires a Money extra and finishes at once without one. When the cached resident list is
     * empty, it shows a loading dialog and requests the list, passing 5605 and -5001 as the two
     * message codes; the handler then stores the result. Blocks are filtered before initViews
     * runs, because initViews picks blocks.get(0).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lostpetrelease);

        moneyText = getIntent().getStringExtra("Money");

        // Without the extra, initViews would have no amount to parse for canAfford, so the screen
        // closes before any views are set up.
        if (moneyText == null) {
            finish();
            return;
        }

        if (ListUtils.isEmpty(App.getInstance().getHelper().getResidentLiveList())) {
            progressDialog = LoadingDialog.show(LostPetReleaseActivity.this, getString(R.string.loading), false, null);
            LookdoorApi.getLiveHouseList(5605, -5001, getHandler());
        }
        List<BlockInfoVo> blocksOnline = App.getInstance().getHelper().getBlockList();
        for (BlockInfoVo info : blocksOnline) {
            // Keeps only type 1 blocks. For example, a list with types 1, 2, 1 leaves two entries
            // in blocks.
            if (info.getBlockType() == 1) {
                blocks.add(info);
            }
        }
        initViews();

    }

    /**
     * Picks a fresh temp file named by the current millisecond time: on external storage when it
     * is mounted, otherwise in the app's files directory. It then opens an image picker with
     * request code 110; onActivityResult copies the picked content into this file before cropping.
     */
    private void pickImageFromGallery() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempImageFile = new File(Environment.getExternalStorageDirectory(), new Date().getTime() + ".jpg");// 存储路径.jpg
        } else {
            tempImageFile = new File(getFilesDir(), new Date().getTime() + ".jpg");
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");// 相片类型
        startActivityForResult(intent, 110);
    }

    /**
     * Stops and destroys the location client before the superclass teardown. Each bitmap is
     * recycled only when it exists and is not already recycled, so no bitmap is recycled twice. It
     * then drops the lostInfo reference and asks for a garbage collection.
     */
    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        super.onDestroy();
        if (petBitmap != null) {
            if (!petBitmap.isRecycled()) {
                petBitmap.recycle();
                petBitmap = null;
            }
        }
        if (lostAddressBitmap != null) {
            if (!lostAddressBitmap.isRecycled()) {
                lostAddressBitmap.recycle();
                lostAddressBitmap = null;
            }
        }
        if (lostInfo != null) {
            lostInfo = null;
        }
        System.gc();
    }

    /**
     * Shows the selected pet's stored image through ListUtils.loadImage with the default drawable
     * as placeholder, or sets the default drawable directly when the image string is blank. It
     * runs whenever pet changes.
     */
    private void refreshPetImage() {
        String currentImg = pet.getCurrentImg();
        if (!FormatUtil.isBlank(currentImg)) {
            ListUtils.loadImage(true, R.drawable.ic_online_default, currentImg, petImageView);
        } else {
            petImageView.setImageResource(R.drawable.ic_online_default);
        }
    }

    /**
     * Sends tempImageFile to the crop screen with scaling on and a 4:3 aspect, using request code
     * 112. Both the camera path and the gallery path end here, so tempImageFile must already hold
     * the image.
     */
    private void cropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", tempImageFile.getPath());
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, 112);
    }

    /**
     * Like the gallery path, it first picks a millisecond-named temp file. When external storage
     * is mounted, the camera is told to write to that file's Uri; otherwise it gets the internal
     * content provider's Uri. Result code 111 then crops tempImageFile. If no camera app exists,
     * the ActivityNotFoundException is only logged.
     */
    private void takePhoto() {
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            tempImageFile = new File(Environment.getExternalStorageDirectory(), new Date().getTime() + ".jpg");// 存储路径.jpg
        } else {
            tempImageFile = new File(getFilesDir(), new Date().getTime() + ".jpg");
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Environment.MEDIA_MOUNTED.equals(status) ? Uri.fromFile(tempImageFile) : InternalStorageContentProvider.CONTENT_URI);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 111);
        } catch (ActivityNotFoundException e) {
            Log.d("CHECKIDENTITY", "cannot take picture", e);
        }
    }

    /**
     * Handles results only when the code is RESULT_OK, so a cancelled or failed screen leaves
     * every field unchanged. Request codes: 2 and 3 are the contact editors, 110 the gallery, 111
     * the camera, 112 the crop and 1 the map position.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {// 处理返回结果
            switch (requestCode) {
                case 2:
                    contactNameView.setText(data.getStringExtra("contactName"));
                    break;
                case 3:
                    contactPhoneView.setText(data.getStringExtra("contactPhone"));
                    break;
                case 111:
                    // The camera was told to write to tempImageFile, so no copy step comes before
                    // cropping.
                    cropImage();
                    break;
                case 110:
                    try {
                        // The picked Uri is copied byte for byte into tempImageFile, because the
                        // crop screen takes a file path rather than a content Uri. Any exception
                        // here is logged and the crop step is skipped.
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(tempImageFile);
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
                case 112: // 修改头像
                    // This local shadows the imagePath field, which keeps the map image path. The
                    // crop result only feeds petBitmap.
                    String imagePath = data.getStringExtra("image-path");
                    if (imagePath == null) {
                        return;
                    }
                    try {
                        // The loaded bitmap is replaced by its compressed version and shown.
                        // petBitmap is what submit encodes and what satisfies the photo check.
                        petBitmap = PicLoader.loadBitmap(imagePath);
                        petBitmap = PicLoader.compressToSize(petBitmap, 200);
                        petImageView.setImageBitmap(petBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    //map position
                    poi = data.getParcelableExtra("poiItems");
                    this.imagePath = data.getStringExtra("path");
                    this.city = data.getStringExtra("city");
                    if (poi != null) {
                        if (poi.getAddress() != null) {
                            addressView.setText(poi.getAddress());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Copies until read returns -1, writing only the bytes read each time. For example, a
     * 2500-byte stream is written as 1024, 1024 and 452 bytes. Neither stream is closed here; the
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
    public void onClick(View v) {
        // The keyboard is hidden on every click before the switch on the view id.
        hideKeyboard(v);
        switch (v.getId()) {
            // Checks run in a fixed order, and the first failure shows one message and stops. The
            // order is: pet; block; a poi in the same city as the map result; lost time; contact
            // name; a contact phone that is present and passes FormatUtil.isMobile; a photo; then
            // payment.
            case R.id.submitButton:
                if (pet == null) {
                    ToastUtils.showShort(this, "请先选择走失的宠物");
                    return;
                }
                if (block == null) {
                    ToastUtils.showShort(this, "请先选择居住小区");
                    return;
                }

                // A missing poi and a city mismatch both open the same out-of-range dialog.
                // Choosing a block always clears poi, so each new block needs a new map position.
                if (poi == null || !city.equals(poi.getCityName())) {
                    showOutOfRangeDialog();
                    return;
                }

                if (FormatUtil.isBlank(lostTimeView.getText().toString())) {
                    ToastUtils.showShort(this, "请选择走失时间");
                    return;
                }
                if (FormatUtil.isBlank(contactNameView.getText().toString())) {
                    ToastUtils.showShort(this, "联系人不能为空");
                    return;
                }
                String contactPhone = contactPhoneView.getText().toString();
                if (FormatUtil.isBlank(contactPhone)) {
                    ToastUtils.showShort(this, "联系电话不能为空");
                    return;
                } else if (!FormatUtil.isMobile(contactPhone)) {
                    ToastUtils.showShort(this, "联系电话格式不正确");
                    return;
                }
                // A pet with a stored image passes without a new photo; otherwise a cropped
                // petBitmap is required.
                if (pet.getCurrentImg() == null && petBitmap == null) {
                    ToastUtils.showShort(this, "必须上传一张照片");
                    return;
                }

                if (canAfford && !paid) {
                    ToastUtils.showShort(this, getString(R.string.pay_no_ok));
                    return;
                }

                submitLostPet();
                break;
            case R.id.backImage:
                this.finish();
                break;
            case R.id.backButton:
                // The backButton view opens a help dialog here; backImage is the view that closes
                // the screen.
                showDialog("宠物丢失问与答", getString(R.string.hj_pet_lost_ask));
                break;
            case R.id.headImageView:
                // The action-sheet theme is applied before the sheet is built. The sheet opens
                // only if storage permission is granted; a denial does nothing.
                setTheme(R.style.ActionSheetStyleiOS7);
                checkStoragePermission(new BaseActivity.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        showPhotoSheet();
                    }

                    @Override
                    public void onDenied() {

                    }
                });
                break;
            case R.id.timeLinear:
                showDatePicker(datePickListener, lostTimeView);
                break;
            case R.id.nameLinear:
                List<PetInfoVo> petList = App.getInstance().getHelper().getPetList();
                showPetPicker(petList);
                break;
            case R.id.blockLinear:
                showBlockPicker(blocks);
                break;
            case R.id.imageView_contactPerson_lost: {
                // Opens the contact editor in mode 1 with the current name. Its result arrives as
                // request code 2.
                Intent intent = new Intent(this, ModifyContactActivity.class);
                intent.putExtra("modifyType", 1);
                intent.putExtra("contactName", contactNameView.getText());
                startActivityForResult(intent, 2);
                break;
            }
            case R.id.imageView_contactMobile_lost: {
                // Mode 2 edits the phone number. Its result arrives as request code 3.
                Intent intent = new Intent(this, ModifyContactActivity.class);
                intent.putExtra("modifyType", 2);
                intent.putExtra("contactPhone", contactPhoneView.getText());
                startActivityForResult(intent, 3);
                break;
            }
            case R.id.addressLinear: {//选择地址
                // The map screen needs a block with coordinates. A null latitude or longitude, or
                // both being exactly zero, count as having none. One nonzero value is enough:
                // latitude 0 with longitude 120.1 opens the map at those values.
                if (block != null) {
                    if (block.getLatitudes() == null || block.getLongitudes() == null) {
                        ToastUtils.showShort(this, "该小区不可选择地理位置");
                        return;
                    }
                    if (block.getLatitudes() != 0 || block.getLongitudes() != 0) {
                        Intent intent = new Intent();
                        intent.setClass(this, LostChoosePositionActivity.class);
                        intent.putExtra("lat", block.getLatitudes());
                        intent.putExtra("long", block.getLongitudes());
                        startActivityForResult(intent, 1);
                    } else {
                        ToastUtils.showShort(this, "该小区不可选择地理位置");
                    }
                } else {
                    ToastUtils.showShort(this, "请先选择居住小区");
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * 数据处理
     */
    static class ActivityHandler extends Handler {
        /**
         * Holds the activity weakly, so a pending network reply does not keep a closed screen in
         * memory. Replies that arrive after the activity is gone or finishing are dropped.
         */
        private WeakReference<LostPetReleaseActivity> activityRef;

        public ActivityHandler(LostPetReleaseActivity activity) {
            activityRef = new WeakReference<LostPetReleaseActivity>(activity);
        }

        /**
         * For every reply it first re-enables submit and dismisses the progress dialog. It then
         * reads code and message from the bundle and branches on msg.what. 5704 and 5605 are the
         * first codes this class passes to addLostInfo and getLiveHouseList; -5704 and -5001 are
         * the second codes. Any other value shows a no-network toast.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LostPetReleaseActivity activity = activityRef.get();

            if (activity != null && !activity.isFinishing()) {
                if (activity.submitButton != null) {
                    activity.submitButton.setEnabled(true);
                }
                activity.dismissProgress();
                String code = msg.getData().get("code").toString();
                String message = msg.getData().get("message").toString();

                switch (msg.what) {
                    case 5704: {
                        switch (code) {
                            // Code 1096 on a submit reply opens the notice dialog instead of an
                            // error toast.
                            case "1096":
                                activity.showNoticeDialog();
                                break;
                            // On success, the screen returns RESULT_OK to its caller and closes.
                            case "200":
                                ToastUtils.showShort(activity, "发布成功");
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                                break;
                            default:
                                activity.showErrorToast(activity, code, message, true);
                                break;
                        }
                    }
                    break;
                    case 5605:
                        if (code.equals("200")) {
                            // The resident list is cached in the helper only when code 200 arrives
                            // together with a list object.
                            if (msg.obj != null) {
                                List houses = (List) msg.obj;
                                App.getInstance().getHelper().setResidentLiveList(houses);
                            }
                        } else {
                            activity.showErrorToast(activity, code, message, true);
                        }
                        break;
                    case -5001:
                    case -5704:
                        activity.showErrorToast(activity, code, message, true);
                        break;

                    default:
                        ToastUtils.showShort(activity, activity.getString(R.string.hj_no_net_work));
                        break;
                }
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                locationClient.stopLocation();
                aMapLocation.getAddress();
                addressView.setText("" + aMapLocation.getAddress());

                double lat = aMapLocation.getLatitude();//获取纬度
                double lon = aMapLocation.getLongitude();//获取经度
                LatLonPoint point = new LatLonPoint(lat, lon);
            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                LogUtils.logError("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        endTime = new Date();
        long startTimes = startTime.getTime();
        long endTimes = endTime.getTime();
        int between = (int) (endTimes - startTimes) / 1000;
        ListUtils.onEventValue(this, "time_em_petlost", between);
    }

    @Override
    protected void onResume() {
        super.onResume();
        submitButton.setEnabled(true);
        startTime = new Date();
    }

    /**
     * Builds a new client and option set on each call: address lookup on, high-accuracy mode and a
     * single fix. Results arrive in onLocationChanged, which stops the client; onDestroy releases
     * it.
     */
    private void startLocation() {
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setNeedAddress(true);

        //设置定位监听
        locationClient.setLocationListener(this);
        //设置为高精度定位模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次,默认为false
        locationOption.setOnceLocation(true);
        //设置定位间隔,单位毫秒,默认为2000ms
        locationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * Disables submit until the handler or onResume re-enables it, so repeated taps during a
     * request send nothing more. It fills lostInfo from the current fields, with the contact
     * values trimmed. The pet photo is encoded only when a new petBitmap exists, and the lost time
     * is parsed with the same pattern dateFormat writes. When imagePath is set, the map image is
     * loaded, compressed and encoded too. Finally a loading dialog shows and addLostInfo sends the
     * data with codes 5704 and -5704.
     */
    private void submitLostPet() {
        submitButton.setEnabled(false);

        lostInfo.setRelationId(pet.getPetId());
        lostInfo.setBlockCode(block.getBlockCode());
        lostInfo.setRemark(remarkEdit.getText().toString());//备注信息
        lostInfo.setCategory(3);//type为3的时候表示宠物

        String cont = contactPhoneView.getText().toString().trim();
        lostInfo.setContactNum(cont);
        // 联系人姓名
        String constanct = contactNameView.getText().toString().trim();
        lostInfo.setContactPerson(constanct);

        //图片
        if (petBitmap != null) {
            lostInfo.setCurrentImgPath(BitmapUtil.toBase64(petBitmap));
        }
        // 地址
        lostInfo.setLostAddress(addressView.getText().toString());
        //走失人的姓名
        lostInfo.setLostPersonName(pet.getPetName());
        // 时间
        String timestr = lostTimeView.getText().toString();
        Date lostdate = FormatUtil.parseDate(timestr, "yyyy-MM-dd HH:mm");
        lostInfo.setLostTime(lostdate);

        if (imagePath != null) {
            try {

                lostAddressBitmap = PicLoader.loadBitmap(imagePath);
                lostAddressBitmap = PicLoader.compressToSize(lostAddressBitmap, 200);
            } catch (IOException e) {
                e.printStackTrace();
            }

            lostInfo.setLostAddressImgPath(BitmapUtil.toBase64(lostAddressBitmap));
        }
        progressDialog = LoadingDialog.show(LostPetReleaseActivity.this,getString(R.string.new_house_add_loading) , false, null);
        LookdoorApi.addLostInfo(5704, -5704, lostInfo, getHandler());
    }

    @SuppressLint("ClickableViewAccessibility")
    public void showPetPicker(final List<PetInfoVo> pets) {

        // Dismissing the old popup runs its dismiss listener, which restores alpha before this
        // popup dims the window again.
        if (petPopup != null && petPopup.isShowing()) {
            petPopup.dismiss();
        }
        View contentView = getLayoutInflater().inflate(R.layout.view_postpickerview_intercome, null);

        petPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        petPopup.setTouchable(true);
        // 设置SelectPicPopupWindow弹出窗体可点击
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        petPopup.setBackgroundDrawable(dw);
        petPopup.setFocusable(true);
        ListView listViews = (ListView) contentView.findViewById(R.id.listViews_interComePop);
        LinearLayout layoutPlace = (LinearLayout) contentView.findViewById(R.id.layouPlace);

        layoutPlace.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (petPopup != null) {
                    petPopup.dismiss();
                }
                return false;
            }
        });
        TextView eState = (TextView) contentView.findViewById(R.id.EnterpriseState);
        eState.setText("请选择走失的宠物");
        eState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (int i = 0; i < pets.size(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            if (pets.get(i).getPetName() != null) {
                map.put("name", pets.get(i).getPetName());
            }

            if (pets.get(i).getTypes() != null) {
                map.put("ship", pets.get(i).getTypes());
            }
            data.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(LostPetReleaseActivity.this, data, R.layout.view_postpickerview_intercome_item, new String[]{"name", "ship"}, new int[]{
                R.id.textpoi, R.id.textaddress});

        listViews.setAdapter(adapter);
        listViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (petPopup != null) {
                    petPopup.dismiss();
                }
                // position indexes pets directly, because the rows were built in the same order,
                // one map per pet. Choosing a pet also copies its remark, when present, and
                // refreshes the image.
                pet = pets.get(position);
                petNameView.setText(pet.getPetName());

                if (pet.getRemark() != null) {
                    remarkEdit.setText(pet.getRemark());
                }
                refreshPetImage();
            }
        });

        petPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        // Anchored below the title view and shifted up by the title bar's height.
        petPopup.showAsDropDown(titleView, 0, -titleBar.getHeight());

    }

    /**
     * 初始化界面控件
     */

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();

        petNameView = (TextView) findViewCompat(R.id.textView_petname_lost);
        petNameView.setFilters(TextInputFilter.getInstance().getFilters());//关键词过滤

        lostTimeView = (TextView) findViewCompat(R.id.textView_losttime_lost);
        Date date = new Date();
        String formatDate = dateFormat.format(date);
        lostTimeView.setText(formatDate);
        addressView = (TextView) findViewCompat(R.id.textView_address_lost);
        blockNameView = (TextView) findViewCompat(R.id.textView_block_lost);
        petImageView = (ImageView) findViewCompat(R.id.headImageView);
        petImageView.setOnClickListener(this);
        remarkEdit = (EditText) findViewCompat(R.id.imageView_findmak_lost);
        contactNameView = (TextView) findViewCompat(R.id.imageView_contactPerson_lost);
        contactNameView.setOnClickListener(this);
        UserLoginEntity user = ListUtils.getLoginUser(this);
        if (user.getResidentName() != null) {
            contactNameView.setText(user.getResidentName());
        }
        contactPhoneView = (TextView) findViewCompat(R.id.imageView_contactMobile_lost);
        contactPhoneView.setOnClickListener(this);
        contactPhoneView.setText(user.getLoginNum());
        submitButton = (Button) findViewCompat(R.id.submitButton);
        submitButton.setOnClickListener(this);//提交发布信息

        findViewCompat(R.id.nameLinear).setOnClickListener(this);//选择宠物
        findViewCompat(R.id.timeLinear).setOnClickListener(this);//选择日期
        findViewCompat(R.id.addressLinear).setOnClickListener(this);//选择位置
        findViewCompat(R.id.blockLinear).setOnClickListener(this);//切换小区
        block = blocks.get(0);
        blockNameView.setText(block.getBlockName());

        //刚开始默认选择第一只宠物
        List<PetInfoVo> petList = App.getInstance().getHelper().getPetList();
        pet = petList.get(0);
        petNameView.setText(pet.getPetName());
        money = pet.getMoney();
        //判断是否可以自动支付
        if (money >= Double.parseDouble(moneyText)) {
            canAfford = true;
        } else {
            canAfford = false;
        }
        if (pet.getRemark() != null) {
            remarkEdit.setText(pet.getRemark());
        }
        refreshPetImage();
        startLocation();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        titleBar = (LinearLayout) findViewCompat(R.id.titlebar);
        titleView = (TextView) findViewCompat(R.id.textView_title);
        titleView.setText("宠物丢失");
        backButton = (ImageButton) findViewCompat(R.id.backButton);
        backButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.back_new));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        findViewCompat(R.id.backImage).setOnClickListener(this);
    }

    /**
     * The out-of-range notice. The cancel button is restyled as the only visible button and the
     * enter button is hidden. The cancel button or a touch outside closes it.
     */
    protected void showOutOfRangeDialog() {
        loadingDialog = new MessageDialog(LostPetReleaseActivity.this, R.style.loadingDialog, "", "您发布的位置已超出所在范围\n请重新选择");
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(true);
        Button cBtn = (Button) loadingDialog.findViewById(R.id.cancel);
        cBtn.setBackgroundResource(R.drawable.bg_dialog_comfirm);
        cBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });

        Button cancelBtn = (Button) loadingDialog.findViewById(R.id.enter);
        cancelBtn.setVisibility(View.GONE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();

            }
        });
    }

    /**
     * Creates the handler once and reuses it, so every request on this screen replies to the same
     * ActivityHandler.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new LostPetReleaseActivity.ActivityHandler(this);
        }
        return handler;
    }

    // =================ActionSheetListener.interface==============================

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showPhotoSheet() {
        // Two options: camera at index 0 and gallery at index 1, matching the switch in
        // onSheetItemClick. This activity is the listener.
        ActionSheet.ActionSheetBuilder builder = ActionSheet.createBuilder(this, getFragmentManager());
        builder.setCancelButtonTitle("取消");
        builder.setOtherButtonTitles("拍照", "从相册中选择");
        builder.setCancelableOnTouchOutside(true);
        builder.setListener(this);
        builder.show();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void showBlockPicker(final List<BlockInfoVo> blockList) {

        if (petPopup != null && petPopup.isShowing()) {
            petPopup.dismiss();
        }
        View contentView = getLayoutInflater().inflate(R.layout.view_postpickerview_intercome, null);

        petPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        petPopup.setTouchable(true);
        // 设置SelectPicPopupWindow弹出窗体可点击
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        petPopup.setBackgroundDrawable(dw);
        petPopup.setFocusable(true);
        ListView listViews = (ListView) contentView.findViewById(R.id.listViews_interComePop);
        LinearLayout layoutPlace = (LinearLayout) contentView.findViewById(R.id.layouPlace);

        layoutPlace.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (petPopup != null) {
                    petPopup.dismiss();
                }
                return false;
            }
        });
        TextView eState = (TextView) contentView.findViewById(R.id.EnterpriseState);
        eState.setVisibility(View.GONE);
        eState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Names are copied in list order, so the clicked position indexes blockList directly.
        String[] blockNames = new String[blockList.size()];
        for (int i = 0; i < blockList.size(); i++) {
            blockNames[i] = blockList.get(i).getBlockName();
        }

        ArrayAdapter adapter = new ArrayAdapter<String>(LostPetReleaseActivity.this, R.layout.view_postpickerview_item, blockNames);
        listViews.setAdapter(adapter);
        listViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (petPopup != null) {
                    petPopup.dismiss();
                }
                block = blockList.get(position);
                blockNameView.setText(block.getBlockName());
                poi = null;
                addressView.setText("");
            }
        });

        petPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        petPopup.showAsDropDown(titleView, 0, -titleBar.getHeight());

    }

    /**
     * Starts the picker at the date parsed from the view's current text in the lost-time pattern.
     * The picked date comes back through the given listener.
     */
    private void showDatePicker(DatePickListener pickListener, TextView textView) {

        String timeStr = textView.getText().toString();
        Date date = FormatUtil.parseDate(timeStr, "yyyy-MM-dd HH:mm");
        DateTimePicker.DatePickerBuilder builder = new DateTimePicker.DatePickerBuilder(this.getSupportFragmentManager());
        builder.setListener(pickListener);
        builder.setInitialDate(date);
        builder.build().show();
    }

    /**
     * Writes the picked date back in dateFormat's pattern. Clearing leaves the text unchanged, so
     * the picker never blanks the lost time.
     */
    private DatePickListener datePickListener = new DatePickListener() {
        @Override
        public void onDateCleared() {
        }

        @Override
        public void onDatePicked(Date date) {
            String timestr = dateFormat.format(date);
            // 设置当前时间
            lostTimeView.setText(timestr);
        }

    };

    @Override
    public void onSheetItemClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0:
                takePhoto();
                break;
            case 1:

                pickImageFromGallery();
                break;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * A help dialog with a left-aligned body and one acknowledge button. The enter button is
     * hidden, and its listener only dismisses the dialog.
     */
    private void showDialog(String title, String content) {
        loadingDialog = new MessageDialog(LostPetReleaseActivity.this, R.style.loadingDialog, title, content);
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(true);
        TextView textView = (TextView) loadingDialog.findViewById(com.kwad.sdk.R.id.content);
        textView.setGravity(Gravity.LEFT);

        Button btn = (Button) loadingDialog.findViewById(R.id.cancel);
        btn.setBackgroundResource(R.drawable.bg_dialog_comfirm);
        btn.setText("我知道了");
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });

        Button cancelBtn = (Button) loadingDialog.findViewById(R.id.enter);

        cancelBtn.setVisibility(View.GONE);

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();

            }
        });

    }
}
