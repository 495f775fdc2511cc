/*
 * Footer for a list that loads more items when pulled up. It is one centred row with a small
 * spinner and a hint whose text follows setState. The list moves the row by its bottom margin
 * while the user pulls, and hides or shows it by collapsing its height.
 */
package com.norvizo.watchfield.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * XListView的上拉加载更多view
 * States: 0 normal, 1 ready (released it loads), 2 loading. The content's bottom margin is the
 * pulled-up distance.
 */
public class XListViewFooter extends LinearLayout {

    private LinearLayout content;
    private ProgressBar progressBar;
    private TextView hintText;

    public XListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // 10 dp in pixels, truncated.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        content.addView(progressBar);

        hintText = new TextView(context);
        hintText.setTextColor(Color.GRAY);
        hintText.setPadding(padding, 0, padding, 0);
        hintText.setText("查看更多");
        content.addView(hintText);

        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only state 2 shows the spinner. State 1 shows the release hint, and 0 or any other value
     * shows the default text.
     */
    public void setState(int state) {
        if (state == 2) {
            progressBar.setVisibility(View.VISIBLE);
            hintText.setText("正在加载...");
        } else {
            progressBar.setVisibility(View.GONE);
            hintText.setText(state == 1 ? "松开载入更多" : "查看更多");
        }
    }

    public void setBottomMargin(int height) {
        // A negative distance is ignored, so the margin keeps its last value.
        if (height < 0) {
            return;
        }
        // The cast holds because content was added to this LinearLayout with
        // LinearLayout.LayoutParams.
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.bottomMargin = height;
        content.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * 隐藏：高度为0
     */
    public void hide() {
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        // Height 0 together with GONE takes the row out of the layout entirely, and show()
        // reverses both.
        lp.height = 0;
        content.setLayoutParams(lp);
        content.setVisibility(View.GONE);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        content.setLayoutParams(lp);
        content.setVisibility(View.VISIBLE);
    }
}
