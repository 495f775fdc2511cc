package com.bigkoo.convenientbanner.b;

import android.content.Context;
import android.view.View;

/**
 * Replacement for the ConvenientBanner library's page holder, under the name its callers use:
 * a(Context) makes the page's view, then a(Context, position, data) fills it.
 */
public interface b_2<T> {

    View a(Context context);

    void a(Context context, int position, T data);
}
