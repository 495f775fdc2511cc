/*
 * Shows a top-of-screen overlay with the caller's number when a call rings from one of the numbers
 * in the public_phone_numbers resource, and removes it when the call is answered or ends.
 * onCallStateChanged gates everything on the kCSAS preference. showCallOverlay then creates the
 * view and stores it, together with its WindowManager, in two fields that the off-hook and idle
 * branch later use to remove it.
 */
package com.norvizo.watchfield.receiver;

import android.content.Context;
import android.graphics.PixelFormat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 来电控制
 */

public class CallStateListener extends PhoneStateListener {
    private Context context;

    public CallStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // A missing preference reads as false, so no overlay is shown or removed until the setting
        // is turned on.
        boolean isCallSpeech = PreferenceUtil.getBoolean2(context, "kCSAS", false);
        if (!isCallSpeech) {
            return;
        }
        try {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: {
                    LogUtils.logInfo("来电话了", incomingNumber);
                    showCallOverlay(incomingNumber, context);
                }
                break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_IDLE:
                    if (windowManager != null && overlayView != null) {
                        windowManager.removeView(overlayView);
                        // Clearing the field makes a later OFFHOOK or IDLE event skip removal
                        // instead of removing a view that is no longer attached.
                        overlayView = null;
                    }
                    break;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    WindowManager windowManager;
    View overlayView;

    private void showCallOverlay(String incomingNumber, Context context) {
        String[] strings = context.getResources().getStringArray(R.array.public_phone_numbers);
        List<String> phoneNumbers = new ArrayList<>();
        for (String item : strings) {
            phoneNumbers.add(item);
        }
        // Matching is exact string equality against the array entries, so a number written in a
        // different format from its entry shows no overlay.
        if (!phoneNumbers.contains(incomingNumber)) {
            return;
        }
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        // The overlay takes no focus and lets touches outside it reach the windows below, so the
        // phone's own call screen stays usable.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        params.format = PixelFormat.RGBA_8888;
        LayoutInflater inflater = LayoutInflater.from(context);
        overlayView = inflater.inflate(R.layout.toast_call_incoming, null);
        TextView textView = (TextView) overlayView.findViewById(R.id.toast_call_incoming_phone);
        if (!FormatUtil.isBlank(incomingNumber)) {
            textView.setText(incomingNumber);
        }
        windowManager.addView(overlayView, params);
    }
}
