/*
 * Draws a semicircular gauge across the top half of the view. It shows a pale track, 21 tick
 * marks, labels 0 to 100, a gradient progress arc with a dot at its end, and a large number with a
 * caption near the centre. setProgress clamps the value to max, stores it and starts a 1200 ms
 * ProgressAnimation. On each frame that animation scales the arc angle and the shown number, then
 * asks for a redraw. onDraw recomputes center and arcBounds from the view width every pass, and
 * the helper draw methods read them, so they only work after onDraw has set them.
 */
package com.norvizo.watchfield.view.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.drarivik.watchfield.R;

@SuppressLint("DrawAllocation")
public class RoundProgressBar extends View {

    public static final int STROKE = 0;
    public static final int FILL = 1;
    /**
     * Caption drawn by drawScore under the number; setTiem replaces it and redraws.
     */
    public String times = "";
    /**
     * Number drawn as text; onDraw also uses it to decide whether the arc is drawn and which
     * horizontal offset centres its digits.
     */
    public int branch = 0;
    /**
     * 叠加渐变
     */
    private final int[] gradientColors = {Color.parseColor("#8CC63F"), Color.parseColor("#F7E61C")};
    /**
     * Value the animation ends at; after setProgress it lies in 0..max.
     */
    private int targetProgress;
    /**
     * 默认笔触宽度
     */
    private float defaultStrokeWidth = 20;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 进度条画笔
     */
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 背景画笔
     */
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 粗刻度画笔
     */
    private Paint majorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 细刻度画笔
     */
    private Paint minorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 进度弧线画笔
     */
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Unlike the other paints it has no anti-alias flag; it fills the small circle that marks the
     * end of the progress arc.
     */
    private Paint dotPaint = new Paint();
    /**
     * Shared by the number and the caption, so drawScore sets the text size again before each
     * drawText.
     */
    private Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ProgressAnimation animation;
    /**
     * When false, drawAr returns at once and no progress arc or end dot is drawn.
     */
    private Boolean enabled = true;
    /**
     * 圆的颜色
     */
    private int circleColor;
    /**
     * 圆环进度的颜色
     */
    private int circleProgressColor;
    /**
     * 文字颜色
     */
    private int textColor;
    /**
     * 文字大小
     */
    private float textSize;
    /**
     * 圆环的宽度
     */
    private float roundWidth;
    /**
     * 最大进度
     */
    private int max;
    /**
     * 当前进度对应的弧线角度
     */
    private int progress;

    /**
     * Half the view width in whole pixels, set at the start of each onDraw; for example width 401
     * gives 200.
     */
    private int center;

    /**
     * Square that the track and ticks are drawn on; it stays null until the first onDraw.
     */
    private RectF arcBounds;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Paints are set up before attributes are read; attributes are looked up by index, with
     * defaults of red ring, green progress, a 20 px ring and max 180.
     */
    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        //获取自定义属性和默认值
        circleColor = mTypedArray.getColor(1, Color.RED);
        circleProgressColor = mTypedArray.getColor(2, Color.GREEN);

        // getDimension returns pixels, so the fallback is 20 px.
        roundWidth = mTypedArray.getDimension(3, 20);
        max = mTypedArray.getInteger(0, 180);
        mTypedArray.getBoolean(5, true);
        mTypedArray.getInt(4, 0);
        mTypedArray.recycle();
    }

    private void initPaints() {
        //进度条动画
        animation = new ProgressAnimation();
        animation.setDuration(1200);

        // The gradient is centred at (0, 0), but drawAr translates the canvas to the view centre
        // before using arcPaint and dotPaint, so the sweep is centred on the gauge.
        SweepGradient sweepGradient = new SweepGradient(0, 0, gradientColors, null);
        progressPaint.setShader(sweepGradient);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(defaultStrokeWidth);

        backgroundPaint.setStyle(Paint.Style.STROKE);
        // Unlike the tick paints, the track keeps this 20 px width, because onDraw never resets it
        // to roundWidth.
        backgroundPaint.setStrokeWidth(defaultStrokeWidth);
        backgroundPaint.setColor(Color.parseColor("#E5F9E9"));

        majorTickPaint.setStyle(Paint.Style.STROKE);
        majorTickPaint.setColor(Color.WHITE);
        majorTickPaint.setStrokeWidth(defaultStrokeWidth);

        minorTickPaint.setStyle(Paint.Style.STROKE);
        minorTickPaint.setColor(Color.WHITE);
        minorTickPaint.setStrokeWidth(defaultStrokeWidth);

        arcPaint.setShader(sweepGradient);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2.0f);

        arcPaint.setShader(sweepGradient);

        dotPaint.setStrokeWidth(2.0f);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setShader(sweepGradient);

        scorePaint.setStyle(Paint.Style.STROKE);
        scorePaint.setStrokeWidth(2.0f);
        scorePaint.setColor(Color.parseColor("#90C30A"));
        scorePaint.setStyle(Paint.Style.FILL);

        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(2.0f);
        textPaint.setColor(Color.parseColor("#adb26e"));
        textPaint.setTextSize(16);
    }

    /**
     * Arc radius n uses integer division first: with center 200 and fx 0, n = 1200 / 8 = 150. With
     * progress 90 the arc runs from the left end to the top, and rotating by 90 moves the dot at
     * (-150, 0) to (0, -150), exactly on the arc's end.
     */
    public void drawAr(Canvas canvas, float fx) {
        if (!enabled) {
            return;
        }
        float fMangle = progress;
        float n = (center * 6) / 8 + fx;
        canvas.save();
        canvas.translate(center, center);
        final RectF r = new RectF(-n, -n, n, n);
        canvas.drawArc(r, -180, fMangle, false, arcPaint);
        canvas.rotate(fMangle);
        canvas.drawCircle(-n, 0, 4, dotPaint);
        canvas.restore();
    }

    /**
     * Ticks are spaced 9 degrees apart from 0 to 180, with negative start angles so they run over
     * the top. h = 0, 36, 72, 108, 144 and 180 give six wider ticks, matching the six labels.
     */
    public void drawScale(Canvas canvas) {
        for (int i = 0; i < 21; i++) { // 一共要画多少条刻度
            float h = i * 9f;
            if (h % 36f == 0) {// 每4个刻度画一个粗刻度
                canvas.drawArc(arcBounds, -h, 1.5f, false, majorTickPaint);
            } else {
                canvas.drawArc(arcBounds, -h, 0.5f, false, minorTickPaint);
            }
        }
    }

    /**
     * The offsets are relative to the view centre; textSize sizes the number and size sizes the
     * caption.
     */
    public void drawScore(Canvas canvas, float textSize, float size, float xoffset, float yoffset, float axis, float bxis) {
        scorePaint.setTextSize(textSize);
        canvas.drawText("" + branch, center + xoffset, center + yoffset, scorePaint);
        scorePaint.setTextSize(size);
        canvas.drawText(times, center + axis, center + bxis, scorePaint);
    }

    /**
     * Each label is drawn at the same spot above the centre, y = center * 3 / 16 plus the offset,
     * and the canvas is rotated about the centre. A base of i * 36 - 90 puts label i (value i *
     * 20) on the wide tick at i * 36, starting from the left end. Label 0 shifts that base by 6
     * degrees, label 5 by 3 and the middle ones by 4.3, plus the off and offTwo nudges.
     */
    public void drawWords(Canvas canvas, Float ixoffser, Float iyoffser, Float off, Float offTwo) {
        for (int i = 0; i < 6; i++) {
            canvas.save();
            // 旋转画布
            if (i == 0) {
                // Each branch restores the canvas so rotations don't add up across labels.
                canvas.rotate(i * 36 - 84 + off, center, center);
                canvas.drawText("" + i * 20, center - 20 + ixoffser, center * 3 / 16 + iyoffser, textPaint);
                canvas.restore();
            } else if (i == 5) {
                canvas.rotate(i * 36 - 90 + 3, center, center);
                canvas.drawText("" + i * 20, center - 20 + ixoffser, center * 3 / 16 + iyoffser, textPaint);
                canvas.restore();
            } else {
                canvas.rotate(i * 36f + (-85.7f) + offTwo, center, center);
                canvas.drawText("" + i * 20, center - 20 + ixoffser, center * 3 / 16 + iyoffser, textPaint);
                canvas.restore();
            }
        }
    }

    public int getCricleColor() {
        return circleColor;
    }

    public void setCricleColor(int cricleColor) {
        circleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return circleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        circleProgressColor = cricleProgressColor;
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * Only negatives are rejected; the current progress is not re-clamped and nothing is redrawn.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Toggles drawing of the progress arc and requests a redraw.
     */
    public synchronized void setEenFag(Boolean enabled) {
        this.enabled = enabled;
        postInvalidate();
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public synchronized void setTiem(String times) {
        this.times = times;
        postInvalidate();
    }

    public synchronized void setBranch(int branch) {
        this.branch = branch;
        postInvalidate();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        center = getWidth() / 2;
        // The radius is inset by half the stroke so the ring stays inside the view: width 400 and
        // roundWidth 20 give center 200, radius 190 and bounds 10..390.
        int radius = (int) (center - roundWidth / 2); // 圆环的半径
        progressPaint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        majorTickPaint.setStrokeWidth(roundWidth);
        minorTickPaint.setStrokeWidth(roundWidth);
        arcBounds = new RectF(center - radius, center - radius, center + radius, center + radius);
        // Starting at -180 and sweeping 180 runs from the left end over the top to the right end.
        canvas.drawArc(arcBounds, -180, 180, false, backgroundPaint);
        drawScale(canvas);
        // The view width is sorted into five buckets by center (up to 100, 125, 150, 200, above);
        // each uses fixed text sizes and offsets.
        if (center <= 100) {
            textPaint.setTextSize(12);
            drawWords(canvas, 5f, 15f, 3f, 2f);
            // Early animation frames have branch 0, so the arc appears only once the shown number
            // rises.
            if (branch != 0) {
                drawAr(canvas, -15);
            }
            // Fewer than 10 is one digit; 100 is three digits and shifts further left; other
            // values are two digits, so the number stays roughly centred.
            if (branch == 0 || branch < 10) {
                drawScore(canvas, 35, 10, -10f, -20f, -50f, 0f);
            } else {
                if (branch == 100) {
                    drawScore(canvas, 35, 10, -30f, -20f, -50f, 0f);
                } else {
                    drawScore(canvas, 35, 10, -20f, -20f, -50f, 0f);
                }
            }
        } else if (center > 100 && center <= 125) {
            drawWords(canvas, 0f, 12f, 3f, 1.5f);
            if (branch != 0) {
                drawAr(canvas, -10);
            }
            if (branch == 0 || branch < 10) {
                drawScore(canvas, 50, 15, -12f, -26f, -70f, 0f);
            } else {
                if (branch == 100) {
                    drawScore(canvas, 50, 15, -45f, -26f, -70f, 0f);
                } else {
                    drawScore(canvas, 50, 15, -30f, -26f, -70f, 0f);
                }
            }
        } else if (center > 125 && center <= 150) {
            drawWords(canvas, 0f, 10f, 3f, 1.5f);
            if (branch != 0) {
                drawAr(canvas, -10);
            }
            if (branch == 0 || branch < 10) {
                drawScore(canvas, 50, 15, -12f, -40f, -70f, 0f);
            } else {
                if (branch == 100) {
                    drawScore(canvas, 50, 15, -45f, -40f, -70f, 0f);
                } else {
                    drawScore(canvas, 50, 15, -30f, -40f, -70f, 0f);
                }
            }
        } else if (center > 150 && center <= 200) {
            drawWords(canvas, 0f, 0f, 0f, 0f);
            if (branch != 0) {
                drawAr(canvas, 0);
            }
            if (branch == 0 || branch < 10) {
                drawScore(canvas, 80, 20, -20f, -50f, -95f, 0f);
            } else {
                if (branch == 100) {
                    drawScore(canvas, 80, 20, -70f, -50f, -95f, 0f);
                } else {
                    drawScore(canvas, 80, 20, -40f, -50f, -95f, 0f);
                }
            }
        } else {
            drawWords(canvas, 0f, 0f, -1f, -0.5f);
            if (branch != 0) {
                drawAr(canvas, 0);
            }
            if (branch == 0 || branch < 10) {
                drawScore(canvas, 100, 30, -25f, -65f, -145f, 0f);
            } else {
                if (branch == 100) {
                    drawScore(canvas, 100, 30, -85f, -65f, -145f, 0f);
                } else {
                    drawScore(canvas, 100, 30, -60f, -65f, -145f, 0f);
                }
            }
        }
    }

    /**
     * For example, with max 180 a value of 200 becomes target 180. branch is set here too, but the
     * animation's first frame resets it from zero.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            targetProgress = max;
            branch = max;
        }

        if (progress <= max) {
            targetProgress = progress;
            branch = progress;
        }
        // The same Animation instance is restarted, so each call animates from zero rather than
        // from the value currently shown.
        startAnimation(animation);
    }

    /**
     * Writes the outer view's progress and branch fields on each animation frame.
     */
    private class ProgressAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            if (interpolatedTime < 1.0f) {
                // 1.8 degrees per unit means a value of 100 spans the full 180-degree track. For
                // example, target 50 at time 0.5 gives progress 45 and branch 25; casts truncate.
                progress = (int) (targetProgress * interpolatedTime * 1.8);
                branch = (int) (targetProgress * interpolatedTime);
            } else {
                // The last frame sets exact values, so truncation in earlier frames cannot leave
                // the arc or the number short.
                progress = (int) (targetProgress * 1.8);
                branch = targetProgress;
            }

            // Each frame triggers onDraw, which redraws the arc and number from these fields.
            postInvalidate();
        }
    }
}
