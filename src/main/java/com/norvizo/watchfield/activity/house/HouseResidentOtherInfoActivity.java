/*
 * Read-only view of another resident, with a button to dial them and a way on to a move-out
 * screen. onCreate reads the resident, the room and the owner id from intent extras; initViews
 * fills the same fields as the resident info screen. The leave button passes all three to
 * HouseResidentOutActivity under request 3. A RESULT_OK from that screen is passed back to this
 * one's caller, and then this screen closes.
 */
package com.norvizo.watchfield.activity.house;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.view.CircularImage;

/**
 * 住户详细信息 只能查看 点击电话进行拨打
 */
public class HouseResidentOtherInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView titleView; // 顶部标题

	private CircularImage headerImage; // 头像
	private ImageView certificateIcon; // 认证标示
	private TextView nameView; // 住户名称
	private TextView telView; // 住户电话
	private TextView createTimeView; // 入住时间
	private TextView ownerBadge; // 业主标签
	private ImageView callButton; // 打电话
	/**
	 * Never shown here; only passed to HouseResidentOutActivity as "HouseOwnerId".
	 */
	private String houseOwnerId; // 业主ID
	// 住户信息
	private ResidentBaseInfoVo residentInfo = new ResidentBaseInfoVo();
	// 住户房间信息
	private ResidentLiveVo residentLive;

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();

		headerImage = (CircularImage) findViewCompat(R.id.resident_icon_image); // 头像

		if (residentInfo != null
				&& !FormatUtil.isBlank(residentInfo.getHeaderImagUrl())) {
			ListUtils.loadImage(true, R.drawable.icon_head_default,
					residentInfo.getHeaderImagUrl(), headerImage);
		} else {
			Drawable headerDrawable = getResources().getDrawable(
					R.drawable.icon_head_default);
			headerImage.setImageDrawable(headerDrawable);
		}
		certificateIcon = (ImageView) findViewCompat(R.id.iv_certificate_icon); // 认证标示

		// The certified mark appears only for flag "1"; a null resident also gets the uncertified
		// mark.
		if (residentInfo != null && residentInfo.getCertificateCheckFlag().equals("1")) { // 已认证
			Drawable residentBg = getResources().getDrawable(
					R.drawable.resident_certificate_mark);
			certificateIcon.setImageDrawable(residentBg);
		} else {
			Drawable residentBg = getResources().getDrawable(
					R.drawable.noresident_certificate_mark);
			certificateIcon.setImageDrawable(residentBg);
		}
		nameView = (TextView) findViewCompat(R.id.residentname_textview); // 住户名称
		String residentName = residentInfo != null ? residentInfo.getResidentname() : null;
		nameView.setText(residentName);

		telView = (TextView) findViewCompat(R.id.resident_tel_number); // 住户电话
		// The phone field stays empty when there is no number; otherwise it shows the masked form.
		if (residentInfo != null && residentInfo.getTelmobile() != null) {
			telView.setText(FormatUtil.maskPhone(residentInfo.getTelmobile()));
		}
		callButton = (ImageView) findViewCompat(R.id.iv_call_resident); // 电话
		callButton.setOnClickListener(this);

		createTimeView = (TextView) findViewCompat(R.id.resident_create_time); // 入住时间
		if (residentInfo != null) {
			createTimeView.setText(FormatUtil.formatDate(
					residentInfo.getCreateTime(), "yyyy-MM-dd"));
		}
		ownerBadge = (TextView) findViewCompat(R.id.resident_owner_textview); // 业主标签
		// The owner badge shows only when isOwner is 1.
		if (residentInfo.getIsOwner().intValue() == 1) {
			ownerBadge.setVisibility(View.VISIBLE);
		} else {
			ownerBadge.setVisibility(View.GONE);
		}
		View leaveRoom = findViewCompat(R.id.resident_leave_room);
		leaveRoom.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		titleView = (TextView) findViewCompat(R.id.main_titletext);

		if (residentInfo != null) {
			// Prefers a non-blank nickname, otherwise the phone, each followed by a fixed suffix.
			// A null phone is joined as the text "null".
			if (!FormatUtil.isBlank(residentInfo.getNickname())) {
				titleView.setText(residentInfo.getNickname() + "\u7684\u4fe1\u606f");
			} else {
				titleView.setText(residentInfo.getTelmobile() + "\u7684\u4fe1\u606f");
			}
		}
		View leftButton = findViewCompat(R.id.left_header_button);
		leftButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 3 is the move-out screen. Its RESULT_OK is passed on to this screen's caller,
		// and the page then closes.
		if (requestCode == 3 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Built on every click, but only the leave branch uses it.
		Bundle args = new Bundle();
		switch (v.getId()) {
		case R.id.left_header_button:
			finish();
			break;
		case R.id.iv_call_resident: // 拨打电话
			// Skips dialing when there is no number. ACTION_DIAL opens the dialer with the number
			// filled in; it does not place the call.
			if (residentInfo != null && residentInfo.getTelmobile() == null) {
				return;
			}
			Uri uri = Uri.parse("tel:" + residentInfo.getTelmobile());
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		case R.id.resident_leave_room:
			// 退出房间
			Intent toResidentOutIntent = new Intent(this,
					HouseResidentOutActivity.class);
			// CLEAR_TOP reuses any HouseResidentOutActivity already in the task and finishes the
			// activities above it.
			toResidentOutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			args.putSerializable("ResidentBaseInfoVo", residentInfo);
			args.putSerializable("ResidentLiveVo", residentLive);
			args.putString("HouseOwnerId", houseOwnerId);
			toResidentOutIntent.putExtras(args);
			startActivityForResult(toResidentOutIntent, 3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resident_other_info);
		// 预得到住户信息
		residentInfo = (ResidentBaseInfoVo) this.getIntent()
				.getSerializableExtra("ResidentBaseInfoVo");
		residentLive = (ResidentLiveVo) this.getIntent()
				.getSerializableExtra("ResidentLiveVo");
		houseOwnerId = this.getIntent().getStringExtra("HouseOwnerId");
		initViews();
	}
}
