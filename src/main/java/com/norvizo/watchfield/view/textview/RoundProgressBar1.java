/*
 * Draws a 200-degree gauge: a background ring, a thin white track, tick marks, the labels 0 to
 * 100, a gradient progress arc with a dot at its end, and a score and time string in the middle.
 * setProgress clamps the target to max and starts a 1200 ms ProgressAnimation. Its
 * applyTransformation raises progress (in degrees) and branch (the shown score) and requests
 * redraws, and onDraw reads those fields. Each draw picks one of four size buckets from half the
 * view width and passes fixed pixel offsets to the helper draw methods, which all measure from the
 * shared center field that onDraw sets first.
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

import com.beizi.fusion.R;

/**
 * 自定义扇形视图
 */
@SuppressLint("DrawAllocation")
public class RoundProgressBar1 extends View {

    public static final int STROKE = 0;
    public static final int FILL = 1;
    public String times = "";
    /**
     * Score shown in the middle; it also chooses the radius offset of the arc and track and the x
     * offset of the score text.
     */
    public int branch;
    private int cricleColor = getResources().getColor(R.color.color_d3d);
    private int cricleProgressColor;
    private int textColor = getResources().getColor(R.color.white);
    private int max;
    /**
     * Sweep of the progress arc in degrees, twice the score, so a score of 100 fills the whole
     * 200-degree gauge.
     */
    private int progress;
    private int progressBoldWidth = 2;
    //目标分数
    private int progressTarget;
    private float defaultStrokeWidth = 20;
    private float textSize;
    private float roundWidth;//圆弧宽度
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//文字画笔
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Three gradient stops with the first and last equal, so the sweep gradient has no hard seam
     * where it wraps around.
     */
    private final int[] gradientColors = new int[]{Color.parseColor("#F7E61C"), Color.parseColor("#8CC63F"), Color.parseColor("#F7E61C")};
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //圆弧
    private Paint majorScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF scaleRect;
    private Paint minorScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint branchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint dotPaint = new Paint();
    private Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Boolean enableFlag = true;
    /**
     * Half the view width, recomputed at the start of each onDraw and read by every helper draw
     * method.
     */
    private int center;
    private ProgressAnimation animation;
    private final int[] whiteGradientColors = new int[]{Color.parseColor("#E0FFFFFF"), Color.parseColor("#E0FFFFFF"), Color.parseColor("#E0FFFFFF")};
    private Paint transparentArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //圆弧

    public RoundProgressBar1(Context context) {
        this(context, null);
    }

    @SuppressLint("ResourceType")
    public RoundProgressBar1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);//将位置变量传入父类、
        // initPaints runs before the attributes are read, so arcPaint first gets the resource
        // colour; onDraw reapplies cricleColor on every draw, which is how the attribute colour
        // takes effect.
        initPaints();
        // Attribute indices 0 to 3 are read as max (default 180), ring colour, progress colour and
        // ring width (default 30).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.drarivik.watchfield.R.styleable.RoundProgressBar);
        cricleColor = typedArray.getColor(1, 0xFFFF0000); //颜色
        cricleProgressColor = typedArray.getColor(2, 0xFF00FF00);
        roundWidth = typedArray.getDimension(3, 30);//圆环宽度
        max = typedArray.getInteger(0, 180);//默认最大值为180
        typedArray.recycle();//回收这个数组
    }

    public RoundProgressBar1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaints() {
        // Created once and reused by every setProgress call; 1200 ms is how long the count-up
        // takes.
        animation = new ProgressAnimation();
        animation.setDuration(1200);

        //渐变画笔
        SweepGradient sweepGradient = new SweepGradient(0, 0, gradientColors, null);//颜色渐变
        progressPaint.setShader(sweepGradient);
        progressPaint.setStyle(Paint.Style.STROKE);//绘制空心圆或 空心矩形
        progressPaint.setStrokeWidth(defaultStrokeWidth);//绘制的线的宽度

        //圆弧
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(defaultStrokeWidth);//线宽
        arcPaint.setColor(cricleColor);//圆的颜色

        //刻度
        majorScalePaint.setStyle(Paint.Style.STROKE);
        majorScalePaint.setColor(Color.WHITE);
        majorScalePaint.setStrokeWidth(defaultStrokeWidth);

        minorScalePaint.setStyle(Paint.Style.STROKE);
        minorScalePaint.setColor(Color.WHITE);
        minorScalePaint.setStrokeWidth(defaultStrokeWidth);

        branchPaint.setStyle(Paint.Style.STROKE);//描边
        branchPaint.setStrokeWidth(progressBoldWidth);//描粗
        branchPaint.setColor(getResources().getColor(R.color.purple_6));
        branchPaint.setShader(sweepGradient);//颜色渐变

        //小圆点
        dotPaint.setStrokeWidth(2);
        dotPaint.setStyle(Paint.Style.FILL);//实心
        dotPaint.setColor(getResources().getColor(R.color.purple_6));

        //分数颜色
        scorePaint.setStyle(Paint.Style.STROKE);
        scorePaint.setStrokeWidth(2);
        scorePaint.setColor(textColor);//字的颜色
        scorePaint.setStyle(Paint.Style.FILL);

        //数值字
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStyle(Paint.Style.FILL);//实心
        textPaint.setStrokeWidth(2);//描粗
        textPaint.setColor(textColor);//字的颜色
        textPaint.setTextSize(16);//字的大小

        //颜色渐变的白色
        transparentArcPaint.setColor(getResources().getColor(R.color.word_rebackgroud));
        transparentArcPaint.setStyle(Paint.Style.STROKE);
        transparentArcPaint.setStrokeWidth(5);
    }

    /**
     * Writes the six labels 0, 20, ..., 100, each rotated 40 degrees further around the centre,
     * which matches the major tick spacing, so one label step of 20 spans 40 degrees of arc. Every
     * label uses the same unrotated anchor near the top of the ring. gap and gap_y shift that
     * anchor per size bucket, init_gap and extra_gap tune the rotation of the first and middle
     * labels, and the last label uses a fixed 110 degrees.
     */
    public void drawWords(Canvas canvas, Float gap, Float gap_y, Float init_gap, Float extra_gap) {
        for (int i = 0; i < 6; i++) {
            canvas.save();
            if (i == 0) {
                canvas.rotate((i * 40) - 84 + init_gap,
                        center, center);
                canvas.drawText("" + i * 20,
                        center - 60 + gap,//向右
                        center * 3 / 16 + gap_y + 10,//向下
                        textPaint);
                canvas.restore();
            } else if (i == 5) {
                canvas.rotate((i * 40) - 90,
                        center, center);
                canvas.drawText("" + i * 20,
                        center - 60 + gap,//向右
                        center * 3 / 16 + gap_y + 10,//向下
                        textPaint);
                canvas.restore();
            } else {
                canvas.rotate((i * 40) - 85.7f + extra_gap,
                        center, center);
                canvas.drawText("" + i * 20,
                        center - 60 + gap,//向右
                        center * 3 / 16 + gap_y + 10,//向下
                        textPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Draws the gradient progress arc from -190 degrees with a sweep of progress degrees, then a
     * dot at its leading end. The radius is three quarters of center in integer arithmetic before
     * par is added, e.g. center 120 gives 90 and par -10 gives 80, and it must match drawTransAr
     * so the arc lies on the white track.
     */
    public void drawAr(Canvas canvas, float par) {

        if (enableFlag == false) {
            return;
        }

        //draw bar
        float radius = center * 6 / 8 + par;
        canvas.save();
        canvas.translate(center, center);

        // The gradient is rebuilt on every draw, centred at (-190, 0) in the translated space,
        // left of the ring's centre.
        SweepGradient sweepGradient = new SweepGradient(-190, 0, gradientColors, null);//颜色渐变
        branchPaint.setShader(sweepGradient);//颜色渐变
        dotPaint.setShader(sweepGradient);

        RectF rectF2 = new RectF(-radius,
                -radius,
                radius,
                radius);
        //start是偏移量，end是长度
        canvas.drawArc(rectF2, -190, progress, false, branchPaint);//绘制扇形弧线（小黄线）
        // Rotating by the same sweep carries the dot, drawn at the left edge of the circle near
        // the arc's start, to the arc's end; views wider than 768 px get a larger downward offset
        // for the dot.
        canvas.rotate(progress);

        if (this.getWidth() > 768) {
            //宽屏时圆点位置下移
            canvas.drawCircle(-radius + 5, 50, 7, dotPaint);
        } else {
            canvas.drawCircle(-radius + 2, 30, 7, dotPaint);//绘制圆点
        }
        canvas.restore();
    }

    public void drawTransAr(Canvas canvas) {

        // par repeats the offsets onDraw passes to drawAr for the same center and branch, so the
        // track and the progress arc share one radius; with branch 0 no progress arc is drawn and
        // the track keeps the full radius.
        float par;
        if (center <= 100) {
            if (branch != 0) {
                par = -15;
            } else {
                par = 0;
            }
        } else if (center > 100 && center <= 150) {
            if (branch != 0) {
                par = -10;
            } else {
                par = 0;
            }
        } else {
            par = 0;
        }

        // With enableFlag false neither this track nor the progress arc appears.
        if (enableFlag == false) {
            return;
        }

        //draw bar
        float radius = center * 6 / 8 + par;
        canvas.save();
        canvas.translate(center, center);

        SweepGradient sweepGradient = new SweepGradient(-190, 0, whiteGradientColors, null);//颜色渐变;
        transparentArcPaint.setShader(sweepGradient);//颜色渐变

        // The track always spans the full 200 degrees, the same range as the background ring.
        RectF rectF2 = new RectF(-radius,
                -radius,
                radius,
                radius);
        //start是偏移量，end是长度
        canvas.drawArc(rectF2, -190, 200, false, transparentArcPaint);//绘制透明弧线
        canvas.rotate(200);

        canvas.restore();
    }

    /**
     * Draws 21 ticks 10 degrees apart, from 10 down to -190 degrees, covering the 200-degree
     * gauge. Each tick is a tiny arc drawn with a stroke as wide as the ring, so it shows as a
     * short radial bar. i = 0, 4, 8, 12, 16 and 20 give the six wider major ticks that line up
     * with the labels.
     */
    public void drawScale(Canvas canvas) {
        //刻度，每40度一个大刻度
        for (int i = 0; i < 21; i++) {
            if (i * 10 % 40 == 0) {
                canvas.drawArc(scaleRect,
                        -(i * 10) + 10,//右转动
                        0.5f,
                        false, majorScalePaint);
            } else {
                canvas.drawArc(scaleRect, -(i * 10) + 10, 0.1f, false, minorScalePaint);
            }
        }
    }

    /**
     * Draws the score at size gap, then the time string below it at size timeGap; offsets are
     * pixels from the centre, and the extra 20 and 40 keep the two lines apart.
     */
    public void drawScore(Canvas canvas, float gap, float timeGap, float scorex, float scorey, float timex, float timey) {
        //画字
        scorePaint.setTextSize(gap);
        canvas.drawText("" + branch,
                center + scorex,//向右
                center + scorey + 20,//向下
                scorePaint);

        scorePaint.setTextSize(timeGap);
        canvas.drawText(times,
                center + timex,//向右
                center + timey + 40,//向下
                scorePaint);
    }

    public int getCricleColor() {
        return cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 获取进度.需要同步
     *
     * @return
     */
    public synchronized int getProgress() {
        return progress;
    }

    public int getProgressBoldWidth() {
        return progressBoldWidth;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every helper reads center, so it must be set before any of them runs.
        center = getWidth() / 2;//获取圆心的x坐标
        // The ring's stroke is centred on radius, so subtracting half its width keeps the ring
        // inside the view.
        int radius = (int) (center - roundWidth / 2);//圆弧的半径
        progressPaint.setStrokeWidth(roundWidth); //设置圆环的宽度
        majorScalePaint.setStrokeWidth(roundWidth); //设置圆环的宽度
        minorScalePaint.setStrokeWidth(roundWidth); //设置圆环的宽度
        arcPaint.setStrokeWidth(roundWidth); //设置圆环的宽度
        // Reapplied on every draw so that a colour from the attributes or setCricleColor replaces
        // the one set in initPaints.
        arcPaint.setColor(cricleColor);//圆的颜色


        //扇形刻度所在区域
        scaleRect = new RectF(center - radius, center - radius,
                center + radius, center + radius);
        //设置背景颜色
        canvas.drawArc(scaleRect, -190, 200, false, arcPaint);

        //透明区域
        drawTransAr(canvas);

        // The order matters: ring, track and ticks go first, then labels, progress arc and score
        // are painted on top.
        drawScale(canvas);

        // Four size buckets by half-width: up to 100, 101 to 150, 151 to 200, and larger, each
        // with its own pixel offsets; only the smallest lowers the label size to 12.
        if (center <= 100) {

            textPaint.setTextSize(12);

            //画刻度数字
            drawWords(canvas, 5f, 15f, 3f, 2f);

            //画进度条
            if (branch != 0) {
                drawAr(canvas, -15);
            }

            //画分数
            if (branch != 0 && branch >= 10) {
                // The score's x offset grows with its digit count to keep the number centred; in
                // this bucket 7 or 0 uses -10, 42 uses -20 and 100 uses -30.
                if (branch == 100) {
                    //y向下坐标移动量为负数是向上移动
                    drawScore(canvas, 35, 10, -30, -20, -50, 0);
                } else {
                    drawScore(canvas, 35, 10, -20, -20, -50, 0);
                }
            } else {
                drawScore(canvas, 35, 10, -10, -20, -50, 0);
            }

        } else if (center > 100 && center <= 150) {

            //画刻度数字
            drawWords(canvas, 0f, 10f, 3f, 1.5f);

            //画进度条
            if (branch != 0) {
                drawAr(canvas, -10);
            }
            //画分数
            if (branch != 0 && branch >= 10) {
                if (branch == 100) {
                    //y向下坐标移动量为负数是向上移动
                    drawScore(canvas, 50, 15, -45, -40, -70, 0);
                } else {
                    drawScore(canvas, 50, 15, -30, -40, -70, 0);
                }
            } else {
                drawScore(canvas, 50, 15, -12, -40, -70, 0);
            }

        } else if (center > 150 && center <= 200) {
            //画刻度数字
            drawWords(canvas, 0f, 0f, 0f, 0f);

            //画进度条
            if (branch != 0) {
                drawAr(canvas, 0);
            }

            //画分数
            if (branch != 0 && branch >= 10) {
                if (branch == 100) {
                    //y向下坐标移动量为负数是向上移动
                    drawScore(canvas, 80, 20, -70, -50, -95, 0);
                } else {
                    drawScore(canvas, 80, 20, -40, -50, -95, 0);
                }
            } else {
                drawScore(canvas, 80, 20, -20, -50, -95, 0);
            }

        } else {
            //画刻度数字
            drawWords(canvas, 0f, 0f, -1f, -0.5f);

            //画进度条
            if (branch != 0) {
                drawAr(canvas, 0);
            }

            //画分数
            if (branch != 0 && branch >= 10) {
                if (branch == 100) {
                    //y向下坐标移动量为负数是向上移动
                    drawScore(canvas, 100, 30, -85, -65, -145, 0);
                } else {
                    drawScore(canvas, 100, 30, -60, -65, -145, 0);
                }
            } else {
                drawScore(canvas, 100, 30, -25, -65, -145, 0);
            }

        }
    }

    /**
     * 设置分数并刷新
     *
     * @param branch
     */
    public synchronized void setBranch(int branch) {
        // Changes only the shown score, not the arc; postInvalidate allows calls from outside the
        // UI thread.
        this.branch = branch;
        postInvalidate();
    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    /**
     * Turning this off hides the white track and progress arc, while the ring, ticks, labels and
     * score still draw.
     */
    public synchronized void setEenFag(Boolean enableFlag) {
        this.enableFlag = enableFlag;
        postInvalidate();
    }

    /**
     * 设置最大值，不能小于0
     *
     * @param max
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 设置进度，需要同步，超过最大值时取最大值，并启动动画
     *
     * @param progressTarget
     */
    public synchronized void setProgress(int progressTarget) {
        // Negative targets throw, and targets above max are clamped, e.g. max 180 and 250 store
        // 180. branch is set at once, but the animation started below overwrites it from 0 upward,
        // so the score counts up with the arc.
        if (progressTarget < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progressTarget > max) {
            this.progressTarget = max;
            this.branch = max;
        }
        if (progressTarget <= max) {
            this.progressTarget = progressTarget;
            this.branch = progressTarget;
        }
        startAnimation(animation);
    }

    public void setProgressBoldWidth(int progressBoldWidth) {
        // branchPaint is updated directly because initPaints read the width only once.
        branchPaint.setStrokeWidth(progressBoldWidth);
        this.progressBoldWidth = progressBoldWidth;
    }

    public void setRoundWidth(float roundWidth) {
        // Takes effect on the next draw, since onDraw reapplies it to the paints; no redraw is
        // requested here.
        this.roundWidth = roundWidth;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * 设置时间文字并刷新
     *
     * @param times
     */
    public synchronized void setTiem(String times) {
        this.times = times;
        postInvalidate();
    }

    /**
     * Each frame scales the target by the interpolated time: the arc gets twice the target in
     * degrees and the score gets the target itself, e.g. target 50 at 0.5 gives a 50-degree arc
     * and a score of 25. The final frame sets exact values so int truncation cannot leave them
     * short.
     */
    private class ProgressAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            if (interpolatedTime < 1.0f) {
                progress = (int) (progressTarget * interpolatedTime * 2);
                branch = (int) (progressTarget * interpolatedTime);
            } else {
                progress = 2 * progressTarget;
                branch = progressTarget;
            }
            // The animation only changes fields, so a redraw must be requested for onDraw to show
            // them.
            postInvalidate();
        }
    }
}
