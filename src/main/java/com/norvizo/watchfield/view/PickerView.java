/*
 * A vertical wheel picker that draws the item at selectedIndex in the centre and the rest above
 * and below it, shrinking and fading them by distance from the centre. Dragging changes
 * scrollOffset. When the offset passes half an item spacing, the backing list rotates by one while
 * selectedIndex stays fixed, which makes the list wrap around. On release, a ScrollTask on the
 * Timer thread posts a message every 10 ms. The handler steps the offset 2 px toward zero and,
 * once it snaps, cancels the task and reports the centred item to the listener.
 */
package com.norvizo.watchfield.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View
{
  public static final float MARGIN_ALPHA = 2.8F;
  public static final float SPEED = 2.0F;
  public static final String TAG = "PickerView";
  private List<String> items;
  private float lastY;
  private OnSelectListener listener;
  /**
   * Runs on the thread that created the view; each message moves scrollOffset 2 px toward zero, so
   * 7 becomes 5, then 3, then 1, and then snaps to 0.
   */
  Handler handler = new Handler()
  {
    public void handleMessage(Message message)
    {
      if (Math.abs(PickerView.this.scrollOffset) < 2.0F)
      {
        PickerView.this.scrollOffset = 0.0F;
        // A message arriving after the task was cancelled only zeroes the offset and redraws, so
        // the listener fires once per snap.
        if (PickerView.this.scrollTask != null)
        {
          PickerView.this.scrollTask.cancel();
          PickerView.this.scrollTask = null;
          PickerView.this.notifySelected();
        }
      }
      else
      {
        // offset / |offset| is the sign, so this subtracts 2 px in the direction of zero.
        PickerView.this.scrollOffset = PickerView.this.scrollOffset - PickerView.this.scrollOffset / Math.abs(PickerView.this.scrollOffset) * 2.0F;
      }
      PickerView.this.invalidate();
    }
  };
  private float maxAlpha = 255.0F;
  private float maxTextSize = 80.0F;
  private float minAlpha = 120.0F;
  private float minTextSize = 40.0F;
  private boolean measured = false;
  private Paint paint;
  private float scrollOffset = 0.0F;
  private ScrollTask scrollTask;
  private int selectedIndex;
  private int textColor = 3355443;
  private Timer timer;
  private int viewHeight;
  private int viewWidth;

  public PickerView(Context context)
  {
    super(context);
    initView();
  }

  public PickerView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initView();
  }

  // 1 - (offset / range)^2, clamped at 0
  private float computeScale(float range, float offset)
  {
    // With range 100, an offset of 50 gives 0.75, and an offset of 100 or more gives 0.
    float scale = (float)(1.0D - Math.pow(offset / range, 2.0D));
    return scale < 0.0F ? 0.0F : scale;
  }

  private void drawItem(Canvas canvas, int position, int direction)
  {
    // f1 is the item's unsigned distance from the centre: the spacing (minTextSize * 2.8) times
    // position, shifted by the drag. At viewHeight 400 the spacing is 140 and the range is 100, so
    // a neighbour at rest already draws at minimum size and alpha.
    float f1 = this.minTextSize * 2.8F * position + this.scrollOffset * direction;
    float f2 = computeScale(this.viewHeight / 4.0F, f1);
    this.paint.setTextSize(this.minTextSize + (this.maxTextSize - this.minTextSize) * f2);
    this.paint.setAlpha((int)(this.minAlpha + (this.maxAlpha - this.minAlpha) * f2));
    Paint.FontMetricsInt fontMetrics = this.paint.getFontMetricsInt();
    // Subtracting the average of the font's top and bottom centres the glyphs on this y rather
    // than putting the baseline there.
    float f3 = (float)(this.viewHeight / 2.0D + direction * f1);
    canvas.drawText(this.items.get(this.selectedIndex + direction * position), (float)(this.viewWidth / 2.0D), (float)(f3 - (fontMetrics.bottom / 2.0D + fontMetrics.top / 2.0D)), this.paint);
  }

  private void drawItems(Canvas canvas)
  {
    // items must be non-empty here, because the centred item is fetched unconditionally.
    float f1 = computeScale(this.viewHeight / 4.0F, this.scrollOffset);
    this.paint.setTextSize(this.minTextSize + (this.maxTextSize - this.minTextSize) * f1);
    this.paint.setAlpha((int)(this.minAlpha + (this.maxAlpha - this.minAlpha) * f1));
    Paint.FontMetricsInt fontMetrics = this.paint.getFontMetricsInt();
    float f2 = (float)(this.viewHeight / 2.0D + this.scrollOffset);
    canvas.drawText(this.items.get(this.selectedIndex), (float)(this.viewWidth / 2.0D), (float)(f2 - (fontMetrics.bottom / 2.0D + fontMetrics.top / 2.0D)), this.paint);
    // Draws items above the centre (direction -1) until index 0 is passed, then the inner loop
    // draws the items below it to the end of the list and leaves.
    for (int i = 1; ; i++)
    {
      if (this.selectedIndex - i < 0)
      {
        for (i = 1; this.selectedIndex + i < this.items.size(); i++)
          drawItem(canvas, i, 1);
        break;
      }
      drawItem(canvas, i, -1);
    }
  }

  private void handleDown(MotionEvent event)
  {
    // A new touch stops any snap in progress, so the wheel stays where the finger caught it.
    if (this.scrollTask != null)
    {
      this.scrollTask.cancel();
      this.scrollTask = null;
    }
    this.lastY = event.getY();
  }

  private void handleMove(MotionEvent event)
  {
    this.scrollOffset += (event.getY() - this.lastY);
    // Past half a spacing the list rotates one step and the offset is pulled back by a full
    // spacing, so drawn positions stay continuous: with spacing 140, an offset of 75 becomes -65
    // after shiftItemsDown. Only one step is taken per move event.
    if (this.scrollOffset > this.minTextSize * 2.8F / 2.0F)
    {
      shiftItemsDown();
      this.scrollOffset -= this.minTextSize * 2.8F;
    }
    else if (this.scrollOffset < this.minTextSize * -2.8F / 2.0F)
    {
      shiftItemsUp();
      this.scrollOffset += this.minTextSize * 2.8F;
    }
    this.lastY = event.getY();
    invalidate();
  }

  private void handleRelease(MotionEvent event)
  {
    // There is nothing to snap, so the offset is cleared and the listener is not called.
    if (Math.abs(this.scrollOffset) < 0.0001D)
    {
      this.scrollOffset = 0.0F;
      return;
    }
    if (this.scrollTask != null)
    {
      this.scrollTask.cancel();
      this.scrollTask = null;
    }
    this.scrollTask = new ScrollTask(this.handler);
    // The first tick runs at once, then every 10 ms on the Timer thread.
    this.timer.schedule(this.scrollTask, 0L, 10L);
  }

  private void initView()
  {
    this.timer = new Timer();
    this.items = new ArrayList<>();
    // Flag 1 is anti-aliasing; centre alignment makes viewWidth / 2 the middle of the text.
    this.paint = new Paint(1);
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setTextAlign(Paint.Align.CENTER);
    this.paint.setColor(this.textColor);
  }

  private void notifySelected()
  {
    if (this.listener != null)
      this.listener.onSelect(this.items.get(this.selectedIndex));
  }

  /**
   * Rotates right: the last item moves to the front, so the item just above the centre becomes the
   * selected one.
   */
  private void shiftItemsDown()
  {
    String str = this.items.get(this.items.size() - 1);
    this.items.remove(this.items.size() - 1);
    this.items.add(0, str);
  }

  /**
   * Rotates left: the first item moves to the end, so the item just below the centre becomes the
   * selected one.
   */
  private void shiftItemsUp()
  {
    String str = this.items.get(0);
    this.items.remove(0);
    this.items.add(str);
  }

  public String getSelected()
  {
    return this.items.get(this.selectedIndex);
  }

  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // Sizes come from onMeasure, so nothing is drawn before the first measure.
    if (this.measured)
      drawItems(canvas);
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    this.viewHeight = getMeasuredHeight();
    this.viewWidth = getMeasuredWidth();
    // Item sizes follow the height: 400 px gives max 100, min 50, spacing 140 and a snap threshold
    // of 70; the next two lines leave both values unchanged.
    this.maxTextSize = (this.viewHeight / 4.0F);
    this.minTextSize = (this.maxTextSize / 2.0F);
    this.maxTextSize = this.minTextSize * 2.0F;
    this.minTextSize = (this.maxTextSize / 2.0F);
    this.measured = true;
    invalidate();
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    // Action codes 0, 1 and 2 are down, up and move; cancel and all other actions are ignored, so
    // a cancelled drag does not snap. Returning true keeps the rest of the gesture coming to this
    // view.
    switch (event.getActionMasked())
    {
    case 0:
      handleDown(event);
      break;
    case 1:
      handleRelease(event);
      break;
    case 2:
      handleMove(event);
      break;
    default:
      break;
    }
    return true;
  }

  public void setData(List<String> data)
  {
    // The list is kept and later rotated in place, so the caller's list gets reordered and must
    // allow remove and add. Selection starts in the middle: 7 items give index 3.
    this.items = data;
    this.selectedIndex = (data.size() / 2);
    invalidate();
  }

  public void setOnSelectListener(OnSelectListener onSelectListener)
  {
    this.listener = onSelectListener;
  }

  public void setSelected(int index)
  {
    this.selectedIndex = index;
    // Rotates the list until the chosen item sits at size / 2: with 7 items and index 5, i = -2,
    // so two left rotations move it to index 3. The listener is not notified.
    int i = this.items.size() / 2 - this.selectedIndex;
    if (i < 0)
      for (int j = 0; j < -i; j++)
      {
        shiftItemsUp();
        this.selectedIndex -= 1;
      }
    if (i > 0)
      for (int j = 0; j < i; j++)
      {
        shiftItemsDown();
        this.selectedIndex += 1;
      }
    invalidate();
  }

  public void setSelected(String value)
  {
    // The first equal item wins; with no match, the selection is left unchanged.
    for (int i = 0; i < this.items.size(); i++)
      if (this.items.get(i).equals(value))
      {
        setSelected(i);
        break;
      }
  }

  public static abstract interface OnSelectListener
  {
    public abstract void onSelect(String value);
  }

  class ScrollTask extends TimerTask
  {
    Handler handler;

    public ScrollTask(Handler handler)
    {
      this.handler = handler;
    }

    public void run()
    {
      // Passes each tick to the handler, so offset changes and redraws happen on the handler's
      // thread rather than on the Timer thread.
      this.handler.sendMessage(this.handler.obtainMessage());
    }
  }
}
