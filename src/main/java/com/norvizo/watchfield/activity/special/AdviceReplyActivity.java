/*
 * Shows the reply to one submitted feedback item, passed in the intent extra "bean", and lets the
 * user rate it. onCreate sets the layout and calls initViews. initViews sets the title and back
 * button, fills the stars, status, reply text and optional image from the feedback, and hooks up
 * the rating bar. A rating change goes through submitGrade to LookdoorApi with a lazily built
 * MessageHandler, whose reply arrives as message what 1 or -1 with "code" and "message" in its
 * data. On code "200" markRated locks the stars and closes the screen with RESULT_OK two seconds
 * later.
 */
package com.norvizo.watchfield.activity.special;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.drarivik.client.vo.hjapp.FeedBackInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * 反馈回复-查看
 * 
 */
public class AdviceReplyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created on first use by getHandler and shared by the grade request and by markRated's
	 * delayed close.
	 */
	private Handler handler;
	private RatingBar ratingBar;
	private TextView statusText;
	/**
	 * Feedback item from the intent; submitGrade writes the chosen grade into it before sending.
	 */
	private FeedBackInfoVo feedback;
	private String TAG = "AdviceReplyActivity";

	/**
	 * Static with a weak reference so a pending reply does not keep the activity alive; replies
	 * that arrive after the activity is gone or finishing are dropped.
	 */
	static class MessageHandler extends Handler {
		private WeakReference<AdviceReplyActivity> activityRef;

		public MessageHandler(AdviceReplyActivity activity) {
			activityRef = new WeakReference<AdviceReplyActivity>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AdviceReplyActivity activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				activity.dismissProgress();
				// Both keys are read before the switch, so every message posted to this handler
				// must carry "code" and "message" in its data.
				String code = msg.getData().get("code").toString();
				String messageStr = msg.getData().get("message").toString();
				switch (msg.what) {
				// Request-level failure, matching the -1 error code passed in submitGrade.
				case -1:
					activity.showErrorToast(activity, code, messageStr, false);
					break;
				case 1:
					// Only server code "200" counts as saved; any other code is shown as an error
					// and the stars stay editable.
					if (code.equals("200")) {
						ToastUtils.showShort(activity, "保存成功");
						// 禁用星星，提示已评分
						activity.markRated();
					} else {
						activity.showErrorToast(activity, code, messageStr, false);
					}
					break;

				default:
					ToastUtils.showShort(activity, activity.getString(R.string.error_data));
					break;
				}
			}
		}
	}

	/**
	 * Locks the stars and shows the rated text, then returns RESULT_OK 2 s later, without holding
	 * up the main thread.
	 */
	private void markRated() {
		ratingBar.setIsIndicator(true);
		statusText.setText("已评分");
		// Posted on the same handler, which runs a Runnable directly and does not pass it to
		// handleMessage; the 2000 ms delay leaves the toast and the new status visible before the
		// screen closes.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		}, 2000);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norvizo.watchfield.activity.BaseActivity#initListeners()
	 */
	protected void initListeners() {
		super.initListeners();
		TextView title = (TextView) findViewCompat(R.id.title);
		title.setText("收到的回复");
		findViewCompat(R.id.imageview_back).setOnClickListener(this);
	}

	/**
	 * Lazily creates the handler on the first call; the grade request and the delayed close both
	 * use this one instance.
	 */
	public Handler getHandler() {
		if (handler == null) {
			handler = new MessageHandler(AdviceReplyActivity.this);
		}
		return handler;
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageview_back:// 返回
			AdviceReplyActivity.this.finish();
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norvizo.watchfield.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_advice_reply);
		// 获取参数
		initViews();
	}

	/**
	 * Stores the grade on the feedback, shows a non-cancelable loading dialog, then sends; 1 and
	 * -1 are the message codes the handler switches on for the reply and for a failure.
	 */
	private void submitGrade(int rating) {
		feedback.setGrade(rating);
		progressDialog = LoadingDialog.show(AdviceReplyActivity.this, getString(R.string.loading), false, null);
		LookdoorApi.gradeFeedback(1, -1, feedback, getHandler());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norvizo.watchfield.activity.BaseActivity#initViews()
	 */
	protected void initViews() {

		super.initViews();

		initListeners();

		// Expected to be present, since every later step reads it without a null check.
		feedback = (FeedBackInfoVo) getIntent().getSerializableExtra("bean");

		ratingBar = (RatingBar) findViewCompat(R.id.ratingbar);

		// Status 3 means already graded: the stored grade is shown read-only and the status text
		// says rated, while any other status leaves the bar editable at zero.
		if (feedback.getStatus() == 3) {
			ratingBar.setIsIndicator(true);
			ratingBar.setRating(feedback.getGrade());
		} else {
			ratingBar.setIsIndicator(false);
			ratingBar.setRating(0);
		}

		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				LogUtils.logInfo(TAG, "rating  " + rating + "  fromUser " + fromUser);
				// Truncated toward zero, so a half-star value such as 3.5 is sent as 3.
				int newRating = (int) rating;
				submitGrade(newRating);
			}
		});

		statusText = (TextView) findViewCompat(R.id.status);
		statusText.setText(feedback.getStatus() == 3 ? "已评分" : getString(R.string.advice_wait_process));

		TextView replyContent = (TextView) findViewCompat(R.id.content);
		replyContent.setText(FormatUtil.isBlank(feedback.getReplyContent()) ? "" : feedback.getReplyContent());

		ImageView replyImage = (ImageView) findViewCompat(R.id.reply_image);
		// The image view is shown only when a path exists, with bg_tip_empty as the placeholder
		// during loading.
		if (!FormatUtil.isBlank(feedback.getReplyImagePath())) {
			ListUtils.loadImage(true, R.drawable.bg_tip_empty, feedback.getReplyImagePath(), replyImage);
			replyImage.setVisibility(View.VISIBLE);
		} else {
			replyImage.setVisibility(View.GONE);
		}

	}

}
