package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Replacement for the ConvenientBanner library's page holder: createView(Context) makes the
 * page's view, then UpdateUI(Context, position, data) fills it.
 */
public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
