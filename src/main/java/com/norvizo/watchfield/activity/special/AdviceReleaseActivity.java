/*
 * Builds and submits a report or complaint with text, a community, a category, an anonymity flag
 * and up to three photos. Photo state lives in PicLoader's static lists, shared with the picker
 * and viewer screens. loadBitmaps walks paths from pickCount and fills bitmaps and bitmapTypes in
 * step, and ImageAdapter draws them plus one "add" tile. On submit, a worker thread encodes each
 * photo as Base64 JPEG and posts message 11 to uploadHandler. There uploadFeedback adds the form
 * fields and calls LookdoorApi.addFeedback, whose reply UploadHandler turns into a toast, a notice
 * dialog or a return to the main screen.
 */
package com.norvizo.watchfield.activity.special;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.FeedBackInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.circle.ChooseReleaseCommunityActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.BitmapType;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ScreenUtil;
import com.norvizo.watchfield.util.StorageDirs;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.util.ViewUtil;
import com.norvizo.watchfield.view.ActionSheet;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;
import com.norvizo.watchfield.view.picchoose.PhotoActivity;
import com.norvizo.watchfield.view.picchoose.PicLoader;
import com.norvizo.watchfield.view.picchoose.TestPicActivity;

import app.cache.CommunityDao;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdviceReleaseActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {
    private int adviceType = 1;//1: report -- 2: neighborhood committee -- 3: property
    private int adviceCategory = -1;//1-based index of the selected category, -1 if none

    /**
     * Set in onResume and read in onPause to report the time spent on this screen.
     */
    private Date resumeTime;
    private Date pauseTime;

    private ArrayList<BlockInfoVo> blockList;
    private BlockInfoVo selectedBlock;
    private TextView blockNameText;

    private EditText contentEdit;

    private ImageView anonymousIcon;
    private TextView countText;

    /**
     * Index i in either array stands for category i + 1 in selectCategory, so the order must match
     * the categories the server expects.
     */
    private int[] reportCategoryIds = new int[]{
            R.id.tbtn_category1,
            R.id.tbtn_category2,
            R.id.tbtn_category3,
            R.id.tbtn_category4,
            R.id.tbtn_category5,
            R.id.tbtn_category6
    };
    private int[] adviceCategoryIds = new int[]{
            R.id.rtbtn1,
            R.id.rtbtn2,
            R.id.rtbtn3,
            R.id.rtbtn4,
            R.id.rtbtn5
    };

    /**
     * Toggled between 0 and 1 by the anonymous row and sent as the NeedPhoneCallback value.
     */
    private int anonymous = 0;

    private GridView imageGrid;
    private ImageAdapter imageAdapter;

    private File tempFile;

    /**
     * Read from the "popToMain" extra; returnToMain uses it to choose between opening MainActivity
     * and finishing.
     */
    private boolean popToMain;

    private Handler resultHandler;
    /**
     * Created on the main thread, so it runs there; it receives the encoded images from the worker
     * thread in submitAdvice (what == 11), closes the "processing" dialog and hands the message on
     * to uploadFeedback.
     */
    Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                uploadFeedback(msg);
            }
        }
    };

    /**
     * Holds the activity weakly, so a reply that arrives after the screen is gone or finishing is
     * dropped rather than touching its views.
     */
    static class UploadHandler extends Handler {
        private WeakReference<AdviceReleaseActivity> activityRef;

        public UploadHandler(AdviceReleaseActivity activity) {
            activityRef = new WeakReference<AdviceReleaseActivity>(activity);
        }

        @Override
        public void handleMessage(final Message message) {
            super.handleMessage(message);
            final AdviceReleaseActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.dismissProgress();
                // Expects the response bundle to carry both "code" and "message".
                String code = message.getData().get("code").toString();
                String message1 = message.getData().get("message").toString();
                switch (message.what) {
                    // 5704 and -5704 are the success and failure message ids that uploadFeedback
                    // passes to LookdoorApi.addFeedback. Inside a success reply, "200" means
                    // accepted and "1096" opens the notice dialog.
                    case 5704:
                        switch (code) {
                            case "200":
                                ToastUtils.showShort(activity, "发送成功");
                                activity.returnToMain();
                                break;
                            case "1096":
                                activity.showNoticeDialog();
                                break;
                            default:
                                activity.showErrorToast(activity, code, message1, true);
                                break;
                        }
                        break;
                    case -5704:
                        activity.showErrorToast(activity, code, message1, true);
                        break;
                    default:
                        ToastUtils.showShort(activity, activity.getString(R.string.msg_server_error));
                }
            }
        }
    }


    /**
     * Checks run in order and stop at the first failure with a toast. The order is: joined
     * communities, non-blank text of at most 200 characters, a selected community, at least one
     * photo, then a category.
     */
    private void submitAdvice() {
        ListUtils.onEvent(this, "advice_release");
        if (ListUtils.isEmpty(App.getInstance().getHelper().getBlockList())) {
            ToastUtils.showShort(this, "未入住任何小区，无法发布建议");
        } else if (FormatUtil.isBlank(contentEdit.getText().toString())) {
            ToastUtils.showShort(this, "请填写内容");
        } else if (contentEdit.getText().toString().length() > 200) {
            ToastUtils.showShort(this, "长度超过输入限制");
        } else if (selectedBlock == null) {
            ToastUtils.showShort(this, "请选择发布小区");
        } else if (PicLoader.bitmapTypes == null || PicLoader.bitmapTypes.size() <= 0) {
            ToastUtils.showShort(this, "请上传至少一张图片");
        } else if ((adviceCategory <= 0)) {
            ToastUtils.showShort(this, (adviceType == 1 ? "请选择举报分类" : "请选择投诉建议分类"));
        } else {
            progressDialog = LoadingDialog.show(this, "正在处理...", false, null);
            // Encoding runs off the main thread. Its result reaches the UI only through
            // uploadHandler, which receives a FeedBackInfoVo holding just the images; the text and
            // other fields are added later on the main thread.
            new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    List<String> resultImages = new ArrayList<>();
                    for (int i = 0; i < PicLoader.bitmapTypes.size(); i++) {
                        BitmapType type = PicLoader.bitmapTypes.get(i);
                        // Long-type entries have no bitmap kept in memory, so they are decoded
                        // again from their path. Other entries reuse the bitmap at the same index
                        // in PicLoader.bitmaps, which relies on bitmaps and bitmapTypes being
                        // filled in step.
                        if (type.isLongType()) {
                            Bitmap tempBitmap = null;
                            ByteArrayOutputStream os = null;
                            try {
                                tempBitmap = PicLoader.loadScaledBitmap(type.getPath());
                                os = new ByteArrayOutputStream();
                                tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                // The size check is in whole KB. For example, 600,000 bytes gives
                                // 585, which is above 500, so the image is shrunk and encoded
                                // again from a reset stream.
                                if (os.toByteArray().length / 1024 > 500) {
                                    Bitmap compressed = PicLoader.compressToSize(tempBitmap, 1 << 10);
                                    // compressToSize may return the same bitmap, and recycling it
                                    // then would break the encode that follows, so the original is
                                    // recycled only when a new one came back.
                                    if (compressed != tempBitmap) {
                                        tempBitmap.recycle();
                                    }
                                    tempBitmap = compressed;
                                    os.reset();
                                    tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                }
                                resultImages.add(Base64.encodeToString(os.toByteArray(), Base64.DEFAULT));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // This decoded copy belongs only to this loop, so it is recycled after
                            // encoding. The preloaded bitmaps in the else branch are left alone
                            // because the grid still shows them.
                            if (tempBitmap != null) {
                                tempBitmap.recycle();
                            }
                        } else {
                            Bitmap bitmap = PicLoader.bitmaps.get(i);
                            ByteArrayOutputStream os = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                            resultImages.add(Base64.encodeToString(os.toByteArray(), Base64.DEFAULT));

                            try {
                                os.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    FeedBackInfoVo infoVo = new FeedBackInfoVo();
                    infoVo.setImagePaths(resultImages);


                    Message msg = uploadHandler.obtainMessage();
                    msg.obj = infoVo;
                    msg.what = 11;
                    uploadHandler.sendMessage(msg);
                }
            }).start();

        }
    }

    /**
     * The crop result uses request code 112, which onActivityResult has no case for.
     */
    private void startCrop() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", tempFile.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        startActivityForResult(intent, 112);
    }

    /**
     * Created lazily on first upload and reused afterwards, so all replies go through the same
     * weak-referencing handler.
     */
    public Handler getResultHandler() {
        if (resultHandler == null) {
            resultHandler = new UploadHandler(this);
        }
        return resultHandler;
    }

    // 调用系统相机
    private String photoPath = "";

    /**
     * The file name is the image directory string plus the current time in milliseconds plus
     * ".jpg". The full path is kept in photoPath because the camera returns no data, and result
     * code 3 adds that path to the grid.
     */
    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoPath = StorageDirs.getInstance().getImageDir(this);
        File file = new File(photoPath + System.currentTimeMillis() + ".jpg");
        photoPath = file.getPath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, 3);
    }

    public void returnToMain() {
        if (popToMain) {
            Intent intent = new Intent(this, MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity, this
            // one included, instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        } else {
            this.finish();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 单标选择小区
                case 102:
                    // The chooser returns the chosen community under the same "community" key that
                    // onClick uses to send it the list.
                    selectedBlock = (BlockInfoVo) data.getExtras().get("community");
                    LogUtils.logDebug("Tag", App.getGson().toJson(selectedBlock));
                    blockNameText.setText(selectedBlock.getBlockName());
                    break;
                // 拍照
                case 3:
                    // Photos beyond the maximum, set to 3 in onCreate, are dropped without notice.
                    if (!(PicLoader.paths.size() < App.getInstance().getHelper().getMaxPicCount()))
                        break;
                    imageGrid.setVisibility(View.VISIBLE);
                    PicLoader.paths.add(photoPath);
                    // Android delivers this result after onRestart, so the photo is loaded here.
                    imageAdapter.update();
                    break;
                // Copies the picked content into tempFile and then starts the cropper on that
                // file; any failure is only logged.
                case 110:
                    try {
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                        copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        if (inputStream != null)
                            inputStream.close();

                        startCrop();
                    } catch (Exception e) {
                        Log.e("HOUSE", "Error while creating temp file", e);
                    }

                    break;
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. It closes neither stream, so the caller
     * must close both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_anonymous:
                // Only the icon and the flag change here; the value is read when the feedback is
                // uploaded.
                if (anonymous == 0) {
                    anonymousIcon.setImageResource(R.drawable.square_checked);
                    anonymous = 1;
                } else {
                    anonymousIcon.setImageResource(R.drawable.square_unchecked);
                    anonymous = 0;
                }

                break;
            case R.id.btn_release:
                this.submitAdvice();
                break;
            case R.id.tv_releaseCommunity:
                // Sends blockList to the community chooser; the reply comes back as request code
                // 102.
                Intent intent = new Intent(this, ChooseReleaseCommunityActivity.class);
                intent.putExtra("community", blockList);
                startActivityForResult(intent, 102);
                break;
            case R.id.v_back:
                this.returnToMain();
                break;
        }
    }


    @SuppressLint("HandlerLeak")
    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Runs on the main thread. Each what == 1 message, sent after every loaded photo and once
         * at the end, resizes the grid and then redraws it.
         */
        Handler updateHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    ViewUtil.adjustGridViewHeight(imageGrid);
                    imageAdapter.notifyDataSetChanged();
                }
                super.handleMessage(msg);
            }

        };

        public ImageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        // Loads run one at a time, so two updates never load the same path twice.
        public void loadBitmaps() {
                AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {

                    public void run() {
                        // pickCount counts the paths already loaded. The loop ends when it reaches
                        // paths.size(), and a path that fails to load is removed, so the loop
                        // can't stall on it.
                        while (true) {
                            if (PicLoader.pickCount == PicLoader.paths.size())
                                break;
                            try {
                                String path = PicLoader.paths.get(PicLoader.pickCount);
                                System.out.println(path);
                                BitmapType type = new BitmapType();
                                type = PicLoader.loadBitmapType(path);
                                // Only the bitmaps list keeps the image: the bitmap is then
                                // cleared from the BitmapType, which keeps just the path and type.
                                // The non-long branch of submitAdvice relies on this.
                                PicLoader.bitmaps.add(type.getBitmap());
                                if (type.getBitmap() != null) {
                                    type.setBitmap(null);
                                }
                                PicLoader.bitmapTypes.add(type);
                                PicLoader.pickCount++;
                                Message message = new Message();
                                message.what = 1;
                                updateHandler.sendMessage(message);
                            } catch (IOException e) {
                                e.printStackTrace();
                                PicLoader.paths.remove(PicLoader.pickCount);
                            }
                        }
                        // Sent even when nothing was loaded, so the grid is always redrawn at
                        // least once per update.
                        Message message = new Message();
                        message.what = 1;
                        updateHandler.sendMessage(message);
                    }
                });
        }

        /**
         * The extra item is the "add photo" tile, which always sits after the last photo.
         */
        public int getCount() {
            return PicLoader.bitmaps.size() + 1;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.picchooser_gridview, parent, false);
                holder = new ViewHolder();
                holder.photo = (ImageView) convertView.findViewById(R.id.pdv_photo);
                // Each tile is square, a third of the screen width minus 5. For example, a
                // 1080-pixel screen gives 355 by 355.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(AdviceReleaseActivity.this) / 3 - 5, ScreenUtil.getScreenWidth(AdviceReleaseActivity.this) / 3 - 5);
                holder.photo.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Any position past the photos is the add tile. It is hidden when its position equals
            // the maximum: with the maximum of 3 and three photos, position 3 is hidden.
            if (position >= PicLoader.bitmaps.size()) {
                holder.photo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_add_pic));
                if (position == App.getInstance().getHelper().getMaxPicCount())
                    holder.photo.setVisibility(View.GONE);
            } else {
                holder.photo.setVisibility(View.VISIBLE);
                holder.photo.setImageBitmap(PicLoader.bitmaps.get(position));
            }

            return convertView;
        }

        public void update() {
            loadBitmaps();
        }

        public class ViewHolder {
            public ImageView photo;
        }
    }

    @Override
    protected void onDestroy() {
        // PicLoader's lists are static and outlive this screen, so they are recycled and emptied
        // here to keep photos from carrying over into the next form.
        super.onDestroy();
        if (PicLoader.bitmaps != null) {
            for (Bitmap b : PicLoader.bitmaps) {
                if (!b.isRecycled()) {
                    b.recycle();
                }
            }
        }
        if (PicLoader.bitmapTypes != null) {
            for (BitmapType b : PicLoader.bitmapTypes) {
                // Entries from loadBitmaps no longer hold a bitmap, so the null check skips them.
                if ((b.getBitmap() != null) && (!b.getBitmap().isRecycled())) {
                    b.getBitmap().recycle();
                }
            }
        }

        PicLoader.bitmaps.clear();
        PicLoader.paths.clear();// 路径
        PicLoader.bitmapTypes.clear();
        PicLoader.pickCount = 0;
        System.gc();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a process or configuration restart, only the saved paths come back. pickCount is
        // reset to 0 so that the update in initViews decodes all of them again.
        if (savedInstanceState != null) {
            PicLoader.paths = savedInstanceState.getStringArrayList("Bitmap");
            PicLoader.pickCount = 0;
            if (imageAdapter != null)
                imageAdapter.update();
        } else {
            PicLoader.bitmaps.clear();
            PicLoader.paths.clear();
            PicLoader.bitmapTypes.clear();
            PicLoader.pickCount = 0;
        }
        // Sets the photo limit read by the camera result and the add tile.
        App.getInstance().getHelper().setMaxPicCount(3);

        popToMain = this.getIntent().getBooleanExtra("popToMain", false);
        this.setContentView(R.layout.activity_advice_release);

        initViews();
    }

    protected void onRestart() {
        // Loads photos picked on the gallery screen while this one was stopped; the serial
        // executor and pickCount keep already loaded paths from loading again.
        imageAdapter.update();
        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves a copy of the paths so the Bundle does not share the static list; "BitmapMax" is
        // written but onCreate does not read it.
        outState.putStringArrayList("Bitmap", new ArrayList<String>(PicLoader.paths));
        outState.putInt("BitmapMax", PicLoader.pickCount);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.pauseTime = new Date();
        long resumeMillis = this.resumeTime.getTime();
        // The cast binds before the division, so the elapsed milliseconds are cut to int and then
        // divided by 1000. For example, 65,400 ms is reported as 65 seconds.
        ListUtils.onEventValue(this, "time_advicerelease", (int) (this.pauseTime.getTime() - resumeMillis) / 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumeTime = new Date();
    }

    @TargetApi(11)
    public void showImageSheet() {
        // Sheet items are numbered 0 for the camera and 1 for the album, which is how
        // onSheetItemClick tells them apart.
        ActionSheet.ActionSheetBuilder builder = ActionSheet.createBuilder(this, getFragmentManager());
        builder.setCancelButtonTitle("取消");
        builder.setOtherButtonTitles("拍照", "从相册中选择");
        builder.setCancelableOnTouchOutside(true);
        builder.setListener(this);
        builder.show();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Stores i + 1 as the category: tapping the third button (i = 2) stores 3. Only button i in
     * the active array gets the selected state and white text; the others get textColor3.
     */
    private void selectCategory(int i, boolean isReport) {
        adviceCategory = i + 1;
        int length = isReport ? reportCategoryIds.length : adviceCategoryIds.length;
        for (int j = 0; j < length; j++) {
            TextView tempView = (TextView) this.findViewCompat(isReport ? reportCategoryIds[j] : adviceCategoryIds[j]);
            if (i == j) {
                tempView.setSelected(true);
                tempView.setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                tempView.setSelected(false);
                tempView.setTextColor(ContextCompat.getColor(this, R.color.textColor3));
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        Intent intent = this.getIntent();
        // Read before initListeners so the title there matches the type; any value other than 1
        // shows the complaint category set.
        adviceType = intent.getIntExtra("AdviceType", 1);

        this.initListeners();

        ListUtils.getLoginUser(this);

        imageGrid = (GridView) this.findViewCompat(R.id.gv_photos);
        imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Created before the grid is attached. update starts loading any paths already in
        // PicLoader, such as those restored in onCreate.
        imageAdapter = new ImageAdapter(this);
        imageAdapter.update();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(this), LinearLayout.LayoutParams.WRAP_CONTENT);
        imageGrid.setLayoutParams(params);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // The tile just past the last photo is the add tile: it checks storage permission
                // and then offers camera or album. Any other tile opens PhotoActivity at that
                // photo's index.
                if (position == PicLoader.bitmaps.size()) {
                    setTheme(R.style.ActionSheetStyleIOS7);
                    checkStoragePermission(new BaseActivity.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            showImageSheet();
                        }

                        @Override
                        public void onDenied() {

                        }
                    });
                } else {
                    Intent intent = new Intent(AdviceReleaseActivity.this, PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }

            }
        });

        contentEdit = (EditText) this.findViewCompat(R.id.edit_advice);
        contentEdit.setFilters(TextInputFilter.getInstance().getFilters());
        if (adviceType == 1)
            contentEdit.setHint("说点什么...\r\n如：举报XX小区XX栋XX单元XX号，有疑似传销活动。");
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the characters left out of 200: 35 typed shows "165字". It can
                // go negative, since the length limit is only enforced on submit.
                if (s.length() > 0) {
                    countText.setText((200 - s.length()) + "字");
                } else {
                    countText.setText("200字");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        blockNameText = (TextView) this.findViewCompat(R.id.tv_releaseCommunity);
        countText = (TextView) this.findViewCompat(R.id.tv_count);

        new CommunityDao(App.getInstance());
        List<BlockInfoVo> blocks = App.getInstance().getHelper().getBlockList();
        // A stored index past the end of the current list is reset to 0 and saved. With no
        // communities, selectedBlock stays null, but submitAdvice stops earlier on the empty list.
        int selectedIndex = App.getInstance().getHelper().getBlockIndex(this);
        if (!ListUtils.isEmpty(blocks)) {
            if (selectedIndex >= blocks.size()) {
                selectedIndex = 0;
                App.getInstance().getHelper().setBlockIndex(selectedIndex, this);
            }
            selectedBlock = blocks.get(selectedIndex);
            blockNameText.setText(selectedBlock.getBlockName());
        }

        this.findViewCompat(R.id.btn_release).setOnClickListener(this);

        View layout_report = this.findViewCompat(R.id.layout_reportCategory);
        View layout_advice = this.findViewCompat(R.id.layout_adviceCategory);

        boolean isReport = (adviceType == 1);
        layout_report.setVisibility(isReport ? View.VISIBLE : View.GONE);
        layout_advice.setVisibility(isReport ? View.GONE : View.VISIBLE);

        int length = isReport ? reportCategoryIds.length : adviceCategoryIds.length;
        for (int i = 0; i < length; i++) {
            // These are copied into final locals because the anonymous listener below must capture
            // them.
            final int tempIndex = i;
            final boolean tempIsReport = isReport;
            final int tempId = isReport ? reportCategoryIds[i] : adviceCategoryIds[i];
            TextView tempView = (TextView) this.findViewCompat(tempId);
            tempView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCategory(tempIndex, tempIsReport);
                }
            });
        }

        this.findViewCompat(R.id.layout_anonymous).setOnClickListener(this);
        anonymousIcon = (ImageView) this.findViewCompat(R.id.iv_anonymous);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        TextView tempTitle = (TextView) this.findViewCompat(R.id.t_title);
        // Titles by type: 1 is report, 3 is property complaint, and any other value is
        // neighbourhood committee.
        tempTitle.setText(adviceType == 1 ? "我要举报" : (adviceType == 3 ? "物业投诉建议" : "居委会投诉建议"));
        this.findViewCompat(R.id.v_back).setOnClickListener(this);
    }

    /**
     * 上传意见反馈
     */
    private void uploadFeedback(Message msg) {
        // Runs on the main thread after encoding. The text, community, type, category and
        // anonymity flag are read now, not when submit was tapped.
        FeedBackInfoVo infoVo = (FeedBackInfoVo) msg.obj;
        infoVo.setContent(contentEdit.getText().toString());
        infoVo.setBlockCode(selectedBlock.getBlockCode());
        infoVo.setInforType(adviceType);
        infoVo.setInforCategory(adviceCategory);
        infoVo.setNeedPhoneCallback(anonymous);
        progressDialog = LoadingDialog.show(this, "正在上传...", false, null);
        // UploadHandler receives 5704 with the server's code or -5704 on failure, and dismisses
        // this dialog in both cases.
        LookdoorApi.addFeedback(5704, -5704, infoVo, getResultHandler());
    }

    @Override
    public void onSheetItemClick(ActionSheet actionSheet, int itemId) {
        switch (itemId) {
            case 0:
                takePhoto();
                break;
            case 1:
                // The album screen adds to PicLoader.paths itself; this grid then loads the new
                // paths in onRestart.
                this.startActivity(new Intent(this, TestPicActivity.class));
                break;

            default:
                return;
        }

    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }
}
