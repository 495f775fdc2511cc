package com.serhatsurguvec.swipablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Replacement for the SwipeableLayout library, under the names its callers use: a FrameLayout
 * whose content follows a downward drag. Released after more than a quarter of its height, it
 * reports a close through b_2.a(); released earlier, it springs back.
 */
public class SwipeableLayout extends FrameLayout {
    private final int touchSlop;
    private float downX;
    private float downY;
    private b_2 onLayoutCloseListener;

    public SwipeableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLayoutCloseListener(b_2 onLayoutCloseListener) {
        this.onLayoutCloseListener = onLayoutCloseListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - downY;
                // Only a mostly vertical, downward move is taken from the children.
                return dy > touchSlop && dy > Math.abs(ev.getRawX() - downX);
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = Math.max(0, ev.getRawY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationY(dy);
                return true;
            case MotionEvent.ACTION_UP:
                if (dy > Math.max(touchSlop, getHeight() / 4) && onLayoutCloseListener != null) {
                    onLayoutCloseListener.a();
                } else {
                    setTranslationY(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setTranslationY(0);
                return true;
            default:
                return false;
        }
    }

    /**
     * Told when the layout has been swiped down to close.
     */
    public interface b_2 {

        void a();
    }
}
