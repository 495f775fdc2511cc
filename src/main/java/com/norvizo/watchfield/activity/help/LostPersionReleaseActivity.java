/*
 * Lets the user report a lost family member by filling in a form and sending it to the server. The
 * form takes the member, block, lost time, position, contact and photo. Child screens return their
 * values through onActivityResult by request code: 1 is the position, 2 and 3 are the contact
 * fields, and 110, 111 and 112 form the photo path (gallery or camera into imageFile, then crop,
 * then decode). On submit, onClick checks the form in a fixed order, and submitReport packs it
 * into lostInfo and calls LookdoorApi.addLostInfo. The reply comes back to ActivityHandler, which
 * re-enables the button and finishes on success. onCreate must filter blockList before initViews,
 * because initViews takes the first block and the first family member as defaults.
 */
package com.norvizo.watchfield.activity.help;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.view.LayoutInflater;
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
import com.kwad.sdk.R;
import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.enums.StatusType;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.FamliyMemberInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.relation.LostInfoVo;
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
import com.norvizo.watchfield.util.NetworkUtil;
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
 * 儿童走失发布活动
 */
@SuppressLint("InflateParams")
public class LostPersionReleaseActivity extends BaseActivity implements View.OnClickListener,  ActionSheet.ActionSheetListener, AMapLocationListener {
    /**
     * Member being reported. It starts as the first family member in initViews and is replaced by
     * the member picker; submitReport reads its relation id, name and age.
     */
    private FamliyMemberInfoVo selectedMember;
    private Button submitButton;
    /**
     * One request object reused across submit attempts: submitReport overwrites its fields each
     * time, and onDestroy drops it.
     */
    private LostInfoVo lostInfo = new LostInfoVo();
    private TextView nameView, ageView, contactNameView, contactPhoneView;
    private TextView addressView, timeView, blockView;
    private EditText remarkEdit;
    private LinearLayout titleBar;
    private TextView titleView;
    private ImageButton backButton;
    /**
     * Chosen block. Its coordinates seed the position chooser, and a block whose latitude and
     * longitude are both 0 is refused for both position picking and submit.
     */
    private BlockInfoVo selectedBlock;
    /**
     * Position returned with request code 1. Choosing another block resets it to null, which makes
     * submit show the out-of-range dialog until a new position is picked.
     */
    private PoiItems selectedPoi;
    private String poiImagePath;
    /**
     * Holds only blocks whose block type is 1, copied from the app helper in onCreate.
     */
    private List<BlockInfoVo> blockList = new ArrayList<>();
    private ImageView photoView;
    /**
     * Cropped photo, already passed through PicLoader.compressToSize with 200; submitReport sends
     * it as Base64, and onDestroy recycles it.
     */
    private Bitmap photoBitmap;
    // 用于临时存放图片文件
    private File imageFile;
    /**
     * Text of the "Money" extra; onCreate finishes the screen when it is absent, and initViews
     * parses it as a double.
     */
    private String requiredMoney;
    private PopupWindow popupWindow;
    private boolean moneyEnough = false;
    private boolean moneyChecked = false;
    /**
     * Balance of the default member, compared with requiredMoney in initViews to set moneyEnough.
     */
    private double memberMoney;
    /**
     * City name returned by the position chooser; submit needs the chosen position's city name to
     * equal it.
     */
    private String city;
    /**
     * One-shot location client built in startLocation and stopped and destroyed in onDestroy.
     */
    private AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption = null;
    /**
     * onResume stamps startTime and onPause measures the visit from it.
     */
    private Date startTime, endTime;
    /**
     * Position screenshot decoded from poiImagePath during submit and recycled in onDestroy.
     */
    private Bitmap lostAddressBitmap;
    @SuppressLint("SimpleDateFormat")

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Writes the picked date into timeView in dateFormat. Clearing empties the text, which submit
     * then rejects as a missing lost time.
     */
    private DatePickListener dateListener = new DatePickListener() {

        @Override
        public void onDatePicked(Date date) {
            timeView.setText(dateFormat.format(date));
        }

        @Override
        public void onDateCleared() {
            timeView.setText("");
        }
    };
    /**
     * Created lazily by getHandler and passed to the API call as the reply target.
     */
    private Handler handler;

    /**
     * Shows the member's stored image through ListUtils.loadImage, with default_family as the
     * placeholder, or just the default drawable when the path is blank. photoBitmap is left
     * unchanged.
     */
    private void refreshPhoto() {
        String imgPath = selectedMember.getCurrentImgPath();
        if (!FormatUtil.isBlank(imgPath)) {
            ListUtils.loadImage(true, R.drawable.default_family,imgPath,photoView);
        } else {
            photoView.setImageResource(R.drawable.default_family);
        }
    }

    /**
     * Opens CropImage on imageFile with scaling and a 4:3 aspect ratio; the cropped path comes
     * back under "image-path" with request code 112.
     */
    private void startCrop() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", imageFile.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);

        startActivityForResult(intent, 112);
    }

    /**
     * Picks a target file named by the current time in milliseconds, on external storage when it
     * is mounted and in the app files directory otherwise, then asks a camera app to write there.
     */
    private void takePhoto() {

        // Determine Uri of camera image to  save.
        final String state = Environment.getExternalStorageState();

        // save to inner storage if sdcard is not mounted
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            imageFile = new File(Environment.getExternalStorageDirectory(), new Date().getTime() + ".jpg");
        } else {
            imageFile = new File(this.getFilesDir(), new Date().getTime() + ".jpg");
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // If sdcard is not Mounted, Set the captured image output to
            // InternalStorageContentProvider
            Uri imageUri = Environment.MEDIA_MOUNTED.equals(state) ? Uri.fromFile(imageFile) : InternalStorageContentProvider.CONTENT_URI;
            // Without this extra, the camera has no reason to write into imageFile, and the crop
            // started on result 111 would find no image.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 111);
        } catch (ActivityNotFoundException e) {
            // With no camera app installed, nothing starts and the failure is only logged.
            Log.d("CHECKIDENTITY", "cannot take picture", e);
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled pick, edit or crop leaves the form as it
     * was.
     */
    @Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
 		switch (resultCode) {
 		case RESULT_OK:
 			switch (requestCode) {
 			case 1:
 				// Code 1 comes from LostChoosePositionActivity. The address text changes only when
 				// the returned item has an address.
 				selectedPoi = (PoiItems) intent.getParcelableExtra("poiItems");
 				poiImagePath = intent.getStringExtra("path");
 				city = intent.getStringExtra("city");
 				if (selectedPoi != null && selectedPoi.getAddress() != null) {
 					addressView.setText(selectedPoi.getAddress());
 				}
 				break;
 			case 2:
 				contactNameView.setText(intent.getStringExtra("contactName"));
 				break;
 			case 3:
 				contactPhoneView.setText(intent.getStringExtra("contactPhone"));
 				break;
 			// The camera already wrote imageFile, so cropping starts directly.
 			case 111:
 				startCrop();
 				break;
 			// A gallery pick returns a content Uri rather than a path, so its bytes are copied
 			// into imageFile to give the crop screen a file to open.
 			case 110:
 				// 处理返回的数据
 				try {
 					InputStream is = getContentResolver().openInputStream(intent.getData());
 					FileOutputStream fos = new FileOutputStream(imageFile);
 					copyStream(is, fos);
 					fos.close();
 					if (is != null)
 						is.close();
 					// 打开图片裁剪页面
                    startCrop();
 				} catch (Exception e) {
 					Log.e("HOUSE", "Error while creating temp file", e);
 				}
 				break;
 			case 112:
 				// A null path means the crop screen returned no file, and the method returns
 				// without touching the photo.
 				String path = intent.getStringExtra("image-path");
 				if(null == path) return;
 				try {
					photoBitmap =  PicLoader.loadBitmap(path);
					// The decoded bitmap is replaced by its compressed copy, and that copy is what
					// gets uploaded.
					photoBitmap = PicLoader.compressToSize(photoBitmap, 200);
					photoView.setImageBitmap(photoBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
 				break;
 			}
 			break;
 		}
 	}

    @Override
    public void onClick(View view) {
        // isNotFastClick drops repeated taps, so one tap cannot open two pickers or send two
        // reports.
        if (!isNotFastClick()) return;
        hideKeyboard(view);
        switch (view.getId()) {
            case R.id.imgBtnRight: // 关于儿童走失
                showMessageDialog("儿童走失问与答", getString(R.string.em_lost_introduction));
                break;
            case R.id.btnLeft:
                finish();
                break;
            case R.id.layNameRight:
                // Offers every family member held by the app helper.
                showMemberPicker(App.getInstance().getHelper().getFamilyMembers());
                break;
            case R.id.layTimeRight:
                showDatePicker(dateListener, timeView);
                break;
            case R.id.layBlockRight:
                showBlockPicker(blockList);
                break;
            case R.id.layAddressRight:
                // The position chooser needs a block to centre on. When no block is selected, the
                // toast asks for one instead.
                if(selectedBlock != null){
                    if(selectedBlock.getLatitudes() == 0 && selectedBlock.getLongitudes()==0){
                        ToastUtils.showShort(this,"该小区不可选择地理位置");
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(this, LostChoosePositionActivity.class);
                    // The chooser receives the block's latitude under "lat" and its longitude
                    // under "long".
                    intent.putExtra("lat", selectedBlock.getLatitudes());//纬度
                    intent.putExtra("long", selectedBlock.getLongitudes()); //经度
                    startActivityForResult(intent, 1);
                    return;
                }
                ToastUtils.showShort(this, "请先选择居住小区");
                break;
            case R.id.vEmRight:
                // The theme is switched to DialogStyleBottomLive before the action sheet is shown.
                // The sheet opens only after storage permission is granted, and a denial does
                // nothing.
                setTheme(R.style.DialogStyleBottomLive);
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
            case R.id.layContactRight:
                // Both contact fields are edited in ModifyContactActivity: modifyType 1 edits the
                // name and returns code 2, and modifyType 2 edits the phone and returns code 3.
                Intent contactNameIntent = new Intent(this, ModifyContactActivity.class);
                contactNameIntent.putExtra("modifyType", 1);
                contactNameIntent.putExtra("contactName", contactNameView.getText());
                startActivityForResult(contactNameIntent, 2);
                break;
            case R.id.layContactPhoneRight:
                Intent contactPhoneIntent = new Intent(this, ModifyContactActivity.class);
                contactPhoneIntent.putExtra("modifyType", 2);
                contactPhoneIntent.putExtra("contactPhone", contactPhoneView.getText());
                startActivityForResult(contactPhoneIntent, 3);
                break;
            case R.id.submitBtn:
                // The checks run in order and each failure shows a toast and returns before
                // submitReport: block, block coordinates, member, position city, lost time,
                // contact name, phone presence, phone format, photo, then the money condition.
                if(selectedBlock ==null) {
                    ToastUtils.showShort(this, "请先选择居住小区");
                    return;
                }
                if(selectedBlock.getLatitudes() == 0 && selectedBlock.getLongitudes()==0){
                    ToastUtils.showShort(this,"该小区不可选择地理位置");
                    return;
                }
                if(selectedMember == null) {
                    ToastUtils.showShort(this, "请先选择走失的家人");
                    return;
                }
                // Picking a position and then switching block nulls selectedPoi, so this branch
                // fails and the out-of-range dialog appears.
                if( selectedPoi != null &&  city.equals(selectedPoi.getCityName())) {
                    if (FormatUtil.isBlank(timeView.getText().toString())) {
                        ToastUtils.showShort(this, "请选择走失时间");
                        return;
                    }
                    String contactPerson = contactNameView.getText().toString();
                    if (FormatUtil.isBlank(contactPerson)) {
                        ToastUtils.showShort(this, "联系人不能为空");
                        return;
                    }
                    String contactPhone = contactPhoneView.getText().toString();
                    if (FormatUtil.isBlank(contactPhone)) {
                        ToastUtils.showShort(this, "联系电话不能为空");
                        return;
                    }
                    if (!FormatUtil.isMobile(contactPhone)) {
                        ToastUtils.showShort(this, "联系电话格式不正确");
                        return;
                    }
                    // Either a stored member image path or a freshly cropped bitmap satisfies the
                    // photo rule.
                    if (selectedMember.getCurrentImgPath()==null && photoBitmap == null) {
                        ToastUtils.showShort(this, "必须上传一张照片");
                        return;
                    }
                    // 钱够发布，钱没有确认
                    if (moneyEnough && !moneyChecked) {
                        ToastUtils.showShort(this, getString(R.string.em_public_money_lack));
                        return;
                    }
                }else{
                    showOutOfRangeDialog();
                    return;
                }
                submitReport();
                break;
        }
    }

    /**
     * Reuses the base class loadingDialog field for a one-button notice: the cancel button is
     * restyled green and closes it, and the enter button is hidden.
     */
    protected void showOutOfRangeDialog() {
        loadingDialog = new MessageDialog(this, R.style.messageDialog, "", "您发布的位置已超出所在范围\n请重新选择");
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(true);
        Button continueBtn = (Button) loadingDialog.findViewById(R.id.cancel);
        continueBtn.setBackgroundResource(R.drawable.shape_oval_btn_green);
        continueBtn.setOnClickListener(new View.OnClickListener() {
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
     * A missing "Money" extra finishes the screen before any view is built. Blocks are filtered
     * before initViews because initViews reads the first entry of blockList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_em_lost_release);
        requiredMoney = getIntent().getStringExtra("Money");
        if(requiredMoney == null){
            finish();
            return;
        }
        for (BlockInfoVo b : App.getInstance().getHelper().getBlockList()) {
            if (b.getBlockType() == 1) {
                blockList.add(b);
            }
        }
        initViews();
    }

    /**
     * Stops location updates first so no callback reaches a destroyed screen, then recycles both
     * bitmaps and asks the runtime for garbage collection.
     */
    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        super.onDestroy();
        if(photoBitmap!=null && !photoBitmap.isRecycled()){
            photoBitmap.recycle();
            photoBitmap = null;
        }
        if(lostAddressBitmap!=null && !lostAddressBitmap.isRecycled()){
            lostAddressBitmap.recycle();
            lostAddressBitmap = null;
        }
        if(lostInfo != null){
            lostInfo = null;
        }
        System.gc();
    }

    /**
     *
     * 位置定位结果
     * */

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                AMapLocation location = aMapLocation;
                locationClient.stopLocation();
                aMapLocation.getAddress();
                addressView.setText(aMapLocation.getAddress()+"");
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                LatLonPoint sourceLatLng = new LatLonPoint(lat, lon);
            } else {
                //定位失败
                LogUtils.logError("AmapError","location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Reports whole seconds spent on screen as the "time_em_childlost" event. For example,
     * resuming at 10,000 ms and pausing at 75,500 ms gives 65,500 cast to int, then 65 after
     * integer division by 1000.
     */
    @Override
    protected void onPause() {
        super.onPause();
        endTime = new Date();
        long startTime2 = this.startTime.getTime();
        long endTime2 = endTime.getTime();
        int duringPage = (int) (endTime2- startTime2)/1000;
        ListUtils.onEventValue(this,"time_em_childlost",duringPage);
    }

    /**
     * Re-enables submit each time the screen returns, and restarts the timer read by onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        submitButton.setEnabled(true);
        startTime = new Date();
    }

    /*
    激活定位服务
    */
    private void startLocation(){

        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setNeedAddress(true);
        locationClient.setLocationListener(this);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置只定位一次
        locationOption.setOnceLocation(true);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(2000);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();

    }


    /**
     * Disables submit until the handler replies, which blocks double sending. It then copies the
     * form into lostInfo with category 2, the trimmed contact values and the lost time parsed back
     * from timeView text.
     */
    private void submitReport() {
        submitButton.setEnabled(false);
        lostInfo.setRelationId(selectedMember.getRelationId());  // 关系id
        lostInfo.setBlockCode(selectedBlock.getBlockCode());  // 小区code
        lostInfo.setRemark(remarkEdit.getText().toString());   // 备注信息

        lostInfo.setCategory(2); // 类型
        // 联系人信息
        String contactPhone = contactPhoneView.getText().toString().trim();
        lostInfo.setContactNum(contactPhone);
        String contactPerson = contactNameView.getText().toString().trim();
        lostInfo.setContactPerson(contactPerson);
        // 走失人头像
        if(photoBitmap != null){
            // The photo is encoded only when one was cropped in this session; otherwise this field
            // keeps whatever it held before.
            lostInfo.setCurrentImgPath(BitmapUtil.toBase64(photoBitmap));
        }
        // 走失地点
        lostInfo.setLostAddress(selectedPoi.getAddress());

        // 走失人的信息
        lostInfo.setLostPersonName(selectedMember.getResidentName());
        lostInfo.setAge(selectedMember.getAge());
        String lostTime = timeView.getText().toString();
        // 走失时间
        Date rd = FormatUtil.parseDate(lostTime, "yyyy-MM-dd HH:mm");
        lostInfo.setLostTime(rd);

        // 地点截图
        if (poiImagePath != null) {
            try {
                lostAddressBitmap = PicLoader.loadBitmap(poiImagePath);
                lostAddressBitmap = PicLoader.compressToSize(lostAddressBitmap , 200);
            } catch (IOException e) {
                e.printStackTrace();
            }

            lostInfo.setLostAddressImgPath(BitmapUtil.toBase64(lostAddressBitmap));
        }

        // The progress dialog stays up until ActivityHandler calls dismissProgress.
        progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);

        // 添加丢失信息
        LookdoorApi.addLostInfo(2, -2, lostInfo, getHandler());

    }

    /**
     * Prepares imageFile the same way takePhoto does, because result 110 copies the picked image
     * into it before cropping.
     */
    private void pickPhoto() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            imageFile = new File(Environment.getExternalStorageDirectory(), new Date().getTime() + ".jpg");
        } else {
            imageFile = new File(this.getFilesDir(), new Date().getTime() + ".jpg");
        }
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, 110);
    }

    /**
     * Shows a full-screen popup aligned over the title bar by a negative offset of the bar's
     * height, and dims the window to alpha 0.5 until dismissal restores 1.0. Touches that reach
     * the parent layout dismiss it.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showMemberPicker(final List<FamliyMemberInfoVo> members) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        LayoutInflater inflater = this.getLayoutInflater();
        View menuView = inflater.inflate(R.layout.layout_popup_list_show, null);
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        ColorDrawable cd = new ColorDrawable(0x0000);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setFocusable(true);
        ListView listView = (ListView) menuView.findViewById(R.id.popupList);
        LinearLayout parentLayout = (LinearLayout) menuView.findViewById(R.id.popupParentLayout);
        parentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                return false;
            }
        });

        TextView titleTV = (TextView) menuView.findViewById(R.id.popupTitle);
        titleTV.setText("请选择走失的家人");
        // A click listener makes the title consume its own touches, so tapping it does not fall
        // through to the parent layout and close the popup.
        titleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // One map per member. A null name or relation leaves that key out, and SimpleAdapter then
        // shows that cell blank.
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            if (members.get(i).getResidentName() != null) {
                map.put("name", members.get(i).getResidentName());
            }
            if (members.get(i).getRelativeType() != null) {
                // The relation code is turned into display text through EnumStatus with the
                // resident_relationship type.
                map.put("ship", EnumStatus.getDescByType(StatusType.resident_relationship, members.get(i).getRelativeType()));
            }
            list.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.pop_listview_two_txt, new String[]{"name",
                "ship"}, new int[]{R.id.textOne, R.id.textTwo});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The row position indexes the same list the rows were built from. The remark is
                // replaced only when the new member has one, so otherwise the previous text stays.
                selectedMember = members.get(position);
                nameView.setText(selectedMember.getResidentName());
                ageView.setText(selectedMember.getAge() + "岁");
                if(selectedMember.getRemark() != null){
                    remarkEdit.setText(selectedMember.getRemark());
                }
                refreshPhoto();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
        popupWindow.showAsDropDown(titleView, 0, -titleBar.getHeight());

    }

    /**
     * Listeners and title are set up first, then the fields. The lost time defaults to now, and
     * the contact fields default to the logged-in user's name and login number.
     */
    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        nameView = (TextView) findViewCompat(R.id.txtNameRight);
        ageView = (TextView) findViewCompat(R.id.txtAge);
        timeView = (TextView) findViewCompat(R.id.txtTimeRight);


        Date dateTime = new Date();
        timeView.setText(dateFormat.format(dateTime));
        addressView = (TextView) findViewCompat(R.id.txtAddressRight);
        blockView = (TextView) findViewCompat(R.id.txtBlockRight);
        photoView = (ImageView) findViewCompat(R.id.vEmRight);
        photoView.setOnClickListener(this);

        remarkEdit = (EditText) findViewCompat(R.id.editRemark);
        remarkEdit.setFilters(TextInputFilter.getInstance().getFilters());

        contactNameView = (TextView) findViewCompat(R.id.layContactRight);
        contactNameView.setOnClickListener(this);
        UserLoginEntity user = ListUtils.getLoginUser(this);
        if (user.getResidentName() != null) {
            contactNameView.setText(user.getResidentName());
        }
        contactPhoneView = (TextView) findViewCompat(R.id.layContactPhoneRight);
        contactPhoneView.setOnClickListener(this);

        contactPhoneView.setText(user.getLoginNum());

        submitButton = (Button) findViewCompat(R.id.submitBtn);
        submitButton.setOnClickListener(this);
        findViewCompat(R.id.layNameRight).setOnClickListener(this);
        findViewCompat(R.id.layTimeRight).setOnClickListener(this);
        findViewCompat(R.id.layAddressRight).setOnClickListener(this);
        findViewCompat(R.id.layBlockRight).setOnClickListener(this);
        // Defaults to the first type-1 block and the first family member, so the form is already
        // filled when it opens.
        selectedBlock = blockList.get(0);
        blockView.setText(selectedBlock.getBlockName());
        selectedMember = App.getInstance().getHelper().getFamilyMembers().get(0);
        memberMoney = selectedMember.getMoney();
        // For example, a balance of 5.0 against "3" sets moneyEnough to true.
        moneyEnough =  (memberMoney >= Double.parseDouble(requiredMoney));
        nameView.setText(selectedMember.getResidentName());
        ageView.setText(selectedMember.getAge() + "岁");
        if(selectedMember.getRemark() != null){
            remarkEdit.setText(selectedMember.getRemark());
        }
        refreshPhoto();
        startLocation();
    }

    /**
     * The imgBtnRight button gets the back drawable, but onClick opens the introduction dialog for
     * it; btnLeft is the one that finishes the screen.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        titleBar = (LinearLayout) findViewCompat(R.id.titleBar);
        titleView = (TextView) findViewCompat(R.id.tvTitle);
        titleView.setText("儿童走失");
        findViewCompat(R.id.btnLeft).setOnClickListener(this);
        backButton = (ImageButton) findViewCompat(R.id.imgBtnRight);
        backButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.title_bar_back));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    /**
     * Holds the activity through a weak reference so a pending reply does not keep a closed screen
     * alive, and it ignores replies once the screen is finishing.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<LostPersionReleaseActivity> activityRef;

        public ActivityHandler(LostPersionReleaseActivity activity) {
            this.activityRef = new WeakReference<LostPersionReleaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LostPersionReleaseActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing())
                return;
            // 解除按钮的禁止状态
            if(activity.submitButton!=null){
                // Runs before any branch, so the button comes back and the progress dialog closes
                // whatever the reply.
                activity.submitButton.setEnabled(true);
            }
            activity.dismissProgress();
            // Every message must carry "code" and "message" in its data bundle.
            String code = msg.getData().get("code").toString();
            String message = msg.getData().get("message").toString();
            // For what 2, "200" sets RESULT_OK and finishes, "1096" opens the notice dialog, and
            // other codes show an error toast. What -2 always shows the error toast, and any other
            // value shows the net_hint toast.
            switch (msg.what) {
                case 2: // 丢失信息
                    switch (code) {
                        case "1096":
                            activity.showNoticeDialog();
                            break;
                        case "200":
                            ToastUtils.showShort(activity,"发布成功");
                            activity.setResult(RESULT_OK);
                            activity.finish();
                            break;
                        default:
                            activity.showErrorToast(activity, code, message, true);
                            break;
                    }
                    break;
                case -2:
                    activity.showErrorToast(activity, code, message, true);
                    break;
                default:
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        ToastUtils.showShort(activity, activity.getString(R.string.net_hint));
                    } else {
                        ToastUtils.showShort(activity, activity.getString(R.string.net_hint));
                    }
                    break;
            }

        }
    }

    /**
     * Created once and reused, so all replies reach the same handler instance.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new ActivityHandler(this);
        }
        return handler;
    }

    /**
     * Offers two choices, index 0 to take a photo and index 1 to pick from the album, which
     * onSheetItemClick routes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showPhotoSheet() {
        ActionSheet.ActionSheetBuilder builder = ActionSheet.createBuilder(this, getFragmentManager());
        builder.setCancelButtonTitle("取消");
        builder.setOtherButtonTitles("拍照", "从相册中选择");
        builder.setCancelableOnTouchOutside(true);
        builder.setListener(this);
        builder.show();
    }

    /**
     * Uses the same popup layout as the member picker but hides the title. Choosing a block clears
     * the chosen position and address, so a position must be picked again inside the new block.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showBlockPicker(final List<BlockInfoVo> blocks) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        LayoutInflater inflater = this.getLayoutInflater();
        View menuView = inflater.inflate(R.layout.layout_popup_list_show, null);
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        ColorDrawable cd = new ColorDrawable(0x0000);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setFocusable(true);
        ListView listView = (ListView) menuView.findViewById(R.id.popupList);
        LinearLayout parentLayout = (LinearLayout) menuView.findViewById(R.id.popupParentLayout);
        parentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                return false;
            }
        });

        TextView titleTV = (TextView) menuView.findViewById(R.id.popupTitle);
        titleTV.setVisibility(View.GONE);
        titleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Names are copied in list order, so the clicked row position also indexes blocks.
        String[] li = new String[blocks.size()];
        for (int i = 0; i < blocks.size(); i++) {
            li[i] = blocks.get(i).getBlockName();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.pop_listview_one_txt, li);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                selectedBlock = blocks.get(position);
                blockView.setText(selectedBlock.getBlockName());
                // 小区改变后清空已选位置
                selectedPoi = null;
                addressView.setText("");
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
        popupWindow.showAsDropDown(titleView, 0, -titleBar.getHeight());
    }

    @Override
    public void onSheetItemClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0:
                takePhoto();
                break;
            case 1:
                pickPhoto();
                break;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    /**
     * Starts the picker at the date currently shown, parsed with the same pattern dateFormat
     * writes.
     */
    private void showDatePicker(DatePickListener dateListener, TextView textView) {

        Date date = FormatUtil.parseDate(textView.getText().toString(), "yyyy-MM-dd HH:mm");

        DateTimePicker.DatePickerBuilder npb = new DateTimePicker.DatePickerBuilder(this.getSupportFragmentManager());
        npb.setListener(dateListener);
        npb.setInitialDate(date);

        npb.build().show();
    }

    /**
     * Left-aligns the body for longer text and keeps only one green button, labelled "我知道了", which
     * closes the dialog.
     */
    private void showMessageDialog(String title, String message) {
        loadingDialog = new MessageDialog(this, R.style.messageDialog, title, message);
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(true);
        TextView mView = (TextView) loadingDialog.findViewById(R.id.content);
        mView.setGravity(Gravity.LEFT);
        Button continueBtn = (Button) loadingDialog.findViewById(R.id.cancel);
        continueBtn.setBackgroundResource(R.drawable.shape_oval_btn_green);
        continueBtn.setText("我知道了");
        continueBtn.setOnClickListener(new View.OnClickListener() {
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
     * 文件流操作
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        final int buffer_size = 1024;

        byte[] bytes = new byte[buffer_size];
        while (true) {
            int count = is.read(bytes, 0, buffer_size);
            if (count == -1)
                break;
            os.write(bytes, 0, count);
        }
    }
}
