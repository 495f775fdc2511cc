/*
 * A ViewPager with the two standard constructors, plus a PageChangeListener interface that adds
 * nothing to ViewPager.OnPageChangeListener. Any implementation of it can be passed wherever the
 * standard listener is expected.
 */
package com.norvizo.watchfield.view.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片浏览用的ViewPager
 */
public class LazyViewPager extends ViewPager {

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 翻页回调：onPageScrolled、onPageSelected、onPageScrollStateChanged
     */
    public interface PageChangeListener extends ViewPager.OnPageChangeListener {
    }
}
