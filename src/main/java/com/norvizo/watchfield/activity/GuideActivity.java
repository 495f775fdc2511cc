/*
 * Shows five full-image guide pages in a ViewPager. init builds the pages and hands them to the
 * Mypager adapter. Only the last page reacts to a tap, which moves on to the permission screen or
 * the login screen based on the stored kPS flag. The gesture-listener callbacks all return false
 * and start no navigation.
 */
package com.norvizo.watchfield.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarivik.watchfield.R;
import com.norvizo.watchfield.adapter.Mypager;
import com.norvizo.watchfield.util.PrefsUtil;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements GestureDetector.OnGestureListener{
	ViewPager viewPager;

	Mypager pagerAdapter;
	/**
	 * One view per guide page, in display order. It is filled once in init.
	 */
	ArrayList<View> pageViews = new ArrayList<View>();
	Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		init();
		setupPageListener();
	}

	private void setupPageListener() {
		// When a page is selected, selectPage sets the pager's current item to that same position.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				selectPage(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		context = this;
		viewPager = (ViewPager) getView(R.id.viewpager);
		pagerAdapter = new Mypager();
		viewPager.setAdapter(pagerAdapter);

		// Builds exactly five pages, showing guide_1 through guide_5 in order and stretched to
		// fill the view.
		for (int i = 0; i < 5; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (i == 0) {
				imageView.setImageResource(R.drawable.guide_1);
			}else if (i == 1) {
				imageView.setImageResource(R.drawable.guide_2);
			} else if (i == 2) {
				imageView.setImageResource(R.drawable.guide_3);
			} else if (i == 3) {
				imageView.setImageResource(R.drawable.guide_4);
			} else if (i == 4) {
				imageView.setImageResource(R.drawable.guide_5);
				// Only the fifth page gets a click listener, so the guide can be left only from
				// the end.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// kPS defaults to true, so the tap goes to AccessPermissionActivity until
						// that screen has saved false. After that it goes straight to
						// LoginActivity.
						if (PrefsUtil.getBooleanPref(context, "kPS", true)) {
							gotoActivity(AccessPermissionActivity.class,null, true);
						} else {
							gotoActivity(LoginActivity.class, null, true);
						}
					}
				});
			}
			pageViews.add(imageView);
			// pageFlags is declared further down, but field initializers run when the object is
			// built, before onCreate calls init, so the list already exists here. It gets one
			// false per page.
			pageFlags.add(false);
		}
		pagerAdapter.setViews(pageViews);
		viewPager.requestDisallowInterceptTouchEvent(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void selectPage(int position) {
		viewPager.setCurrentItem(position);
	}

	ArrayList<Boolean> pageFlags = new ArrayList<Boolean>();
	boolean pageEnabled = true;

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Treats a horizontal fling of more than 120 pixels in either direction as a swipe. Both
		// branches are empty, so the result is always false.
		if((e1.getX() - e2.getX() > 120)){
		}else if((e1.getX() - e2.getX() < -120)){
		}
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

}
