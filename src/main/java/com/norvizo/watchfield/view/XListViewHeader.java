/*
 * Header view whose visible part is an inner container, whose layout height the list sets, plus an
 * indicator made of an arrow, a progress bar and hint text. The container starts at height 0 and
 * the outer layout keeps it bottom-aligned, so a growing height reveals the content from its
 * bottom edge. XListView reads and writes that height through getVisiableHeight and
 * setVisiableHeight. It moves the indicator through setState, whose animations depend on the
 * previous state.
 */
package com.norvizo.watchfield.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvizo.watchfield.R;

/**
 * 自定义listView上拉/下拉view类
 * 
 */

public class XListViewHeader extends LinearLayout {
	private LinearLayout container;
	private ImageView arrowIcon;
	private ProgressBar progressBar;
	private TextView hintText;
	private ImageView stateIcon;
	/**
	 * Previous state, compared in setState to choose the arrow animation and to ignore repeats.
	 */
	private int state = STATE_NORMAL;
	private Animation rotateUp;
	private Animation rotateDown;

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@SuppressLint("InflateParams")
	private void initView(Context context) {

		// Zero initial height keeps the header hidden until a pull sets it.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		container = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.biz_dep_xlistview_header, null);
		addView(container, lp);
		setGravity(Gravity.BOTTOM);
		arrowIcon = (ImageView) findViewById(2131232904);
		hintText = (TextView) findViewById(R.id.xlistview_header_hint);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		stateIcon = (ImageView) findViewById(R.id.xlistview_header_arrow);
		// Both rotations pivot on the arrow's centre over 180 ms, and fillAfter holds the final
		// angle after the animation ends.
		rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setDuration(180);
		rotateUp.setFillAfter(true);
		rotateDown = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setDuration(180);
		rotateDown.setFillAfter(true);
	}

	public int getVisiableHeight() {
		return container.getLayoutParams().height;
	}

	public void setState(int newState) {
		// Repeating the current state returns early, so the arrow animation is not restarted on
		// every move event.
		if (newState == state) {
			return;
		}
		if (newState == STATE_REFRESHING) {
			arrowIcon.clearAnimation();
			arrowIcon.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowIcon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			stateIcon.setVisibility(View.INVISIBLE);
		}

		switch (newState) {
		case STATE_NORMAL:
			// Going from ready back to normal rotates the arrow from -180 back to 0; coming from
			// refreshing just clears any leftover rotation.
			if (state == STATE_READY) {
				arrowIcon.startAnimation(rotateDown);
			}
			if (state == STATE_REFRESHING) {
				arrowIcon.clearAnimation();
			}
			hintText.setText(R.string.biz_common_xlistview_header_hint_normal);
			break;
		case STATE_READY:
			if (state != STATE_READY) {
				arrowIcon.clearAnimation();
				arrowIcon.startAnimation(rotateUp);
				hintText.setText(R.string.biz_common_xlistview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			hintText.setText(R.string.biz_common_xlistview_header_hint_loading);
			break;
		default:
		}

		state = newState;
	}

	public void setVisiableHeight(int height) {
		// Negative heights, which an upward drag can produce, are clamped to 0.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

}
