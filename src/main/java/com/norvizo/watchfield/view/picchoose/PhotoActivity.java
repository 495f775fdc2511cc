/*
 * Previews the picked pictures in a ViewPager and lets the user drop them one by one. onCreate
 * copies PicLoader's static bitmaps, paths, bitmapTypes and pickCount into local lists that stay
 * parallel by index. Each bitmap becomes one full-screen ImageView page. Confirm and back both
 * write the local lists back to PicLoader, and back also deletes cached files of removed pictures
 * through PictureCache. The "ID" extra chooses the first page shown.
 */
package com.norvizo.watchfield.view.picchoose;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.common.BitmapType;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends BaseActivity {

	/** View pager widget */
	private ViewPager pager;

	/** For pager adapter */
	private PagerImageAdapter pagerAdapter;

	/** Views to load in view pager */
	private ArrayList<ImageView> pageViews = null;

	RelativeLayout rootLayout;

	/**
	 * Copy of PicLoader.pickCount, lowered once per deletion and written back on confirm or back.
	 */
	public int remainingCount;

	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public List<String> paths = new ArrayList<String>();
	/**
	 * Extension-less file names of deleted pictures, which the back button turns into ".JPEG"
	 * cache files to delete.
	 */
	public List<String> deletedNames = new ArrayList<String>();
	public List<BitmapType> types = new ArrayList<BitmapType>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);

		rootLayout = (RelativeLayout) findViewById(R.id.root);
		rootLayout.setBackgroundColor(0x70000000);
		for (int i = 0; i < PicLoader.bitmaps.size(); i++) {
			bitmaps.add(PicLoader.bitmaps.get(i));
		}
		for (int i = 0; i < PicLoader.paths.size(); i++) {
			paths.add(PicLoader.paths.get(i));
		}
		for (int i = 0; i < PicLoader.bitmapTypes.size(); i++) {
			types.add(PicLoader.bitmapTypes.get(i));
		}
		remainingCount = PicLoader.pickCount;

		Button confirmButton = (Button) findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PicLoader.bitmaps = bitmaps;
				PicLoader.paths = paths;
				PicLoader.bitmapTypes = types;
				PicLoader.pickCount = remainingCount;
				PhotoActivity.this.finish();
			}
		});
		Button deleteButton = (Button) findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting the only page clears PicLoader's lists, its count and PictureCache
				// outright, without using the local lists.
				if (pageViews.size() == 1){
					PicLoader.bitmaps.clear();
					PicLoader.paths.clear();
					PicLoader.bitmapTypes.clear();
					PicLoader.pickCount = 0;
					PictureCache.clear();
					finish();
				}else{
					// Takes the text between the last "/" and the last ".", so
					// "/sdcard/DCIM/img_01.jpg" gives "img_01".
					String name = paths.get(currentPage).substring(
							paths.get(currentPage).lastIndexOf("/") + 1,
							paths.get(currentPage).lastIndexOf("."));
					// All three lists are removed at the same index so they stay parallel with the
					// pages.
					bitmaps.remove(currentPage);
					paths.remove(currentPage);
					types.remove(currentPage);
					deletedNames.add(name);
					remainingCount--;
					// Pages are detached first because the adapter re-adds every page through
					// addView, which fails for a view that still has a parent.
					pager.removeAllViews();
					pageViews.remove(currentPage);
					pagerAdapter.setViews(pageViews);
					pagerAdapter.notifyDataSetChanged();
				}
			}
		});
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PicLoader.bitmaps = bitmaps;
				PicLoader.paths = paths;
				PicLoader.bitmapTypes = types;
				PicLoader.pickCount = remainingCount;
				// Only the back button deletes cached files; confirm keeps them.
				for (int n = 0; n < deletedNames.size(); n++) {
					PictureCache.deleteFile(deletedNames.get(n) + ".JPEG");
				}
				PhotoActivity.this.finish();
			}
		});

		pager = (ViewPager) findViewById(com.norvizo.watchfield.R.id.pager);
		pager.addOnPageChangeListener(pageChangeListener);
		for (int i = 0; i < bitmaps.size(); i++)
			addPageView(bitmaps.get(i));

		pagerAdapter = new PagerImageAdapter(pageViews);
		pager.setAdapter(pagerAdapter);
		int intExtra = getIntent().getIntExtra("ID", 0);
		pager.setCurrentItem(intExtra);
	}

	private void addPageView(Bitmap bitmap) {
		if (null == pageViews) {
			pageViews = new ArrayList<ImageView>();
		}
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setImageBitmap(bitmap);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		pageViews.add(imageView);

	}

	/**
	 * page adapter
	 * 
	 */
	class PagerImageAdapter extends PagerAdapter {

		/** Views to page in pager */
		private ArrayList<ImageView> views;
		/** View pager count */
		private int count;

		/**
		 * The constructor.
		 * 
		 * @param views
		 *            Views to load into view pager
		 */
		public PagerImageAdapter(ArrayList<ImageView> views) {
			this.views = views;
			// count caches the list size, so setViews must be called after the list changes and
			// before notifyDataSetChanged.
			count = null == views ? 0 : views.size();
		}

		public void setViews(ArrayList<ImageView> views) {
			this.views = views;
			count = null == views ? 0 : views.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = views.get(position % count);
			container.removeView(view);
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = views.get(position % count);
			container.addView(view);
			
			return view;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so a
			// deleted page disappears.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Index of the page last reported by onPageSelected, used as the delete target.
	 */
	private int currentPage;

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			currentPage = position;
		}

		@Override
		public void onPageScrolled(int position, float v, int position2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

}
