/*
 * Full-screen pager for a list of image URLs taken from the "IMAGES" intent extra, starting at the
 * page given by "IMAGEINDEX". onCreate copies the URLs into an array for ImagePagerAdapter, which
 * builds one ImageDetailFragment per URL. It also keeps a "current of total" indicator in step
 * with page changes. The current page is written to the saved state and read back in onCreate, so
 * recreation returns to the same image. Choosing the first action-sheet entry writes the held
 * bitmap to a per-user folder as a compressed JPEG.
 */
package com.norvizo.watchfield.activity.circle;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.BitmapUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.StatusBarHelper;
import com.norvizo.watchfield.util.StorageDirs;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.ActionSheet;
import com.norvizo.watchfield.view.photoview.HackyViewPager;
import com.norvizo.watchfield.view.photoview.ImageDetailFragment;
import com.norvizo.watchfield.view.photoview.LazyViewPager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageShowerActivity extends BaseActivity implements ActionSheet.ActionSheetListener {
    private Bitmap bitmap;
    private HackyViewPager viewPager;
    private TextView pageIndicator;
    private int currentIndex;
    ArrayList<String> imageUrls = null;
    private ArrayList<String> images = new ArrayList<String>();

	@Override
	@SuppressLint("InlinedApi")
	protected void initStatusBar() {
		// The translucent status flag is only set from API 19 on; on older versions only the tint
		// below is applied.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(winParams);
		}
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
		statusBarHelper.setStatusBarTintColor(ContextCompat.getColor(this, R.color.myblack));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_imageshower);
		imageUrls = new ArrayList<String>();
		imageUrls = getIntent().getStringArrayListExtra("IMAGES");
		currentIndex = getIntent().getIntExtra("IMAGEINDEX", 0);
		// The extra is read as 1-based: an index of 3 opens the third image at page 2, while both
		// 0 and 1 open page 0.
		if (currentIndex != 0) {
			currentIndex = currentIndex - 1;
		}
		// With no URL list the screen stays empty and viewPager remains null, which is why
		// onDestroy and onSaveInstanceState check it before use.
		if (imageUrls == null) {
			ToastUtils.showShort(this, getString(R.string.image_not_existed));
			return;
		}
		final String[] urls = new String[imageUrls.size()];
		for (int i = 0; i < imageUrls.size(); i++) {
			urls[i] = imageUrls.get(i);
		}
		viewPager = (HackyViewPager) findViewCompat(R.id.pager);
		// Keeps one page on each side of the visible one alive, so neighbouring images are ready
		// when swiping.
		viewPager.setOffscreenPageLimit(1);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
		viewPager.setAdapter(mAdapter);
		pageIndicator = (TextView) findViewCompat(R.id.indicator);
		CharSequence text = getString(R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount());
		pageIndicator.setText(text);
		// 更新下标
		viewPager.setOnPageChangeListener(new LazyViewPager.PageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Pages are 0-based while the indicator is 1-based, so page 0 of 4 shows as 1 of
				// 4.
				CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, viewPager.getAdapter().getCount());
				pageIndicator.setText(text);
			}
		});
		if (savedInstanceState != null) {
			// A saved position wins over the intent index, so after recreation the pager reopens
			// on the page that was showing.
			currentIndex = savedInstanceState.getInt(STATE_POSITION);
		}
		viewPager.setCurrentItem(currentIndex);
	}

	/**
	 * Because this is a state pager adapter, fragments for pages away from the current one can be
	 * destroyed and later rebuilt from the URL array when the user returns to them.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public String[] urls;

		public ImagePagerAdapter(FragmentManager fm, String[] urls) {
			super(fm);
			this.urls = urls;
		}

		@Override
		public int getCount() {
			// A null array counts as zero pages.
			return this.urls == null ? 0 : this.urls.length;
		}

		@Override
		public Fragment getItem(int arg0) {
			String url = urls[arg0];
			return ImageDetailFragment.newInstance(url);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (viewPager != null) {
			viewPager.destroyDrawingCache();
			viewPager.clearDisappearingChildren();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private static final String STATE_POSITION = "STATE_POSITION";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (viewPager != null) {
			outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onSheetItemClick(ActionSheet actionSheet, int index) {
		// Item 0 saves the image under the storage root in drarivik/image/<login number>/<current
		// millis>.jpg, creating the folder first.
		if (index == 0) {
			boolean isExit = false;
			UserLoginEntity userLoginEntity = ListUtils.getLoginUser(this);
			String dirPath = StorageDirs.getInstance().getRootDir() + "/drarivik/image/" + userLoginEntity.getLoginNum();
			String filePath = dirPath + "/" + System.currentTimeMillis() + ".jpg";
			File file = new File(filePath);
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The compressed bytes are decoded into a new bitmap, so the file written holds the
			// compressed image rather than the original pixels.
			Bitmap dstBitmap = null;
			ByteArrayOutputStream baos = BitmapUtil.compressBitmap(bitmap, 200);
			InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
			dstBitmap = BitmapFactory.decodeStream(inputStream, null, null);
			isExit = BitmapUtil.saveBitmap(dstBitmap, file.getAbsolutePath());
			// saveBitmap reports success as a boolean. The saved path is shown only on success,
			// and a failed save shows nothing.
			if (isExit) {
				ToastUtils.showShort(this, "保存成功:" + file.getAbsolutePath());
			}
		}
	}
}
