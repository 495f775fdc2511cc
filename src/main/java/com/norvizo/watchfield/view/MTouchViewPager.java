/*
 * A ViewPager that remembers the last disallow-intercept request passed through it. For
 * multi-touch events that arrive while that flag is set, it clears the flag during its own
 * dispatch and sets it again afterwards.
 */
package com.norvizo.watchfield.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MTouchViewPager extends ViewPager
{
  private boolean disallowIntercept = false;

  public MTouchViewPager(Context context) {
    super(context);
  }

  public MTouchViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public boolean dispatchTouchEvent(MotionEvent event)
  {
    if ((event.getPointerCount() > 1) && (this.disallowIntercept)) {
      requestDisallowInterceptTouchEvent(false);
      boolean bool = super.dispatchTouchEvent(event);
      requestDisallowInterceptTouchEvent(true);
      return bool;
    }
    return super.dispatchTouchEvent(event);
  }

  /**
   * Records the flag before forwarding it to ViewGroup, so dispatchTouchEvent knows when to lift
   * it.
   */
  public void requestDisallowInterceptTouchEvent(boolean disallowIntercept)
  {
    this.disallowIntercept = disallowIntercept;
    super.requestDisallowInterceptTouchEvent(disallowIntercept);
  }
}
