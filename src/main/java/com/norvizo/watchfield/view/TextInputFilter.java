/*
 * Provides one shared pair of input filters for text fields: a 200-character length limit, and a
 * filter that rejects input containing anything other than letters, digits, newlines, punctuation,
 * separators, underscore and the CJK range.
 */
package com.norvizo.watchfield.view;

import android.text.InputFilter;
import android.text.Spanned;

import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextInputFilter {
    private int maxLength = 200;
    private InputFilter[] filters;
    private static TextInputFilter instance;

    private TextInputFilter() {
        initFilters();
    }

    private void initFilters() {// 过滤输入
        InputFilter inputFilter = new InputFilter() {
            Pattern p = Pattern.compile("[^a-zA-Z0-9\\n\\p{P}\\p{Z}\\u4E00-\\u9FA5_]");// \\p{Z}代表空格，\\p{P}代表标点符号，\\u4E00-\\u9FA5_代表所有汉字。

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // The whole source is checked, so a single disallowed character, such as an emoji,
                // rejects the entire inserted text. Returning "" drops the text and shows a toast;
                // returning null keeps it.
                Matcher matcher = p.matcher(source);
                if (!matcher.find()) {
                    return null;
                }
                ToastUtils.showShort(App.getContext(), "只能输入汉字,英文，数字");
                return "";
            }
        };
        filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength), inputFilter};
    }

    public static TextInputFilter getInstance() {
        if (instance == null) {
            instance = new TextInputFilter();
        }
        return instance;
    }

    /**
     * The constructor already sets filters, so the null branch is only a fallback.
     */
    public InputFilter[] getFilters() {
        if (filters == null) {
            initFilters();
        }
        return filters;
    }
}
