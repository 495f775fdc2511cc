/*
 * Lets the user pick a square area of a bitmap for an avatar. The bitmap is fitted and centred in
 * the padded view, and the crop window starts as a centred square whose side is 80% of the shorter
 * drawn side. ensureRects works out both rects lazily whenever the bitmap, its rotation or the
 * view size has changed. Touches move or resize the window in view coordinates, and
 * getCroppedImage maps the window back to bitmap pixels through the fit scale.
 */
package com.norvizo.watchfield.view.cutImage.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 头像裁剪：图片居中完整显示，上面一个正方形裁剪框。
 * Dragging inside the window moves it; dragging near a corner resizes it (the opposite corner
 * stays). The window always stays square and inside the image.
 */
public class CropImageView extends View {

    private Bitmap bitmap;
    // Where the bitmap is drawn (fit centre) and the crop window, both in view coordinates.
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    /**
     * Becomes false whenever the bitmap, its rotation or the view size changes. The rects are
     * rebuilt at the next draw or crop, which also puts the window back in the middle.
     */
    private boolean rectsReady;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_RESIZE = 2;
    private int touchMode = TOUCH_NONE;
    private float lastX;
    private float lastY;
    // The corner that stays put while resizing.
    private float anchorX;
    private float anchorY;
    /**
     * How far from a corner a press still grabs that corner, and the smallest window side, both in
     * pixels.
     */
    private final float cornerTouchSize;
    private final float minCropSize;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        cornerTouchSize = 24 * density;
        minCropSize = 48 * density;
        maskPaint.setColor(Color.argb(0x99, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        rectsReady = false;
        invalidate();
    }

    /**
     * 旋转图片，裁剪框回到中间
     */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap with the rotation matrix returns a new bitmap, whose width and height swap
        // for 90 or 270 degrees.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        rectsReady = false;
        invalidate();
    }

    /**
     * 裁剪框内的那部分图片（原图像素）
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        ensureRects();
        // Before the view has a size there is no window, so the whole bitmap is returned.
        if (!rectsReady) {
            return bitmap;
        }
        // Bitmap pixels per view unit. The fit keeps the aspect ratio, so one factor serves both
        // axes: a 1000-pixel-wide bitmap drawn 500 wide gives 2, so a window 100 from the image's
        // left edge starts at pixel 200.
        float scale = bitmap.getWidth() / imageRect.width();
        int x = clamp(Math.round((cropRect.left - imageRect.left) * scale), 0, bitmap.getWidth() - 1);
        int y = clamp(Math.round((cropRect.top - imageRect.top) * scale), 0, bitmap.getHeight() - 1);
        // The clamps keep the rectangle inside the bitmap despite rounding, and at least 1 pixel
        // wide and tall.
        int width = clamp(Math.round(cropRect.width() * scale), 1, bitmap.getWidth() - x);
        int height = clamp(Math.round(cropRect.height() * scale), 1, bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rectsReady = false;
    }

    private void ensureRects() {
        // Without a bitmap or a laid-out size nothing can be fitted, so rectsReady stays false.
        if (rectsReady || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller ratio fits the whole bitmap: a 1000 x 500 bitmap in a 400 x 400 area gives
        // scale 0.4 and is drawn 400 x 200, with 100 free above and below.
        float scale = Math.min(viewW / bitmap.getWidth(), viewH / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (viewW - w) / 2;
        float top = getPaddingTop() + (viewH - h) / 2;
        imageRect.set(left, top, left + w, top + h);
        // In that example the window side is 0.8 * 200 = 160, centred on the image.
        float side = Math.min(w, h) * 0.8f;
        cropRect.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
                imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
        rectsReady = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        ensureRects();
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        // Darken everything outside the crop window.
        canvas.drawRect(0, 0, getWidth(), cropRect.top, maskPaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN before the rects exist means this view gets no further
        // events from that gesture.
        if (bitmap == null || !rectsReady) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are tested first, so a press near a corner resizes the window even
                // though it is also inside it.
                touchMode = startResize(x, y) ? TOUCH_RESIZE
                        : cropRect.contains(x, y) ? TOUCH_MOVE : TOUCH_NONE;
                lastX = x;
                lastY = y;
                // A press away from the window and its corners is not consumed, so the rest of
                // that gesture is not delivered here.
                return touchMode != TOUCH_NONE;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MOVE) {
                    // Each step is clamped to the room left on that side: with the window 10 from
                    // the image's right edge, a dx of 25 is cut to 10.
                    float dx = clamp(x - lastX, imageRect.left - cropRect.left, imageRect.right - cropRect.right);
                    float dy = clamp(y - lastY, imageRect.top - cropRect.top, imageRect.bottom - cropRect.bottom);
                    cropRect.offset(dx, dy);
                } else if (touchMode == TOUCH_RESIZE) {
                    resizeTo(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            // ACTION_UP, ACTION_CANCEL and any other action end the gesture.
            default:
                touchMode = TOUCH_NONE;
                return true;
        }
    }

    private boolean startResize(float x, float y) {
        // Each row holds a corner followed by the opposite corner, which becomes the anchor. The
        // rows are in the order top-left, top-right, bottom-left, bottom-right.
        float[][] corners = {
                {cropRect.left, cropRect.top, cropRect.right, cropRect.bottom},
                {cropRect.right, cropRect.top, cropRect.left, cropRect.bottom},
                {cropRect.left, cropRect.bottom, cropRect.right, cropRect.top},
                {cropRect.right, cropRect.bottom, cropRect.left, cropRect.top}};
        for (float[] c : corners) {
            if (Math.abs(x - c[0]) <= cornerTouchSize && Math.abs(y - c[1]) <= cornerTouchSize) {
                anchorX = c[2];
                anchorY = c[3];
                return true;
            }
        }
        return false;
    }

    private void resizeTo(float x, float y) {
        float dirX = x < anchorX ? -1 : 1;
        float dirY = y < anchorY ? -1 : 1;
        // The larger of the two finger distances sets the square's side, so the window follows
        // whichever axis moved more.
        float side = Math.max(Math.abs(x - anchorX), Math.abs(y - anchorY));
        // The square must stay inside the image on the dragged side.
        float maxX = dirX < 0 ? anchorX - imageRect.left : imageRect.right - anchorX;
        float maxY = dirY < 0 ? anchorY - imageRect.top : imageRect.bottom - anchorY;
        // The side is capped by the room on the dragged sides, then raised to minCropSize unless
        // that room is smaller. With 300 of room to the right, 120 below and a 200 drag, the side
        // becomes 120.
        side = Math.min(side, Math.min(maxX, maxY));
        side = Math.max(side, Math.min(minCropSize, Math.min(maxX, maxY)));
        // dirX and dirY put the moving corner on the finger's side of the anchor, so dragging past
        // the anchor flips the window to the other side of it.
        float otherX = anchorX + dirX * side;
        float otherY = anchorY + dirY * side;
        cropRect.set(Math.min(anchorX, otherX), Math.min(anchorY, otherY),
                Math.max(anchorX, otherX), Math.max(anchorY, otherY));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
