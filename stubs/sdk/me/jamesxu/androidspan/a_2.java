package me.jamesxu.androidspan;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Replacement for the AndroidSpan library's span builder, under the name its callers use:
 * a(text, color) appends text in a foreground colour, a() gives the styled text.
 */
public class a_2 {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public a_2 a(CharSequence text, int color) {
        int start = builder.length();
        builder.append(text);
        if (builder.length() > start) {
            builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpannableStringBuilder a() {
        return builder;
    }
}
