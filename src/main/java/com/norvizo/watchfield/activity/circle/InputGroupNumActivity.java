/*
 * Edits one group setting, chosen by the "modifyType" extra: 1 for the number of people, 2 for the
 * number of days. The field starts from a draft kept in preferences as Base64 text, falling back
 * to the value passed in as "pernum" or "day". Leaving by the back key or the back button saves
 * the trimmed text as a new draft. Confirming checks the range, removes the draft and returns the
 * value to the caller.
 */
package com.norvizo.watchfield.activity.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.TextInputFilter;

public class InputGroupNumActivity extends BaseActivity implements View.OnClickListener {
	private EditText inputEdit;
	private ImageView clearButton;
	private ImageButton backButton;
	private TextView labelView;
	private TextView confirmButton;
	private TextView titleView;
	private String personNum;
	private String dayValue;
	/**
	 * Defaults to 1 and is replaced in onCreate before initViews reads it, so every label, key and
	 * range chosen later follows the intent extra.
	 */
	private int modifyType = 1;

	/**
	 * The confirmed value is held in personNum for both modes; only the result key changes,
	 * "pernum" for people and "day" for days. Clearing the draft here means the next visit starts
	 * from the caller's value.
	 */
	private void saveResult() {
		PreferenceUtil.remove2(this, modifyType == 1 ? "GROUP_PERSONNUM" : "GROUP_DAY");
		Intent intent = new Intent();
		intent.putExtra(modifyType == 1 ? "pernum" : "day", personNum);
		setResult(Activity.RESULT_OK, intent);
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		labelView = (TextView) findViewCompat(R.id.tv_value_label);
		labelView.setText(modifyType == 1 ? "拼团人数:" : "拼团时间:");
		inputEdit = (EditText) findViewCompat(R.id.edt_input_location_detail);
		inputEdit.setFilters(TextInputFilter.getInstance().getFilters());
		// A draft from an earlier exit takes priority; when the decoded draft is blank, the field
		// shows the value from the intent instead.
		String groupStr = PreferenceUtil.getString2(this, modifyType == 1 ? "GROUP_PERSONNUM" : "GROUP_DAY", "");
		String group = new String(Base64.decode(groupStr, Base64.DEFAULT));
		inputEdit.setText(FormatUtil.isBlank(group) ? (modifyType == 1 ? personNum : dayValue) : group);
		inputEdit.setHint(getString(modifyType == 1 ? R.string.input_group_num_hint : R.string.input_group_day_hint));
		clearButton = (ImageView) findViewCompat(R.id.iv_clear);
		clearButton.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		titleView = (TextView) findViewCompat(R.id.title);
		titleView.setText(getString(modifyType == 1 ? R.string.title_activity_input_delivery_group : R.string.title_activity_input_delivery_group_day));
		backButton = (ImageButton) findViewCompat(R.id.btn_back);
		confirmButton = (TextView) findViewCompat(R.id.tv_right);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setText(getString(R.string.done));
		confirmButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		String trimStr = inputEdit.getText().toString().trim();
		// Same draft save as the back button in onClick, so the text typed so far survives either
		// way of leaving.
		String base64Name = Base64.encodeToString(trimStr.getBytes(), Base64.DEFAULT);
		PreferenceUtil.putString(this, modifyType == 1 ? "GROUP_PERSONNUM" : "GROUP_DAY", base64Name);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		String text = inputEdit.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_back:
			String trimStr = inputEdit.getText().toString().trim();
			String base64Name = Base64.encodeToString(trimStr.getBytes(), Base64.DEFAULT);
			PreferenceUtil.putString(this, modifyType == 1 ? "GROUP_PERSONNUM" : "GROUP_DAY", base64Name);
			finish();
			break;
		case R.id.iv_clear:
			inputEdit.setText("");
			break;
		case R.id.tv_right:
			if (FormatUtil.isBlank(text)) {
				ToastUtils.showShort(InputGroupNumActivity.this, modifyType == 1 ? "请填写拼团人数" : "请填写拼团时间");
			} else {
				int num;
				try {
					// Text that is not a whole number becomes -1, which fails the range check for
					// either mode. For example, "abc" or "5.5" is rejected, while "12" passes as a
					// group size.
					num = Integer.valueOf(text);
				} catch (NumberFormatException e) {
					num = -1;
				}
				// People must be 5 to 50 and days 1 to 7, both inclusive. A rejected value shows a
				// toast and leaves the screen open.
				if (modifyType == 1 && (num < 5 || num > 50)) {
					ToastUtils.showShort(InputGroupNumActivity.this, "拼团人数最少5人最多50人");
				} else if (modifyType == 2 && (num < 1 || num > 7)) {
					ToastUtils.showShort(InputGroupNumActivity.this, "拼团时间最少1天最多7天");
				} else {
					personNum = text;
					saveResult();
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_input_delivery_group);
		modifyType = getIntent().getIntExtra("modifyType", 1);
		personNum = getIntent().getStringExtra("pernum");
		dayValue = getIntent().getStringExtra("day");
		initViews();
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
}
