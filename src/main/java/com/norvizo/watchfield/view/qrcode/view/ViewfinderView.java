/*
 * Draws the scanning overlay over the camera preview. It puts a translucent mask outside the
 * framing square that CameraManager supplies, corner brackets on the square, and a line that steps
 * down inside it. Each onDraw moves the line and schedules a redraw of only the square 20 ms
 * later, so the animation keeps running while the view is drawn. Nothing is drawn until
 * CameraManager.init has run.
 */
package com.norvizo.watchfield.view.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.norvizo.watchfield.view.scanner.camera.CameraManager;

/**
 * 扫码框：框外半透明遮罩，四角标记，框内上下移动的扫描线
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 20L;
    /**
     * ARGB black with alpha 0x60, about 38% opaque.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int CORNER_COLOR = Color.rgb(0x1E, 0x88, 0xE5);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int cornerLength;
    private final int cornerWidth;
    private final int lineStep;
    /**
     * Starts at -1, above any frame top, so the first draw puts the line at frame.top.
     */
    private int lineTop = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted to pixels. At density 3, corners are 48 px long and
        // 12 px thick, and the line moves 6 px per frame.
        cornerLength = (int) (16 * density);
        cornerWidth = (int) (4 * density);
        // Kept at 1 or more, so the line always moves even at very low density.
        lineStep = Math.max(1, (int) (2 * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager cameraManager = CameraManager.get();
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();

        paint.setColor(MASK_COLOR);
        // Four rectangles cover everything except the frame. Full-width bands go above and below
        // it, and the side strips span only frame.top to frame.bottom so they do not overlap the
        // bands.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(CORNER_COLOR);
        // Each corner is two rectangles inside the frame: a horizontal arm and a vertical arm,
        // each cornerLength long and cornerWidth thick.
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // scan line moving from top to bottom, then again from the top
        if (lineTop < frame.top || lineTop >= frame.bottom - lineStep) {
            lineTop = frame.top;
        } else {
            lineTop += lineStep;
        }
        // Inset by cornerWidth on both sides, so the line stays between the vertical corner arms.
        canvas.drawRect(frame.left + cornerWidth, lineTop, frame.right - cornerWidth, lineTop + lineStep, paint);

        // Only the frame area is invalidated, so the mask and corners outside it are not redrawn
        // each step, yet this still keeps the loop going.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * Redraws the whole view, mask included, unlike the frame-only redraw that onDraw schedules.
     */
    public void drawViewfinder() {
        invalidate();
    }
}
