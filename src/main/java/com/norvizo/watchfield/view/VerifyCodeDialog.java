/*
 * The image is fetched with both Glide caches bypassed, at construction and again on each show,
 * refresh tap or image tap. Checking a non-empty code creates a new VerifyHandler, holds the
 * dialog weakly through it and stores it in a static field. That handler goes to
 * LookdoorApi.checkVerifyCode together with the result codes 100 and -100. The handler turns the
 * reply into an OnVerifyResultListener call and dismisses the dialog only on success, and since
 * the dialog is not cancelable, otherwise only the cancel button closes it.
 */
package com.norvizo.watchfield.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.ResultVO;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * Shows a server-supplied verification image. OK sends the typed code through LookdoorApi, and the
 * result arrives on VerifyHandler.
 */
public class VerifyCodeDialog extends Dialog implements View.OnClickListener {

    private EditText codeInput;
    private ImageView codeImage;
    private Activity activity;
    private OnVerifyResultListener callback;
    private String verifyUrl = "/func/bizapp/v2/getVerifyCode.json";
    /**
     * Static, so the latest handler can outlive the dialog; it reaches the dialog only through a
     * WeakReference.
     */
    private static VerifyHandler verifyHandler;

    public VerifyCodeDialog(@NonNull Activity activity, OnVerifyResultListener callback) {
        super(activity, R.style.VerifyInputDialogTheme);
        this.activity = activity;
        this.callback = callback;
        initViews();
    }

    /**
     * Each call replaces verifyHandler with a new handler. Because it is created from onClick, it
     * binds to the main thread's Looper, so handleMessage runs there.
     */
    private VerifyHandler createHandler(VerifyCodeDialog dialog) {
        WeakReference<VerifyCodeDialog> dialogRef = new WeakReference<>(dialog);
        verifyHandler = new VerifyHandler(dialogRef);
        return verifyHandler;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
            case R.id.img_verify_code:
                loadVerifyCode();
                break;
            case R.id.btn_ok:
                String verify = codeInput.getText().toString();
                if (TextUtils.isEmpty(verify)) {
                    Toast.makeText(activity, "验证码为空", Toast.LENGTH_SHORT).show();
                } else {
                    // 100 and -100 are the message what codes that VerifyHandler treats as reply
                    // and failure; whitespace around the code is trimmed before sending.
                    LookdoorApi.checkVerifyCode(100, -100, createHandler(this), verify.trim());
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        // Each show clears the previous entry and loads a new image, so a reopened dialog never
        // shows an old code.
        super.show();
        if (codeInput != null) {
            codeInput.setText("");
        }
        loadVerifyCode();
    }

    static class VerifyHandler extends Handler {
        WeakReference<VerifyCodeDialog> dialogRef;

        public VerifyHandler(WeakReference<VerifyCodeDialog> dialogRef) {
            this.dialogRef = dialogRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The weak reference is read first; if the dialog has already been collected, the
            // reply is only logged.
            VerifyCodeDialog dialog = dialogRef.get();
            String resMsg = msg.getData().getString("message");
            String code = msg.getData().getString("code");
            Log.i("TAG", "resMsg" + resMsg + "  code" + code + "  what=" + msg.what);
            if (dialog == null) {
                return;
            }
            switch (msg.what) {
                case 100:
                    ResultVO vo = (ResultVO) msg.obj;
                    Log.i("TAG", "vo" + resMsg + "  code" + code + "  what=" + msg.what);
                    // Success needs the code "200" in the message data and a non-null ResultVO
                    // that reports success. Any other reply reports false and keeps the dialog
                    // open for another try.
                    if ("200".equals(code) && vo != null && vo.isIsSuccess()) {
                        dialog.callback.onResult(vo.isIsSuccess());
                        dialog.dismiss();
                    } else {
                        dialog.callback.onResult(false);
                    }
                    break;
                // A failure reports false and shows the message text.
                case -100:
                    dialog.callback.onResult(false);
                    ToastUtils.showShort(dialog.activity, resMsg);
                    break;
                // Any other what value only shows the message as a toast; the listener is not
                // called.
                default:
                    ToastUtils.showShort(dialog.activity, resMsg);
                    Log.i("TAG", "resMsg" + resMsg + "  code" + code + "  what=" + msg.what);
                    break;
            }
        }
    }

    private void initViews() {
        View view = LayoutInflater.from(activity).inflate(R.layout.verify_input, null);
        codeInput = (EditText) view.findViewById(R.id.et_verify_code);
        codeImage = (ImageView) view.findViewById(R.id.img_verify_code);

        TextView btnRefresh = (TextView) view.findViewById(R.id.btn_refresh);
        TextView btnOk = (TextView) view.findViewById(R.id.btn_ok);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);

        codeImage.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        btnOk.setOnClickListener(this);

        // Neither the back key nor a touch outside closes the dialog.
        setCancelable(false);
        loadVerifyCode();
        setContentView(view);
    }

    private void loadVerifyCode() {
        Log.i("TAG,", "request = " + LookdoorApi.apiBaseUrl + verifyUrl);
        // The image URL is LookdoorApi.apiBaseUrl plus verifyUrl, wrapped by App.buildGlideUrl.
        GlideUrl glideHeaders = App.getInstance().buildGlideUrl(LookdoorApi.apiBaseUrl + verifyUrl);
        DrawableTypeRequest<GlideUrl> req = Glide.with(activity).load(glideHeaders);
        // Skipping both the memory and disk cache means a repeated load of the same URL is never
        // served from cache.
        req.skipMemoryCache(true);
        req.diskCacheStrategy(DiskCacheStrategy.NONE);
        req.into(codeImage);
    }

    public interface OnVerifyResultListener {
        void onResult(boolean correct);
    }
}
