/*
 * Shows one renter's door-access authorization and lets the user revoke it. onCreate reads a
 * LiveInfoVo and an unbind type from the launching Intent, then initViews binds the views and
 * updateView chooses the icon, heading and visible views for type 2, 3 or 4. Tapping the auth
 * button sends an unbind request through LookdoorApi, with the lazily created UnbundHandler as the
 * callback. The handler dismisses the progress dialog and, on code "200", returns RESULT_OK and
 * closes the screen. context and liveInfo must both be set in onCreate before initViews runs,
 * because updateView reads them.
 */
package com.norvizo.watchfield.activity.houselease;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.record.LiveInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * 租客解绑
 */
public class TestHouseRenterUnbundActivity extends BaseActivity implements
		OnClickListener {
	private Context context;
	/**
	 * Kept when the Intent has no "unbundType" extra; any value other than 2, 3 or 4 makes
	 * updateView change nothing.
	 */
	private int unbundType = 2;//2.身份证开门 3.IC卡开门 4.人脸开门
	// 上一页面传递过来数据
	private LiveInfoVo liveInfo;

	private ImageView statusImage;
	private TextView titleText;

	private View accessCardLayout;
	private TextView accessCardNoText;
	private ImageView frontPicView;// 身份证人脸照片

	private ImageView placeholderImage;
	private Button authButton;

	/**
	 * 初始化界面元素
	 */
	@Override
	protected void initViews() {
		super.initViews();
		// initListeners sets the toolbar's own title view (R.id.title_text), which is a different
		// view from the titleText field bound just below.
		initListeners();

		statusImage = (ImageView) findViewCompat(R.id.image_status);
		titleText = (TextView) findViewCompat(R.id.text_title);

		accessCardLayout = findViewCompat(R.id.house_renter_info_card_layout);
		accessCardNoText = (TextView) findViewCompat(R.id.house_renter_info_card_no);
		frontPicView = (ImageView) findViewCompat(R.id.house_renter_info_pic);

		placeholderImage = (ImageView) findViewCompat(R.id.house_renter_info_placeholder);

		authButton = (Button) findViewCompat(R.id.house_renter_info_auth_btn);
		authButton.setOnClickListener(this);

		// updateView uses every view field and liveInfo without null checks, so it has to come
		// after all the lookups above.
		updateView();

	}

	/**
	 * 初始化界面事件
	 * 
	 * @return void
	 */
	@Override
	protected void initListeners() {
		super.initListeners();

		TextView titleText = (TextView) findViewCompat(R.id.title_text);
		titleText.setText("门禁授权解绑");

		View backBtn = findViewCompat(R.id.title_back_btn);
		backBtn.setOnClickListener(this);

	}

	/**
	 * 刷新界面显示
	 * 
	 * @return void
	 */
	private void updateView() {
		switch (unbundType) {
		case 2://身份证开门
			statusImage.setImageDrawable(ContextCompat.getDrawable(context,
					R.mipmap.icon_house_renter_auth_identity_auth));
			titleText.setText("身份证开门");

			accessCardLayout.setVisibility(View.GONE);
			frontPicView.setVisibility(View.VISIBLE);
			placeholderImage.setVisibility(View.GONE);

			// A blank URL skips loading, so the ImageView keeps whatever image the layout gives
			// it.
			String url = liveInfo.getFrontPicUrl();
			if (!FormatUtil.isBlank(url)) {
				ListUtils.loadImage(true,
						2131166197, url, frontPicView);
			}
			break;
		case 3://IC卡开门
			statusImage.setImageDrawable(ContextCompat.getDrawable(context,
					R.mipmap.icon_house_renter_auth_ic_card_bold_grey));
			titleText.setText("IC卡开门");

			accessCardLayout.setVisibility(View.VISIBLE);
			frontPicView.setVisibility(View.GONE);
			placeholderImage.setVisibility(View.GONE);

			// Concatenating with "" hands setText a String whatever type the getter returns.
			accessCardNoText.setText(liveInfo.getAccessCardNo() + "");
			break;
		case 4:// 人脸开门
			statusImage.setImageDrawable(ContextCompat.getDrawable(context,
					R.mipmap.icon_house_renter_auth_face_auth));
			titleText.setText("人脸开门");

			// Hiding the button for face access means the unbind request cannot be sent from this
			// screen for type 4.
			authButton.setVisibility(View.GONE);
			accessCardLayout.setVisibility(View.GONE);

			if (!FormatUtil.isBlank(liveInfo.getOpenImagePicUrl())) {
				ListUtils.loadImage(true,
						2131166177,
						liveInfo.getOpenImagePicUrl(), frontPicView);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 关闭页面，返回上一页面并刷新
	 * 
	 * @return void
	 */
	private void finishWithResult() {
		// RESULT_OK tells the calling screen that the authorization changed and its data should be
		// refreshed.
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * 处理点击事件
	 * 
	 * @return void
	 */
	@Override
	public void onClick(View view) {
		String authorityId;
		switch (view.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.house_renter_info_auth_btn:
			// Only type 2 revokes the identity-card authority; every other type, including 3,
			// sends the access-card authority id.
			if (unbundType == 2) {
				authorityId = liveInfo.getIdentityAuthorityId();
			} else {
				authorityId = liveInfo.getAccessCardAuthorityId();
			}

			requestUnbind(authorityId);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_renter_auth_info);
		// Set before initViews because updateView passes context to ContextCompat.getDrawable.
		context = this;

		Intent intent = getIntent();
		// updateView dereferences liveInfo, so the caller has to supply this extra.
		liveInfo = (LiveInfoVo) intent.getSerializableExtra("liveInfoVo");
		unbundType = intent.getIntExtra("unbundType", 2);

		initViews();
	}

	/**
	 * 获取消息处理器
	 */
	private Handler handler;

	/**
	 * Created on first use and then reused, so every request replies to the same handler instance.
	 */
	public Handler getHandler() {
		if (handler == null) {
			handler = new UnbundHandler(TestHouseRenterUnbundActivity.this);
		}
		return handler;
	}

	/**
	 * 请求解绑租客
	 * 
	 * @param authorityId
	 */
	private void requestUnbind(String authorityId) {
		// The handler calls dismissProgress on each message it processes for a live activity,
		// which closes this dialog whatever the outcome.
		progressDialog = LoadingDialog.show(TestHouseRenterUnbundActivity.this,
				getString(com.beizi.fusion.R.string.loading), false, null);
		// The two codes are the what values the handler's switch matches: 5705 for a reply whose
		// code must be checked, and -5001 for a failure report.
		LookdoorApi.unProvideCard(
				5705,
				-5001, authorityId,
				getHandler());
	}

	/**
	 * 解绑消息处理器
	 */
	static class UnbundHandler extends Handler {
		/**
		 * The weak reference lets the activity be collected while a request is pending; messages
		 * that arrive after that are dropped.
		 */
		private WeakReference<TestHouseRenterUnbundActivity> activityRef;

		public UnbundHandler(TestHouseRenterUnbundActivity activity) {
			activityRef = new WeakReference<TestHouseRenterUnbundActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			TestHouseRenterUnbundActivity activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				activity.dismissProgress();

				// Both keys are read before the switch, so every message, including one that falls
				// into the default branch, must carry "code" and "message".
				String code = msg.getData().get("code").toString();
				String message = msg.getData().get("message").toString();

				switch (msg.what) {
				case 5705:
					// Only the exact string "200" counts as success; any other code is shown
					// through showErrorToast.
					if (code.equals("200")) {
						activity.finishWithResult();
					} else {
						activity.showErrorToast(activity, code, message, true);
					}
					break;
				case -5001:
					activity.showErrorToast(activity, code, message, true);
					break;

				default:
					// An unexpected what value shows a generic failure toast.
					ToastUtils.showShort(activity,
							activity.getString(R.string.get_realname_failed));
					break;
				}
			}
		}
	}
}
