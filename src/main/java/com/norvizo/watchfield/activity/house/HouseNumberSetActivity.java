/*
 * Lets the user edit a house's bound phone, nickname and photo, then sends them to the server.
 * onCreate reads a SetPhoneOpenDoorLdVo from the "NumberOpenDoor" extra, chooses a temp photo file
 * and fills the views. Tapping the picture opens an action sheet. Camera (request 111) and gallery
 * (request 110) both lead to a 3:4 crop of that temp file (request 112), which is then scaled and
 * recompressed into picBitmap. Save builds a new vo and calls LookdoorApi.saveSetPhoneOpenDoor
 * with codes 3 and -3, and SetResultHandler gets the reply; picBitmap and picRemoved together
 * choose the upload flag.
 */
package com.norvizo.watchfield.activity.house;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.drarivik.client.vo.hjapp.house.SetPhoneOpenDoorLdVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.BitmapUtil;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.InternalStorageContentProvider;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.ActionSheet;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * 设置房屋信息页
 */
public class HouseNumberSetActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView; // 顶部标题
	private TextView saveButton; // 保存按钮

	private TextView houseNumView; // 房屋编号
	private EditText telephoneEdit; // 绑定电话
	private TextView houseNumLabelView; // 房屋编号2（描述用）
	private ImageView housePicView; // 房屋照片（选择后）
	private EditText nicknameEdit; // 输入框中房屋名称
	/**
	 * House data passed in by the caller; each save request copies only its house code and number
	 * from here.
	 */
	private SetPhoneOpenDoorLdVo houseInfo;

	/**
	 * Camera output, gallery copy and crop all write or read this one path, so onCreate must set
	 * it before any picker can start.
	 */
	private File tempPhotoFile;// 访问摄像头的临时文件
	/**
	 * Non-null only after a finished crop; save then uploads it as Base64 with flag "1".
	 */
	private Bitmap picBitmap; // 保存当前照片Bitmap
	/**
	 * Set by the remove option; when there is no new bitmap, save sends flag "1" with an empty
	 * Base64 string.
	 */
	private boolean picRemoved = false; // 标记是否要删除已有照片
	
	private Handler handler;

	/**
	 * 功能：选择图片
	 * */
	private void pickImage() {
		// The result comes back as request 110, where the picked content is copied into
		// tempPhotoFile.
		Intent pickPhoto = new Intent(Intent.ACTION_PICK);
		pickPhoto.setType("image/*");
		startActivityForResult(pickPhoto, 110);
	}

	/**
	 * Only a non-blank picture path is loaded and made visible; the nickname field gets the same
	 * resting style the focus listener applies on blur.
	 */
	private void showHouseInfo() {
		houseNumView.setText(houseInfo.getHouseNum()); // 房屋编号
		houseNumLabelView.setText(houseInfo.getHouseNum()); // 编号描述

		if (houseInfo.getTelephone() != null) { // 手机号码描述
			telephoneEdit.setText(houseInfo.getTelephone());
		}
		
		if (!FormatUtil.isBlank(houseInfo.getHousePicPath())) { // 房屋图片
			ListUtils.loadImage(true, R.drawable.icon_head_default_rounded, houseInfo.getHousePicPath(), housePicView);
			housePicView.setVisibility(View.VISIBLE);
		}

		if (houseInfo.getHouseNickname() != null) { // 描述
			nicknameEdit.setText(houseInfo.getHouseNickname());
			nicknameEdit.setTextColor(ContextCompat.getColor(this, R.color.white));
			nicknameEdit.setBackgroundResource(R.drawable.shape_textedit_noinput);
		}
	}

	/**
	 * 功能：自定义裁剪
	 */
	private void startCrop() {
		// CropImage takes a file path, so the source must already be in tempPhotoFile; the 3:4
		// aspect matches the 300x400 scaling done when request 112 returns.
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", tempPhotoFile.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 4);
		startActivityForResult(intent, 112);
	}

	/**
	 * 功能：拍照
	 */
	private void takePhoto() {
		Intent intent_photo = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// Uses the same mounted-storage test as onCreate to pick between the temp file URI and the
		// internal provider URI.
		try {
			Uri uri = Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()) ? Uri.fromFile(tempPhotoFile)
					: InternalStorageContentProvider.CONTENT_URI;
			intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent_photo.putExtra("return-data", true);
			// Request 111 returns with the photo already written, so it goes straight to cropping.
			startActivityForResult(intent_photo, 111);
		} catch (ActivityNotFoundException e) {
			Log.d("CHECKIDENTITY", "cannot take picture", e);
		}
	}

	/**
	 * Built lazily and reused, so every save reports to the same handler.
	 */
	public Handler getHandler() {
		if (handler == null) {
			handler = new SetResultHandler(this);
		}
		return handler;
	}

	static class SetResultHandler extends Handler {
		// Using a weak reference means you won't prevent garbage collection
		private WeakReference<HouseNumberSetActivity> activityRef;

		public SetResultHandler(HouseNumberSetActivity activity) {
			activityRef = new WeakReference<HouseNumberSetActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HouseNumberSetActivity activity = activityRef.get();
			// Replies that arrive after the screen is gone or finishing are dropped.
			if (activity != null && !activity.isFinishing()) {
				
				// The progress dialog is closed before the switch, so every reply ends the loading
				// state, whether it succeeded or not.
				activity.dismissProgress();
				switch (msg.what) {
				// -3 is the failure code passed to saveSetPhoneOpenDoor. 3 is the success code,
				// which still checks the server's own code string.
				case -3:
					String code = msg.getData().get("code").toString();
					String info = msg.getData().get("message").toString();
					activity.showErrorToast(activity, code, info, true);
					break;
				case 3:
					code = msg.getData().get("code").toString();
					info = msg.getData().get("message").toString();
					
					// Only "200" counts as saved. For example, what=3 with code "500" shows the
					// error toast and keeps the screen open.
					if (code.equals("200")) {
						ToastUtils.showShort(activity, activity.getString(R.string.save_success));
						activity.finish();
					} else {
						activity.showErrorToast(activity, code, info, true);
					}
					break;
				default:
					ToastUtils.showShort(activity, activity.getString(R.string.toast_error_1));
					break;
				}
			}
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {

		// A cancelled camera, gallery or crop leaves all state as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 111:
			startCrop();
			break;
		case 110:
			// The crop screen reads a file path, so the picked content is copied into
			// tempPhotoFile before cropping.
			try {
				// 将选中的图片复制到临时文件
				Uri uri = imageReturnedIntent.getData();
				InputStream inputStream = getContentResolver()
						.openInputStream(uri);
				FileOutputStream tempFile = new FileOutputStream(tempPhotoFile);
				copyStream(inputStream, tempFile);
				tempFile.close();
				if (inputStream != null) {
					inputStream.close();
				}
				startCrop();
			} catch (Exception e) {
				// If the copy fails, cropping is skipped and the error is only logged.
				Log.e("HOUSE", "Error while creating temp file", e);
			}
			break;
		case 112:
			String path = imageReturnedIntent
					.getStringExtra("image-path");
			// A crop result with no path is ignored, and any earlier picBitmap stays in place.
			if (path == null) {
				return;
			}
			// 这里是裁切照片用的
			picBitmap = BitmapFactory.decodeFile(tempPhotoFile.getPath());
			picBitmap = BitmapUtil.scaleBitmap(picBitmap, 300.0, 400.0); // 缩放后Bitmap
			// 按质量50%处理Bitmap
			ByteArrayOutputStream outputStream = BitmapUtil
					.compressBitmap(picBitmap, 50);
			picBitmap = BitmapFactory.decodeStream(
					new ByteArrayInputStream(outputStream.toByteArray()), null,
					null);
			// 显示小Bitmap在界面上
			housePicView.setImageBitmap(picBitmap);
			break;
		}
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}

	/**
	 * 复制流
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		// Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the
		// caller closes both.
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_header_button:
			finish();
			break;
		case R.id.header_right_textbtn:
			//点击设置
			SetPhoneOpenDoorLdVo setPhoneOpenDoorLdVo = new SetPhoneOpenDoorLdVo();
			setPhoneOpenDoorLdVo.setHouseCode(houseInfo.getHouseCode());
			setPhoneOpenDoorLdVo.setHouseNum(houseInfo.getHouseNum());
			setPhoneOpenDoorLdVo.setHouseNickname(nicknameEdit.getText().toString().trim());
			// An empty field sends "" for the phone. Otherwise the trimmed text must pass
			// FormatUtil.isTelephone, or save stops with a toast.
			if (telephoneEdit.getText().toString().length() > 0) {
				if (!FormatUtil.isTelephone(telephoneEdit.getText().toString().trim())) {
					ToastUtils.showShort(HouseNumberSetActivity.this, HouseNumberSetActivity.this.getString(R.string.toast_phone_error));
					return;
				}
				setPhoneOpenDoorLdVo.setTelephone(telephoneEdit.getText().toString());
			} else {
				setPhoneOpenDoorLdVo.setTelephone("");
			}
			// A new photo sends "1" plus Base64. A removal with no new photo sends "1" plus an
			// empty string. Otherwise "0" is sent with no picture data.
			if (picBitmap != null) {
				// 有照片
				setPhoneOpenDoorLdVo.setUploadPicFlag("1");
				setPhoneOpenDoorLdVo.setUploadHousePicBase64(BitmapUtil.toBase64(picBitmap));

			} else if (picRemoved) {
				setPhoneOpenDoorLdVo.setUploadPicFlag("1");
				setPhoneOpenDoorLdVo.setUploadHousePicBase64("");

			} else {
				setPhoneOpenDoorLdVo.setUploadPicFlag("0");
			}

			// The dialog stays open until SetResultHandler dismisses it when the reply arrives.
			progressDialog = LoadingDialog.show(HouseNumberSetActivity.this, getString(R.string.save_setting_data_loading), false, null);
			LookdoorApi.saveSetPhoneOpenDoor(
					3,
					-3,
					setPhoneOpenDoorLdVo, getHandler());
			break;
		case R.id.default_house_img:
			setTheme(R.style.ActionSheetStyleIOS7);
			// The third, remove option is offered only when there is a stored path or a new
			// bitmap; its index 2 is the remove branch in showOptionsSheet.
			if (houseInfo != null) {
				// 来自列表 可修改或清空的某一户信息
				if (houseInfo.getHousePicPath() == null && picBitmap == null) {
					// 无图片 只能重新选择
					showOptionsSheet(getString(R.string.take_photo_from_camera), getString(R.string.take_photo_from_sdcard));
				} else {
					showOptionsSheet(getString(R.string.take_photo_from_camera), getString(R.string.take_photo_from_sdcard), getString(R.string.change_photo_remove_photo));
				}
			} else {
				// 第一次设置 重新选择
				showOptionsSheet(getString(R.string.take_photo_from_camera),
						getString(R.string.take_photo_from_sdcard));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_number_set);
		// houseInfo comes only from this extra, and initViews reads it straight away.
		houseInfo = (SetPhoneOpenDoorLdVo) this.getIntent().getSerializableExtra("NumberOpenDoor");
		// Uses the same test as takePhoto, so the temp file location and the camera URI choice
		// agree.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			tempPhotoFile = new File(Environment.getExternalStorageDirectory(),
					"temp_photo.jpg");
		} else {
			tempPhotoFile = new File(this.getFilesDir(), "temp_photo.jpg");
		}
		initViews();
	}

	@Override
	protected void onDestroy() {
		// 释放Bitmap
		if (picBitmap != null) {
			picBitmap.recycle();
			picBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Sets up the header title and save button before the body views are looked up.
		initListeners();

		houseNumView = (TextView) findViewCompat(R.id.house_number); // 房屋编号
		telephoneEdit = (EditText) findViewCompat(R.id.house_number_phone); // 手机号码（可输入）
		houseNumLabelView = (TextView) findViewCompat(R.id.text_house_number); // 房屋编号描述
		housePicView = (ImageView) findViewCompat(R.id.default_house_img); // 照片
		housePicView.setOnClickListener(this);

		nicknameEdit = (EditText) findViewCompat(R.id.number_describe_input); // 输入框
		// Nickname input is limited by the shared TextInputFilter filters.
		nicknameEdit.setFilters(TextInputFilter.getInstance().getFilters());
		
		// Focus switches the field to the input style in mainColor; blur restores the resting
		// style that showHouseInfo also sets.
		nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					nicknameEdit.setTextColor(ContextCompat.getColor(HouseNumberSetActivity.this,
							R.color.mainColor));
					nicknameEdit.setBackgroundResource(R.drawable.shape_textedit_input);
				} else {
					nicknameEdit.setTextColor(ContextCompat.getColor(HouseNumberSetActivity.this,
							R.color.white));
					nicknameEdit.setBackgroundResource(R.drawable.shape_textedit_noinput);
				}
			}
		});
		houseNumView.setText(houseInfo.getHouseNum()); // 房屋编号
		houseNumLabelView.setText(houseInfo.getHouseNum());

		if (houseInfo != null) {
			// showHouseInfo runs only when at least one of nickname, phone or picture path is set.
			if (houseInfo.getHouseNickname() != null || houseInfo.getTelephone() != null || houseInfo.getHousePicPath() != null) {
				showHouseInfo();
			}
		}

	}
	@Override
	protected void initListeners() {
		super.initListeners();
		titleView = (TextView) findViewCompat(R.id.main_titletext);
		titleView.setText(R.string.title_activity_house_set);

		View leftButton = findViewCompat(R.id.left_header_button);
		leftButton.setOnClickListener(this);
		// The save button is made visible and, like the back button, handled in onClick.
		saveButton = (TextView) findViewCompat(R.id.header_right_textbtn);
		saveButton.setText(R.string.common_save);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);
	}
	/**
	 * 设置头像的Sheet
	 * 
	 * @param titles
	 *            Sheet框显示text
	 */
	private void showOptionsSheet(String... titles) {
		// A tapped option's index follows the order of titles: 0 is camera, 1 is gallery, 2 is
		// remove. Callers must pass the titles in that order.
		ActionSheet.ActionSheetBuilder builder = ActionSheet.createBuilder(this, getFragmentManager());
		builder.setCancelButtonTitle(R.string.cancel);
		builder.setOtherButtonTitles(titles);
		builder.setCancelableOnTouchOutside(true);
		builder.setListener(new ActionSheet.ActionSheetListener() {

			@Override
			public void onSheetItemClick(ActionSheet actionSheet, int index) {
				switch (index) {
				case 0: // 拍照
					takePhoto();
					break;
				case 1: // 从图片库选择
					pickImage();
					break;
				case 2: // 移除
					// Clears both the new bitmap and the stored path, so a later tap offers only
					// two options and save sends an empty picture.
					picRemoved = true;

					if (picBitmap != null) {
						picBitmap = null;
					}
					if (housePicView != null) {
						housePicView.setImageResource(-1);
					}
					if (houseInfo != null) {
						houseInfo.setHousePicPath(null);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

			}

		});
		builder.show();
	}

}
