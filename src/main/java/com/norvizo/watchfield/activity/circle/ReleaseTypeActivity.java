/*
 * Offers a menu of post types and sends the user to the matching publish screen, closing itself
 * once a type is chosen. The photo option asks for storage permission, then starts the system
 * camera. The camera writes to a timestamped file whose path is kept in photoPath. On a successful
 * return, that path is forwarded to ReleaseNeiborActivity. The other options open
 * ReleaseNeiborActivity with a title and category type, or ReleaseSpellgroupActivity. photoPath is
 * written to and read from the instance state, so the camera round trip survives the activity
 * being recreated.
 */
package com.norvizo.watchfield.activity.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.StatusBarHelper;
import com.norvizo.watchfield.util.StorageDirs;

import java.io.File;

public class ReleaseTypeActivity extends BaseActivity implements OnClickListener {
	// 照片路径
	private String photoPath = "";
	/**
	 * Found in initListeners and set INVISIBLE rather than GONE, so the loading area stays hidden
	 * but still takes its space in the layout.
	 */
	private LinearLayout layoutLoading;

	@Override
	protected void initViews() {
		super.initViews();
		// initListeners runs first so the loading layout is looked up and hidden before the
		// buttons are wired; both need setContentView to have run in onCreate.
		initListeners();
		findViewCompat(R.id.close).setOnClickListener(this);
		findViewCompat(R.id.layou_photo).setOnClickListener(this);
		findViewCompat(R.id.layou_help).setOnClickListener(this);
		findViewCompat(R.id.layou_spellgroup).setOnClickListener(this);
		findViewCompat(R.id.layou_service).setOnClickListener(this);
		findViewCompat(R.id.layou_comactivity).setOnClickListener(this);
		findViewCompat(R.id.layou_property).setOnClickListener(this);

	}

	@Override
	protected void initListeners() {
		super.initListeners();
		layoutLoading = (LinearLayout) findViewCompat(R.id.layout_loading);
		layoutLoading.setVisibility(View.INVISIBLE);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void initStatusBar() {
		// The translucent-status flag is only added on API 19 and later; the tint colours below
		// are applied on every version.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);
		}
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
		statusBarHelper.setStatusBarTintColor(ContextCompat.getColor(this, R.color.app_theme_color));
		statusBarHelper.setStatusBarTintEnabled(true);
		statusBarHelper.setNavigationBarTintColor(0);
	}

	public void takePhoto() {
		// 跳到系统的拍照界面
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 照片的位置
		photoPath = StorageDirs.getInstance().getImageDir(this);
		File outputimage = new File(photoPath + System.currentTimeMillis() + ".jpg");
		photoPath = outputimage.getPath();
		// The camera app saves the full image to this file URI, so the result intent's data is
		// never read; the file path in photoPath is what gets passed on.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputimage));
		// Request code 3 is the only code onActivityResult handles.
		startActivityForResult(intent, 3); // 拍照后返回的照片信息

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3) // 照片
		{
			// A taken photo is forwarded as "picpath" with category one and this chooser closes; a
			// cancelled or failed capture also closes it, with nothing forwarded.
			if (resultCode == RESULT_OK) {
				try {
					Intent ni = new Intent(ReleaseTypeActivity.this, ReleaseNeiborActivity.class);
					ni.putExtra("picpath", photoPath);
					ni.putExtra("TITLE", "发布随手拍");
					ni.putExtra("type", EnumStatus.moment_info_category_one.getIntValue());
					startActivity(ni);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
				finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layou_photo:
			ListUtils.onEvent(this,"release_photo");
			// The camera only opens once storage permission is granted; on denial nothing happens
			// and the menu stays open.
			checkStoragePermission(new PermissionCallback() {
				@Override
				public void onGranted() {
					takePhoto();
				}
				@Override
				public void onDenied() {
				}
			});
							
			break;
		case R.id.layou_spellgroup:
			ListUtils.onEvent(this,"release_spellgroup");

			openActivity(ReleaseSpellgroupActivity.class, null, true);
			break;
		case R.id.layou_help: {
			ListUtils.onEvent(this,"release_help");

			// Each remaining category reuses ReleaseNeiborActivity with only a different title and
			// type and no "picpath" extra; finish() removes the chooser so Back from the publish
			// screen does not return here.
			Intent ni = new Intent(ReleaseTypeActivity.this, ReleaseNeiborActivity.class);
			ni.putExtra("TITLE", "发布互帮互助");
			ni.putExtra("type", EnumStatus.moment_info_category_three.getIntValue());
			startActivity(ni);
			finish();
			break;
		}
		case R.id.layou_service: {
			ListUtils.onEvent(this,"release_service");

			Intent ni = new Intent(ReleaseTypeActivity.this, ReleaseNeiborActivity.class);
			ni.putExtra("TITLE", "发布周边服务");
			ni.putExtra("type", EnumStatus.moment_info_category_six.getIntValue());
			startActivity(ni);
			finish();
			break;
		}
		case R.id.layou_comactivity: {
			ListUtils.onEvent(this,"release_comactivity");

			Intent ni = new Intent(ReleaseTypeActivity.this, ReleaseNeiborActivity.class);
			ni.putExtra("TITLE", "发布社区活动");
			ni.putExtra("type", EnumStatus.moment_info_category_four.getIntValue());
			startActivity(ni);
			finish();
			break;
		}
		case R.id.layou_property: {
			ListUtils.onEvent(this,"release_property");

			Intent ni = new Intent(ReleaseTypeActivity.this, ReleaseNeiborActivity.class);
			ni.putExtra("TITLE", "发布反馈物业");
			ni.putExtra("type", EnumStatus.moment_info_category_ten.getIntValue());
			startActivity(ni);
			finish();
			break;
		}
		case R.id.close:
			this.finish();
			// The close transition is applied right after finish() so the exit uses the close
			// animations instead of the default.
			this.overridePendingTransition(R.anim.activity_close_in, R.anim.activity_close_out);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_type_list);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the runtime for a garbage collection after teardown; the runtime may ignore the
		// request.
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same close animation as the close button; the key is still passed
		// to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.activity_close_in, R.anim.activity_close_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 判断是否异常销毁
		if (TextUtils.isEmpty(photoPath)) {
			photoPath = savedInstanceState.getString(MediaStore.EXTRA_OUTPUT);
		}
		Log.d("ReleaseType", "onRestoreInstanceState" + photoPath);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 保存当前照片路径
		outState.putString(MediaStore.EXTRA_OUTPUT, photoPath);
		Log.d("ReleaseType", "onSaveInstanceState" + photoPath);
		super.onSaveInstanceState(outState);
	}
}
