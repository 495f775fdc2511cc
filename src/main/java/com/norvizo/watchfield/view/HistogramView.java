/*
 * Draws an animated bar chart: a baseline, four grid lines, five fixed scale labels on the left,
 * one label under each column, and for each entry of displayValues a full-height background bar, a
 * value bar scaled as a percentage of the chart height, and a small tag showing the number.
 * setProgress stores new targets and starts BarAnimation. Its applyTransformation rewrites
 * displayValues on each frame and posts a redraw, so onDraw only ever reads displayValues. Column
 * spacing comes from the bottom label count while the bar count comes from displayValues, so the
 * two arrays are expected to match in length (six by default).
 */
package com.norvizo.watchfield.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HistogramView extends View{
    /**
     * The array passed to setProgress, kept without copying; each entry is read as a percentage of
     * the chart height.
     */
    private int[] targetValues;
    /**
     * The values actually drawn: six zeros at first, then overwritten in place by BarAnimation, so
     * this array's length sets how many bars appear.
     */
    private int[] displayValues;
    private String[] leftLabels;
    private String[] bottomLabels;
    /**
     * Replaced with a fresh Paint for every bar drawn in onDraw.
     */
    private Paint barPaint = null;
    private Paint axisPaint;
    private Paint gridPaint;
    private Paint labelPaint;
    private Paint valuePaint;
    private BarAnimation animation;

    /**
     * Converts dp to pixels with the display density, adding 0.5 so the truncating cast rounds to
     * nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
     */
    public static int dip2px(Context context, float dp)
    {
        return (int)(0.5F + dp * context.getResources().getDisplayMetrics().density);
    }

    public HistogramView(Context context) {
        super(context);
        initViews(context, null);
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Reserves 30 px at the bottom for the column labels; from here on viewHeight is the
        // baseline y.
        viewHeight -= 30;
        axisPaint.setColor(Color.parseColor("#9953b8be"));
        canvas.drawLine(50, viewHeight,viewWidth-10,viewHeight, axisPaint);

        // The plot area runs from y = 20 down to the baseline: a 430 px view gives baseline 400,
        // chartHeight 380 and grid step y = 95.
        int chartHeight = viewHeight - 20;
        int y = chartHeight / 4;
        gridPaint.setTextAlign(Paint.Align.CENTER);
        gridPaint.setColor(Color.parseColor("#9953b8be"));
        // Lines sit at 20, 20 + y, 20 + 2y and 20 + 3y; the axis acts as the fifth, since 20 + 4y
        // lands on the baseline when chartHeight divides by 4.
        for (int num = 0; num < 4; num++) {
            float f = num * y + 20;
            canvas.drawLine(50.0F, f, viewWidth - 10, f, gridPaint);
        }
        this.labelPaint.setTextAlign(Paint.Align.RIGHT);
        this.labelPaint.setTextSize(14.0F);
        this.labelPaint.setColor(Color.parseColor("#ffffff"));
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        // Five labels from the top line down to 20 + 4y, right-aligned so they end at x = 40, just
        // left of the lines that start at x = 50.
        for (int m = 0; m < this.leftLabels.length; m++)
        {
            canvas.drawText(this.leftLabels[m], 40.0F, 20 + y * m, labelPaint);
        }

        // Splits the width minus 30 px into label count + 1 slots: a width of 730 with six labels
        // gives 100 px columns.
        int columnWidth = (viewWidth - 30) / (this.bottomLabels.length + 1);
        for (int i = 0; i < this.bottomLabels.length; i++)
        {
            // Right-aligned at columnWidth * (i + 1) + 40, which is the right edge of bar i
            // (center + 10), so each label ends flush with its bar.
            canvas.drawText(this.bottomLabels[i], columnWidth * (i + 1) + 40, viewHeight + 22, labelPaint);
        }

        // full-height background bars
        if ((this.displayValues != null) && (this.displayValues.length > 0))
        {
            for (int n = 0; n < this.displayValues.length; n++)
            {
                Rect backgroundRect = new Rect();
                int center = columnWidth * (n + 1) + 30;
                backgroundRect.left = (center - 10);
                backgroundRect.right = (center + 10);
                // Always 0, so the background bar runs from the 20 px top margin down to the
                // baseline.
                double d1 = chartHeight - 1.0D * chartHeight;
                backgroundRect.top = ((int)d1 + 20);
                backgroundRect.bottom = viewHeight;
                // setFlags(1) replaces every flag with anti-aliasing alone.
                this.barPaint = new Paint();
                this.barPaint.setAntiAlias(true);
                this.barPaint.setFlags(1);
                this.barPaint.setColor(Color.parseColor("#9953b8be"));
                this.barPaint.setTextSize(-1.0F);
                this.barPaint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(new RectF(backgroundRect.left, backgroundRect.top, backgroundRect.right, backgroundRect.bottom), 10.0F, 10.0F, barPaint);
            }
        }

        // value bars with their number beside them; the last bar is highlighted
        if ((this.displayValues != null) && (this.displayValues.length > 0))
        {
            for (int n = 0; n < this.displayValues.length; n++)
            {
                int value = this.displayValues[n];
                valuePaint.setAntiAlias(true);
                valuePaint.setStyle(Paint.Style.FILL);
                valuePaint.setTextSize(12.0F);
                valuePaint.setColor(Color.parseColor("#ffffff"));
                Rect valueRect = new Rect();
                int center = columnWidth * (n + 1) + 30;
                valueRect.left = (center - 10);
                valueRect.right = (center + 10);
                // Bar top as a fraction of chartHeight: with chartHeight 380 and value 75, 380 -
                // 285 = 95, shifted by the 20 px margin to 115.
                int top = (int)(chartHeight - value / 100.0D * chartHeight);
                valueRect.top = top + 20;
                valueRect.bottom = viewHeight;
                this.barPaint = new Paint();
                this.barPaint.setAntiAlias(true);
                this.barPaint.setFlags(1);
                this.barPaint.setTextSize(-1.0F);
                this.barPaint.setStyle(Paint.Style.FILL);
                // Every bar but the last shares one colour; the last bar gets a separate highlight
                // colour.
                if (n != this.displayValues.length - 1)
                    this.barPaint.setColor(Color.parseColor("#ffffff"));
                else
                    this.barPaint.setColor(Color.parseColor("#f7e61c"));
                canvas.drawRoundRect(new RectF(valueRect.left, valueRect.top, valueRect.right, valueRect.bottom), 10.0F, 10.0F, barPaint);
                Paint tagPaint = new Paint();
                tagPaint.setAntiAlias(true);
                tagPaint.setFlags(1);
                tagPaint.setTextSize(-1.6777216E+7F);
                tagPaint.setStyle(Paint.Style.FILL);
                int tagWidth;
                // The tag widens for three-digit values: 25 px below 100, otherwise 32 px.
                if (value < 100) {
                    tagWidth = 25;
                }
                else {
                    tagWidth = 32;
                    if (value < 10)
                        tagWidth = 20;
                }
                // The tag box sits just right of the bar, from center + 12 to center + 10 +
                // tagWidth, and from top + 2 down to the bar's top edge at top + 20.
                canvas.drawRoundRect(new RectF(valueRect.left + 22, top + 2, valueRect.right + tagWidth, valueRect.top), 5.0F, 5.0F, tagPaint);
                int textOffset = 16;
                // Single-digit numbers start at center + 20 instead of center + 16.
                if (value < 10)
                    textOffset = 20;
                // valuePaint keeps the default left alignment, so the number starts at center +
                // textOffset with its baseline at top + 15, inside the tag.
                canvas.drawText("" + value, center + textOffset, top + 15, valuePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void initViews(Context context, AttributeSet attrs) {
        this.leftLabels = new String[]{"100", "75", "50", "25", "0"};
        this.bottomLabels = new String[]{"1", "2", "3", "4", "5", "6"};
        // Six zeros match the six default bottom labels, so empty bars are drawn until setProgress
        // is called.
        this.displayValues = new int[] {0, 0, 0, 0, 0, 0 };
        animation = new BarAnimation();
        animation.setDuration(1200L);
        axisPaint = new Paint();
        gridPaint = new Paint();
        labelPaint = new Paint();
        valuePaint = new Paint();
        axisPaint.setColor(Color.DKGRAY);
        gridPaint.setColor(Color.LTGRAY);
        // onDraw sets the axis, grid and label colours again on every draw, replacing these.
        labelPaint.setColor(Color.BLACK);
    }

    /**
     * Keeps the array by reference and redraws through postInvalidate, which may be called from
     * any thread; changing the label count also changes where bars are placed.
     */
    public void setBottomValue(String[] value){
        this.bottomLabels = value;
        this.postInvalidate();
    }

    /**
     * Stores the array without copying and restarts the 1200 ms animation; it needs at least as
     * many entries as displayValues, since applyTransformation indexes it by that length.
     */
    public void setProgress(int[] value) {
        this.targetValues = value;
        startAnimation(animation);
    }

    private class BarAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            super.applyTransformation(interpolatedTime, transformation);
            // Each run grows from zero rather than from the previous values: a target of 80 at
            // interpolatedTime 0.5 shows 40.
            if (interpolatedTime < 1.0f) {
                for (int i = 0; i < displayValues.length; i++) {
                    displayValues[i] = (int) (targetValues[i] * interpolatedTime);
                }
            } else {
                // The final frame copies the targets exactly.
                for (int i = 0; i < displayValues.length; i++) {
                    displayValues[i] = targetValues[i];
                }
            }
            postInvalidate();
        }
    }
}
