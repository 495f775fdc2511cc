/*
 * Guide screen shown before house number setup. It shows a fixed hint image and keeps the
 * SetPhoneOpenDoorLdVo only to forward it. Tapping the hint button opens HouseNumberSetActivity
 * with the object under the same "NumberOpenDoor" key, then closes this screen. initViews calls
 * initListeners for the title and back button, and back simply finishes.
 */
package com.norvizo.watchfield.activity.house;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.house.SetPhoneOpenDoorLdVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;

/**
 * 门牌设置引导页：房屋还没有门牌信息时先显示说明，点击后进入 HouseNumberSetActivity
 */
public class HouseNumberSetHintActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Passed on unchanged to HouseNumberSetActivity under the same key.
	 */
	private SetPhoneOpenDoorLdVo houseInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_number_set_hint);
		// Read once and never inspected here; whatever arrives, including null, is forwarded as
		// is.
		houseInfo = (SetPhoneOpenDoorLdVo) getIntent().getSerializableExtra("NumberOpenDoor");
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		ImageView hintImage = (ImageView) findViewCompat(R.id.house_number_hint_img);
		// The hint is a static drawable, so nothing on this page depends on the house data.
		hintImage.setImageResource(R.drawable.house_number_set_hint);
		findViewCompat(R.id.house_number_hint_btn).setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		TextView titleView = (TextView) findViewCompat(R.id.main_titletext);
		titleView.setText(R.string.title_activity_house_set);
		findViewCompat(R.id.left_header_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_header_button:
			finish();
			break;
		case R.id.house_number_hint_btn:
			// The hint page closes, so back from the settings page returns to the house page.
			Intent intent = new Intent(this, HouseNumberSetActivity.class);
			intent.putExtra("NumberOpenDoor", houseInfo);
			startActivity(intent);
			// Without finish, back from the settings page would land on this hint again.
			finish();
			break;
		default:
			break;
		}
	}
}
