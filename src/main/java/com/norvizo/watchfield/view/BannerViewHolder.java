/*
 * Feeds the ConvenientBanner holder interface: createView builds one stretched ImageView per page,
 * and UpdateUI loads that page's image string into it.
 */
package com.norvizo.watchfield.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.app.App;

public class BannerViewHolder implements Holder<String>{
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // Both drawable arguments are the ishield mipmap, and createView must already have run,
        // because imageView is only assigned there.
        App.getInstance().loadImageWithPlaceholder(context, data, imageView, R.mipmap.ishield, R.mipmap.ishield);
    }
}
