/*
 * Adapter base whose getView simply delegates to the abstract getCoverFlowItem. Subclasses build
 * cover flow items from the usual position, recycled view and parent arguments.
 */
package com.norvizo.watchfield.view.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * FancyCoverFlow的适配器：每一项由getCoverFlowItem生成
 */
public abstract class BaseCoverFlowAdapter extends BaseAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCoverFlowItem(position, convertView, parent);
    }

    public abstract View getCoverFlowItem(int position, View convertView, ViewGroup parent);
}
