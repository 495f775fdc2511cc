package com.norvizo.watchfield.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;


    public static void showLong(Context context, String message) {

        if (context != null && !FormatUtil.isBlank(message)) {
            if (toast == null) {
                toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            } else {
                toast.setText(message);
            }
            toast.show();
        }
    }

    public static void showShort(Context context, String message) {

        if (context != null && !FormatUtil.isBlank(message)) {
            if (toast == null) {
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            } else {
                toast.setText(message);
            }
            toast.show();
        }
    }
}
