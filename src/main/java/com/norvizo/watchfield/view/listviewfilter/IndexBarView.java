/*
 * Draws one letter per list section in equal vertical slots and turns a touch into a jump to that
 * section. setData supplies the rows and the indexes of the section header rows, and each letter
 * is the name of its header row. A touch converts its y position into a slot index and calls the
 * list's filterList with that letter and row index. Nothing is drawn or handled until setData
 * gives a non-empty section list.
 */
package com.norvizo.watchfield.view.listviewfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvizo.watchfield.common.ContactsInfo;

import java.util.ArrayList;

/**
 * 联系人列表右侧的字母索引条：每个分组一个字母，触摸字母跳到该分组
 */
public class IndexBarView extends View {

    private PinnedHeaderListView listView;
    private ArrayList<ContactsInfo> items;
    private ArrayList<Integer> sectionPositions;
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        letterPaint.setColor(Color.GRAY);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is 12 scaled pixels in px, so it follows the user's font scale.
        letterPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * @param items the list rows; a section header row holds its letter as the name
     * @param sectionPositions the indexes of the section header rows
     */
    public void setData(PinnedHeaderListView listView, ArrayList<ContactsInfo> items, ArrayList<Integer> sectionPositions) {
        this.listView = listView;
        this.items = items;
        this.sectionPositions = sectionPositions;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content: two letters wide
        int desired = (int) (letterPaint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
        // At a 36 px text size the desired width is 72 px plus padding. resolveSize still honours
        // an exact or smaller limit from the parent, and the height takes what the parent offers.
        setMeasuredDimension(resolveSize(desired, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sectionPositions == null || sectionPositions.isEmpty()) {
            return;
        }
        float sectionHeight = (float) getHeight() / sectionPositions.size();
        Paint.FontMetrics fm = letterPaint.getFontMetrics();
        for (int i = 0; i < sectionPositions.size(); i++) {
            // Subtracting half of ascent plus descent centres the glyphs vertically in the slot. A
            // 260 px view with 26 sections gives 10 px slots.
            float baseline = sectionHeight * i + sectionHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(sectionText(i), getWidth() / 2f, baseline, letterPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listView == null || sectionPositions == null || sectionPositions.isEmpty()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Example: y 135 on a 260 px bar with 26 sections gives 13.5, truncated to 13. The
            // clamp covers moves dragged above or below the bar.
            int index = (int) (event.getY() / getHeight() * sectionPositions.size());
            index = Math.max(0, Math.min(sectionPositions.size() - 1, index));
            listView.filterList(sectionText(index), sectionPositions.get(index));
        }
        return true;
    }

    private String sectionText(int index) {
        int position = sectionPositions.get(index);
        // An index pointing outside items yields an empty letter instead of an exception.
        if (items == null || position < 0 || position >= items.size()) {
            return "";
        }
        String name = items.get(position).getContactsName();
        return name == null ? "" : name;
    }
}
