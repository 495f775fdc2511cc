package com.norvizo.watchfield.view.listviewfilter;

import android.view.View;

/**
 * PinnedHeaderListView的适配器需要实现的接口
 */
public interface PinnedHeaderAdapter {
    /**
     * 0: header hidden, 1: header visible at the top, 2: header being pushed up by the next section
     */
    int getPinnedViewType(int position);

    /**
     * Fills the pinned header for the section that holds this position.
     */
    void bindHeaderView(View header, int position);
}
