/*
 * Builds and shows a centred, lightly dimmed loading dialog from the progres_dialog layout, with
 * an optional message line and a frame animation. Two static factories each configure and show a
 * new instance; showCancelableOutside also sets whether a touch outside the window cancels it.
 * Layout, style and view ids come from the com.beizi.ad resource class.
 */
package com.norvizo.watchfield.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.beizi.ad.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static LoadingDialog show(Context context, CharSequence message, boolean cancelable, OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.LoadingDialog);
        dialog.setTitle("");
        dialog.setContentView(R.layout.progres_dialog);
        // A null or empty message hides the text view, leaving only the animation.
        if (message == null || message.length() == 0)
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        else {
            TextView txt = (TextView) dialog.findViewById(R.id.message);
            txt.setText(message);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // A dimAmount of 0.2 darkens the content behind only slightly, and setAttributes applies
        // the changed params to the window.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ImageView iv = (ImageView) findViewById(R.id.progress_loading_background);
        AnimationDrawable d = (AnimationDrawable) iv.getBackground();
        d.start();
    }

    /**
     * cancelable controls the back key, and cancelableOutSide controls taps outside the window.
     */
    public static LoadingDialog showCancelableOutside(Context context, CharSequence message, boolean cancelable, boolean cancelableOutSide, OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.LoadingDialog);
        dialog.setTitle("");
        dialog.setContentView(R.layout.progres_dialog);
        if (message == null || message.length() == 0)
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        else {
            TextView txt = (TextView) dialog.findViewById(R.id.message);
            txt.setText(message);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.setCanceledOnTouchOutside(cancelableOutSide);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        return dialog;
    }
}
