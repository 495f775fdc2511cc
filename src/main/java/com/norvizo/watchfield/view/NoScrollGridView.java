/*
 * A GridView whose height is always measured with an AT_MOST spec of the largest size a
 * MeasureSpec can carry, whatever the parent offers, so it takes the full height of its rows
 * instead of scrolling within a bounded height.
 */
package com.norvizo.watchfield.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class NoScrollGridView extends GridView
{
  public NoScrollGridView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public NoScrollGridView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public NoScrollGridView(Context context)
  {
    super(context);
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(536870911, -2147483648));
  }
}
