/*
 * Gets a photo either from the camera (Type extra "0") or through the TestPicActivity picker,
 * shows it in CropImageView for rotating and cropping, and saves the crop to imagePath. A
 * successful save is published through the App helper's setPhotoPath and RESULT_OK. onCreate
 * clears the stored path and builds a timestamped jpg path under drarivik/image before picking the
 * source. The camera result is handled in onActivityResult, and a picker choice is read from
 * PicLoader in onRestart. imagePath and the App helper are saved across recreation.
 */
package com.norvizo.watchfield.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.AppConstants;
import com.norvizo.watchfield.util.BitmapUtil;
import com.norvizo.watchfield.util.StorageDirs;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.cutImage.window.CropImageView;
import com.norvizo.watchfield.view.picchoose.TestPicActivity;
import com.norvizo.watchfield.view.picchoose.PicLoader;

import java.io.File;
import java.io.IOException;

@TargetApi(9)
public class PhotoCutActivity extends BaseActivity implements
        View.OnClickListener {
    //设置顶部
    private ImageView backView;
    private TextView confirmView;
    private CropImageView cropImageView;
    //图片路径
    private String imagePath = "";
    private Bitmap cropBitmap;
    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    //根据type拍照或者 从相册选取
    private String captureType = "";//0代表的是拍照 其他代表的是本地相册
    private Button rotateButton;


    /**
     * 启动camera
     */
    public void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"
        // The directory is created first, then a file name of the form <currentTimeMillis>.jpg is
        // appended. The camera app is asked to write the full image there through EXTRA_OUTPUT,
        // and request code 3 brings control back.
        imagePath = StorageDirs.getInstance().getRootDir()
                + "/drarivik/image/";
        File path = new File(imagePath);
        path.mkdirs();

        // set the output filename and create a bitmap
        imagePath = StorageDirs.getInstance().getRootDir()
                + "/drarivik/image/" + System.currentTimeMillis() + ".jpg";
        File _imagePath = new File(imagePath);
        imagePath = _imagePath.getPath();
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(_imagePath));
        this.startActivityForResult(intent, 3);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, including a cancelled camera or gallery, closes the crop
        // screen.
        if (resultCode != RESULT_OK) {
            this.finish();
        } else {
            switch (requestCode) {

                case 2:// 相册页面返回的图片地址
                    Uri _imageUri = data.getData();

                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(_imageUri, proj, null,
                            null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        // The MediaStore DATA column holds the file path of the chosen image, and
                        // imagePath is replaced with that path.
                        imagePath = cursor.getString(cursor
                                .getColumnIndex(proj[0]));
                        cursor.close();
                        try {
                            Bitmap b = PicLoader.loadScaledBitmap(imagePath);
                            cropImageView.setImageBitmap(b);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        ToastUtils.showShort(this, "无法读取当前照片");
                        this.finish();
                    }

                    break;
                case 3:// 当为相机页面时
                    try {
                        // The camera has already written the photo to the imagePath chosen in
                        // startCamera, so it is loaded from there.
                        Bitmap b = PicLoader.loadScaledBitmap(imagePath);
                        cropImageView.setImageBitmap(b);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.add_edit_commit_repair:
                //创建文件夹
                File parentDir = new File(imagePath).getParentFile();
                if (parentDir != null) {
                    parentDir.mkdirs();
                }

                // Only a successful save records the path and sets RESULT_OK; a failed save still
                // closes the screen, without that result.
                if (BitmapUtil.saveBitmap(cropImageView.getCroppedImage(), imagePath)) {
                    App.getInstance().getHelper().setPhotoPath(imagePath);
                    this.setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.btn_roate:
                // Each tap turns the image another 90 degrees.
                cropImageView.rotateImage(90);
                break;
            default:
                break;
        }

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_pic);
        // Clears any earlier path so that callers only see a path written by a successful save in
        // this session.
        App.getInstance().getHelper().setPhotoPath(null);
        cropImageView = (CropImageView) findViewCompat
                (R.id.crop_view);
        confirmView = (TextView) (findViewCompat(R
                .id.add_edit_commit_repair));
        backView = (ImageView) findViewCompat(R.id
                .back_btn);
        rotateButton = (Button) findViewCompat(R.id
                .btn_roate);
        rotateButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setText("");
        confirmView.setOnClickListener(this);
        captureType = getIntent().getStringExtra("Type");
        if (savedInstanceState != null) {
            // Recreated: the camera or album opened before is still there, and imagePath is restored.
            return;
        }

        if (captureType.equals("0")) {
            startCamera();
        } else {
            Intent intent = new Intent(PhotoCutActivity.this, TestPicActivity.class);
            startActivity(intent);

            // Same timestamped output path as startCamera; here it is the target for the cropped
            // picker image.
            imagePath = StorageDirs.getInstance().getRootDir()
                    + "/drarivik/image/";
            File path = new File(imagePath);
            path.mkdirs();

            // set the output filename and create a bitmap
            imagePath = StorageDirs.getInstance().getRootDir()
                    + "/drarivik/image/" + System.currentTimeMillis() + ".jpg";
            File _imagePath = new File(imagePath);
            imagePath=_imagePath.getPath();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        if (cropImageView != null) {
            cropImageView.destroyDrawingCache();
        }
        if (cropBitmap != null) {
            cropBitmap.recycle();
            cropBitmap = null;
        }

        // Requests a collection after the bitmaps above have been recycled.
        System.gc();

    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs on return from the picker or the camera. A non-empty PicLoader.paths supplies the
        // image at index pickCount. When nothing was picked and the source was not the camera, the
        // screen closes.
        if (PicLoader.paths.size() > 0) {
            String path = PicLoader.paths.get(PicLoader.pickCount);
            System.out.println(path);
            try {
                Bitmap bitmap = PicLoader.loadScaledBitmap(path);
                cropImageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (!captureType.equals("0")) {
            finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the helper and the output path stored by onSaveInstanceState under "CONST" and
        // "FILEPATH".
        App.getInstance().setHelper((AppConstants)
                savedInstanceState.getSerializable("CONST"));
        this.imagePath = savedInstanceState.getString("FILEPATH");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The path is stored as a Serializable String, which getString reads back on restore.
        outState.putSerializable("FILEPATH", imagePath);
        outState.putSerializable("CONST", App.getInstance().getHelper());
        super.onSaveInstanceState(outState);
    }
}
