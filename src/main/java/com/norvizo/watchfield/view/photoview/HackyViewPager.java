/*
 * Wraps LazyViewPager's touch interception so that an IllegalArgumentException or
 * ArrayIndexOutOfBoundsException thrown there is logged and reported as not intercepted, leaving
 * the event to the child views.
 */
package com.norvizo.watchfield.view.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class HackyViewPager extends LazyViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}
	
	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e("HackyViewPager", "hacky viewpager error1");
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
        	Log.e("HackyViewPager", "hacky viewpager error2");
            return false;
        }
    }

}
