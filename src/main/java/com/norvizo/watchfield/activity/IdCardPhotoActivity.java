/*
 * Shared base for screens that photograph both sides of an ID card and read it with the OCR SDK. A
 * tap on a side view opens the SDK camera, which writes to a named file in the contract cache. The
 * result callback then shows that file and hides the side's placeholder, and the placeholder's
 * visibility is the only record of whether that side was taken. Subclasses call initIdCardViews
 * after setting their layout, then recognizeIdCard, which reports success through
 * onIdCardRecognized and handles failure itself.
 */
package com.norvizo.watchfield.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.util.FileUtils;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.ToastUtils;

import java.io.File;

/**
 * 身份证拍照识别的公共部分（auth/CheckIdentityActivity、contract 与 filing 的 IdentityRecognizeActivity）：
 * 点击 fl_side1/fl_side2 拍摄正反面到合约缓存中的 frontFileName/backFileName，显示于 iv_side1/iv_side2
 * 并隐藏对应的占位视图，再由 OCR 识别。
 */
public abstract class IdCardPhotoActivity extends BaseActivity {
    /**
     * Default cache file names. Subclasses may replace them before any photo is taken, because
     * capture, display and recognition all rebuild the path from these fields.
     */
    protected String frontFileName = "front0.jpg";
    protected String backFileName = "back0.jpg";

    /**
     * Null until initIdCardViews runs, so showSide and checkIdCardTaken must not be called before
     * it.
     */
    private ImageView frontImage;
    private ImageView backImage;
    private View frontPlaceholder;
    private View backPlaceholder;

    /**
     * 拍摄完一面之后调用
     */
    protected void onIdCardTaken(boolean front) {
    }

    /**
     * 识别成功后调用；识别失败时已关闭进度框并提示
     */
    protected abstract void onIdCardRecognized(String idCardSide, IDCardResult result);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests the OCR access token asynchronously when the screen opens; a failure is only
        // logged here.
        OCR.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            public void onResult(AccessToken accessToken) {
                accessToken.getAccessToken();
            }

            public void onError(OCRError oCRError) {
                LogUtils.logError("AK，SK方式获取token失败", oCRError.getMessage());
            }
        }, getApplicationContext(), "YOUR_OCR_API_KEY", "YOUR_OCR_SECRET_KEY");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog still open from a pending recognition before the window goes away,
        // then releases the OCR instance.
        dismissProgress();
        OCR.getInstance().release();
    }

    /**
     * Called by the subclass once its layout is set.
     */
    protected void initIdCardViews() {
        frontImage = (ImageView) findViewCompat(R.id.iv_side1);
        backImage = (ImageView) findViewCompat(R.id.iv_side2);
        frontPlaceholder = findViewCompat(R.id.side1_placeholder);
        backPlaceholder = findViewCompat(R.id.side2_placeholder);
    }

    /**
     * 拍摄身份证：fl_side2 为背面，其余为正面
     */
    public void gotoImageAction(View view) {
        // Any view other than fl_side2, including fl_side1, takes the front.
        final boolean front = view.getId() != R.id.fl_side2;
        checkStoragePermission(new PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(IdCardPhotoActivity.this, CameraActivity.class);
                // The camera writes straight to this cache file, which showSide and
                // recognizeIdCard later read by the same name.
                intent.putExtra("outputFilePath", FileUtils.getContractFile(getApplication(), front ? frontFileName : backFileName).getAbsolutePath());
                // onActivityResult reads contentType back from the result to know which side was
                // captured.
                intent.putExtra("contentType", front ? "IDCardFront" : "IDCardBack");
                intent.putExtra("screenOrientation", 0);
                // Request code 102 is the only one onActivityResult accepts.
                startActivityForResult(intent, 102);
            }

            @Override
            public void onDenied() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures, other request codes and empty results are ignored, so the
        // placeholder stays visible.
        if (resultCode != RESULT_OK || requestCode != 102 || data == null) {
            return;
        }
        String type = data.getStringExtra("contentType");
        if ("IDCardFront".equals(type) || "IDCardBack".equals(type)) {
            boolean front = "IDCardFront".equals(type);
            showSide(front);
            onIdCardTaken(front);
        }
    }

    protected void showSide(boolean front) {
        // Rebuilds the path from the current file name and decodes it. Hiding the placeholder
        // afterwards is what marks the side as taken for checkIdCardTaken.
        String path = FileUtils.getContractFile(getApplicationContext(), front ? frontFileName : backFileName).getAbsolutePath();
        LogUtils.logInfo("filePath", path);
        (front ? frontImage : backImage).setImageBitmap(BitmapFactory.decodeFile(path));
        (front ? frontPlaceholder : backPlaceholder).setVisibility(View.GONE);
    }

    /**
     * 两面都已拍摄时返回 true，否则提示缺少的一面
     */
    protected boolean checkIdCardTaken() {
        // Front is checked first, so with both sides missing only the front prompt appears.
        if (frontPlaceholder.getVisibility() == View.VISIBLE) {
            ToastUtils.showShort(this, "请拍摄身份证正面照");
            return false;
        }
        if (backPlaceholder.getVisibility() == View.VISIBLE) {
            ToastUtils.showShort(this, "请拍摄身份证背面照");
            return false;
        }
        return true;
    }

    /**
     * 识别身份证
     *
     * @param idCardSide "front" 或 "back"
     */
    protected void recognizeIdCard(final String idCardSide) {
        IDCardParams param = new IDCardParams();
        // Any side other than "front" reads the back file.
        param.setImageFile(new File(FileUtils.getContractFile(getApplicationContext(), "front".equals(idCardSide) ? frontFileName : backFileName).getAbsolutePath()));
        param.setIdCardSide(idCardSide);
        param.setDetectDirection(true);
        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                // On success the progress dialog stays open, so the subclass callback must dismiss
                // it or carry on with another step.
                if (result != null) {
                    onIdCardRecognized(idCardSide, result);
                } else {
                    dismissProgress();
                    ToastUtils.showShort(IdCardPhotoActivity.this, "识别失败，请重试");
                }
            }

            @Override
            public void onError(OCRError error) {
                dismissProgress();
                ToastUtils.showShort(IdCardPhotoActivity.this, "识别失败，请重试");
            }
        });
    }

    /**
     * 识别出的文字，空白时为 null
     */
    protected static String words(WordSimple word) {
        // Null for a missing entry or blank text, so callers can test once and skip empty fields.
        return word == null || FormatUtil.isBlank(word.getWords()) ? null : word.getWords();
    }
}
