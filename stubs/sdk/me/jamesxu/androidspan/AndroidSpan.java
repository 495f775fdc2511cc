package me.jamesxu.androidspan;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Replacement for the AndroidSpan library's span builder: drawForegroundColor(text, color) appends
 * text in a foreground colour, getSpanText() gives the styled text.
 */
public class AndroidSpan {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public AndroidSpan drawForegroundColor(CharSequence text, int color) {
        int start = builder.length();
        builder.append(text);
        if (builder.length() > start) {
            builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpannableStringBuilder getSpanText() {
        return builder;
    }
}
