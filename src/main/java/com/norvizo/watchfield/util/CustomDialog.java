/*
 * A Dialog with a fixed theme. Its content view is set from a layout id in the constructor, so the
 * layout's views can be found right after construction, before show().
 */
package com.norvizo.watchfield.util;

import android.app.Dialog;
import android.content.Context;

/**
 * 使用指定主题和布局的对话框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme, int layout) {
        super(context, theme);
        setContentView(layout);
    }
}
