/*
 * First step of completing a student's record: the user takes a photo and enters the address and
 * emergency-contact details. Tapping the photo starts the camera, which writes to workupload.jpg
 * in the app image directory; onActivityResult with request 1 decodes that file, scales it and
 * shows it. The next button checks the photo and each field in order, stores them on the helper's
 * shared resident info and opens StudentPrivateInfoActivity with request 99. When that screen
 * returns RESULT_OK, this one also returns RESULT_OK and finishes.
 */
package com.norvizo.watchfield.activity.student;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.BitmapUtil;
import com.norvizo.watchfield.util.StorageDirs;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.TextInputFilter;

import java.io.File;

public class PerfectStudentsInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backButton;
	private TextView titleText;
	private Button submitButton;

	private ImageView photoView;

	private EditText addressEdit;
	private EditText emergencyNameEdit;
	private EditText relationEdit;
	private EditText phoneEdit;

	/**
	 * Scaled capture, set in onActivityResult and recycled in onDestroy; the next step stores it
	 * as bytes.
	 */
	private Bitmap photo;

	private void bindViews() {
		backButton = (ImageView) findViewCompat(R.id.imageview_back);
		backButton.setOnClickListener(this);

		titleText = (TextView) findViewCompat(R.id.title);
		titleText.setText("完善学生信息");

		submitButton = (Button) findViewCompat(R.id.next_btn);
		submitButton.setOnClickListener(this);

		photoView = (ImageView) findViewCompat(R.id.photo);
		photoView.setOnClickListener(this);

		addressEdit = (EditText) findViewCompat(R.id.address);
		addressEdit.setFilters(TextInputFilter.getInstance().getFilters());

		emergencyNameEdit = (EditText) findViewCompat(R.id.name);
		emergencyNameEdit.setFilters(TextInputFilter.getInstance().getFilters());

		relationEdit = (EditText) findViewCompat(R.id.relation);
		relationEdit.setFilters(TextInputFilter.getInstance().getFilters());

		phoneEdit = (EditText) findViewCompat(R.id.phone);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_info);
		bindViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are ignored, so a cancelled camera or a cancelled later step keeps the
		// current state.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Reads the same path that the camera intent was given as its output.
				Bitmap image = BitmapFactory.decodeFile(StorageDirs.getInstance().getImageDir(PerfectStudentsInfoActivity.this) + "workupload.jpg");
				if (image != null) {
					// Scaled through BitmapUtil with 295 and 413 as the target sizes; the
					// full-size decode is recycled once the scaled copy exists.
					photo = BitmapUtil.scaleBitmap(image, 295.0, 413.0);
					image.recycle();
					photoView.setImageBitmap(photo);
				}

				break;
			// The later step finished, so this screen passes RESULT_OK back to its caller and
			// closes.
			case 99:
				setResult(RESULT_OK);
				finish();
				break;
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_back:
			PerfectStudentsInfoActivity.this.finish();
			break;
		case R.id.photo:
			Intent uploadPhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image to this file instead of returning
			// a thumbnail.
			uploadPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(StorageDirs.getInstance().getImageDir(PerfectStudentsInfoActivity.this) + "workupload.jpg")));
			startActivityForResult(uploadPhotoIntent, 1);
			break;
		case R.id.next_btn:
			// Checks run photo first, then address, name, relation and phone; the first failure
			// shows its prompt and nothing is stored. Only the length is checked, so text made
			// only of spaces passes.
			if (photo != null) {
				if (addressEdit.getText() != null && addressEdit.getText().toString().length() > 0) {
					if (emergencyNameEdit.getText() != null && emergencyNameEdit.getText().toString().length() > 0) {
						if (relationEdit.getText() != null && relationEdit.getText().toString().length() > 0) {
							if (phoneEdit.getText() != null && phoneEdit.getText().toString().length() > 0) {
								// Values go onto the resident info held by the app helper, with
								// the photo stored as bytes from BitmapUtil.toBytes.
								App.getInstance().getHelper().getResidentInfo().setBasePhoto(BitmapUtil.toBytes(photo));
								App.getInstance().getHelper().getResidentInfo().setFamilyAddress(addressEdit.getText().toString());
								App.getInstance().getHelper().getResidentInfo().setEmergencyPerson(emergencyNameEdit.getText().toString());
								App.getInstance().getHelper().getResidentInfo().setEmergencyRelationship(relationEdit.getText().toString());
								App.getInstance().getHelper().getResidentInfo().setEmergencyContact(phoneEdit.getText().toString());
								startActivityForResult(new Intent(PerfectStudentsInfoActivity.this, StudentPrivateInfoActivity.class), 99);
							} else {
								ToastUtils.showShort(this, "请输入联系人电话");
							}
						} else {
							ToastUtils.showShort(this, "请输入联系人关系");
						}
					} else {
						ToastUtils.showShort(this, "请输入紧急联系人姓名");
					}
				} else {
					ToastUtils.showShort(this, "请输入家庭详细地址");
				}
			} else {
				ToastUtils.showShort(this, "请先点击上传照片拍照");
			}

			break;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Frees the kept photo's pixels once the screen is destroyed and clears the reference.
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
	}
}
