/*
 * Collects a handwritten signature on a gesture overlay, uploads it and hands the resulting URL
 * back to the caller. Drawing a stroke sets a flag. Once that flag is set, the finish button grabs
 * the overlay's drawing cache through imageHandler, halves the bitmap and sends it Base64-encoded
 * through LookdoorApi. The reply arrives on ResultHandler, which closes the loading dialog and
 * then either returns the URL as the activity result or shows an error toast.
 */
package com.norvizo.watchfield.activity.contract;

import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.BitmapUtil;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * 功能描述: 手写签名页面<br>
 */
public class SignatureActivity extends BaseActivity implements
        View.OnClickListener {

	/* 有没有签名 */
    private boolean hasSigned = false;
    private GestureOverlayView signatureView;

    /**
     * Finishing without setResult leaves the caller with RESULT_CANCELED and no signUrl.
     */
    public void backAction(View view) {
        finish();
    }

    @Override
    protected void initViews() {
        super.initViews();
        signatureView = (GestureOverlayView) findViewCompat(R.id.layview_sign);
        // Disabling fade keeps every stroke visible, so the drawing cache captured later still
        // holds the whole signature.
        signatureView.setFadeEnabled(false);

        signatureView
                .addOnGesturingListener(new GestureOverlayView.OnGesturingListener() {
                    public void onGesturingStarted(GestureOverlayView overlay) {
                        LogUtils.logInfo("signature_layview", "onGesturingStarted");
                    }

                    public void onGesturingEnded(GestureOverlayView overlay) {
                        LogUtils.logInfo("signature_layview", "onGesturingEnded");
                        // Any completed stroke counts as signed, and nothing shown here sets the
                        // flag back to false.
                        hasSigned = true;
                    }
                });

        findViewCompat(R.id.btn_finish).setOnClickListener(this);

    }

    private Handler handler;

    /**
     * Created on first use and then reused, so every upload reply goes to the same ResultHandler.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new ResultHandler(this);
        }
        return handler;
    }

    @Override
    public void onClick(View v) {
        // A tap that isNotFastClick reports as a fast repeat is ignored.
        if (!isNotFastClick())
            return;
        switch (v.getId()) {
            case R.id.btn_finish:
                if (hasSigned) {
                    // The cache is enabled and built here so that getDrawingCache in the posted
                    // runnable returns the overlay's pixels.
                    signatureView.setDrawingCacheEnabled(true);
                    signatureView.buildDrawingCache();
                    // 获取到签名图片
                    imageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on imageHandler's thread and wraps the bitmap in a message with
                            // what 1, the only value handleMessage acts on.
                            Bitmap bitmap = signatureView.getDrawingCache();
                            // 告知主线程操作完毕
                            Message message = imageHandler.obtainMessage();
                            message.what = 1;
                            message.obj = bitmap;
                            imageHandler.sendMessage(message);
                        }
                    });

                } else {
                    ToastUtils.showShort(this, "手写签名不应该为空");
                }
                break;

        }
    }

    /**
     * Built during field initialization with the no-argument constructor, so it is bound to the
     * looper of the thread that creates the activity.
     */
    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Bitmap bitmap = (Bitmap) msg.obj;
                // 上传签名
                uploadSignature(bitmap);
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_sign);
        // initViews runs after setContentView because it looks up views in that layout.
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void returnSignature(String signUrl) {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("signUrl", signUrl);
        result.putExtras(bundle);
        // The caller reads the uploaded file's URL from the "signUrl" extra.
        setResult(RESULT_OK, result);
        finish();
    }

    /***
     * 上传手写签名
     */
    private void uploadSignature(Bitmap bitmap) {

        // Scaling by 0.5 shrinks the bitmap before it is Base64-encoded for upload.
        Bitmap smallBitmap = BitmapUtil.scaleBitmap(bitmap, 0.500f);
        progressDialog = LoadingDialog.show(this,
                getString(R.string.loading_submit), false, null);

        // 5502 and -5502 are the what values ResultHandler switches on for success and failure, so
        // they must match the cases there.
        LookdoorApi.uploadFileBase64(
                5502,
                -5502,
                BitmapUtil.toBase64(smallBitmap),
                3, getHandler());
    }

    /**
     * Holds the activity weakly, so a late reply does not keep a destroyed activity alive.
     */
    static class ResultHandler extends Handler {

        private WeakReference<SignatureActivity> activityRef;

        public ResultHandler(SignatureActivity instance) {
            activityRef = new WeakReference<SignatureActivity>(instance);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            SignatureActivity activity = activityRef.get();
            // A reply that arrives after the activity is gone or finishing is dropped without
            // dismissing anything.
            if (activity == null || activity.isFinishing()) {
                // activity停止使用直接返回
                return;
            } else {
                activity.dismissProgress();
                /**************** 返回数据 ****************/
                Bundle b = msg.getData();
                // Both "code" and "message" must be in the reply bundle, since toString is called
                // on them directly.
                String code = b.get("code").toString();
                String msg_content = b.get("message").toString();
                // 取出响应结果
                switch (msg.what) {
                    case 5502:
                        // Success needs code "200" and a non-null obj, which is cast to String and
                        // returned as the signature URL. A 200 with a null obj only closes the
                        // dialog.
                        if (code.equals("200")) {
                            // 调用成功进行的操作
                            if (msg.obj != null) {
                                LogUtils.logInfo("SignatureActivity",
                                        App.getGson().toJson(msg.obj));
                                activity.returnSignature((String) msg.obj);
                            }
                        } else {
                            // 通用错误显示
                            activity.showErrorToast(activity, code,
                                    msg_content, true);
                        }
                        break;
                    case -5502:
                        activity.showErrorToast(activity, code, msg_content,
                                true);
                        break;
                    // Any other what value is shown as a generic load failure.
                    default:
                        ToastUtils.showShort(activity,
                                activity.getString(R.string.load_failed));
                }

            }

        }
    }
}
