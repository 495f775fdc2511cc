/*
 * Adds nothing to CircularImage; it is a separate type for the circular avatar images.
 */
package com.norvizo.watchfield.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页、我的页面的圆形头像
 */
public class HeaderCircleImageView extends CircularImage {

    public HeaderCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
