/*
 * Loads and edits the emergency contact for the block currently selected in the login context.
 * initViews binds four input fields, resolves blockCode from the helper's block list and selected
 * index, and requests the stored contact behind a cancelable loading dialog. ContactHandler
 * receives the replies: 5601 fills the form, 5705 confirms a save and -5001 reports a request
 * error. The title-bar save action requires all four fields to be non-blank, then builds an
 * EmergencyVo and sends it with the same blockCode.
 */
package com.norvizo.watchfield.activity.student;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.edu.EmergencyVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 紧急联系人信息（显示、修改）
 * 
 */
public class EmergencyContactInfoActivity extends BaseActivity implements View.OnClickListener {
	private Handler handler;
	private EditText addressEdit;
	private EditText nameEdit;
	private EditText relationEdit;
	private EditText phoneEdit;
	/**
	 * Stays empty when the block list is empty or the stored index is not below its size; the load
	 * and save calls then send the empty code.
	 */
	private String blockCode = "";

	/**
	 * The weak reference keeps pending replies from holding the activity; messages that arrive
	 * after it has gone or is finishing are ignored.
	 */
	static class ContactHandler extends Handler {
		private WeakReference<EmergencyContactInfoActivity> activityRef;

		public ContactHandler(EmergencyContactInfoActivity activity) {
			activityRef = new WeakReference<EmergencyContactInfoActivity>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			EmergencyContactInfoActivity activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				activity.dismissProgress();
				String code;
				String message;

				switch (msg.what) {
				case -5001:// 访问服务器的错误
					activity.showErrorToast(activity, msg.getData().get("code").toString(), msg.getData().get("message").toString(), true);
					break;
				case 5601:
					code = msg.getData().get("code").toString();
					message = msg.getData().get("message").toString();
					if (code.equals("200")) {
						// A 200 reply without an object means no stored contact; the fields stay
						// empty and a toast says so.
						if (msg.obj != null) {
							EmergencyVo data = (EmergencyVo) msg.obj;
							activity.fillForm(data);
						} else {
							ToastUtils.showShort(activity, "没有获取到紧急联系人信息");
						}
					} else {
						activity.showErrorToast(activity, code, message, true);
					}
					break;
				case 5705:
					code = msg.getData().get("code").toString();
					message = msg.getData().get("message").toString();
					// On success the screen stays open with the entered values.
					if (code.equals("200")) {
						ToastUtils.showShort(activity, "保存成功");
					} else {
						activity.showErrorToast(activity, code, message, true);
					}
					break;
				default:
					ToastUtils.showShort(activity, activity.getString(R.string.error_data));
					break;
				}
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norvizo.watchfield.activity.BaseActivity#initViews()
	 */
	protected void initViews() {
		super.initViews();
		initListeners();
		addressEdit = (EditText) findViewCompat(R.id.address);
		// Address, name and relation share the filter set from TextInputFilter; the phone field
		// gets no filters.
		addressEdit.setFilters(TextInputFilter.getInstance().getFilters());
		nameEdit = (EditText) findViewCompat(R.id.name);
		nameEdit.setFilters(TextInputFilter.getInstance().getFilters());
		relationEdit = (EditText) findViewCompat(R.id.relation);
		relationEdit.setFilters(TextInputFilter.getInstance().getFilters());
		phoneEdit = (EditText) findViewCompat(R.id.phone);

		// 登录上下文获取小区代号
		int index = App.getInstance().getHelper().getBlockIndex(EmergencyContactInfoActivity.this);
		List<BlockInfoVo> blockList = App.getInstance().getHelper().getBlockList();
		if (!ListUtils.isEmpty(blockList)) {
			// Only an index below the list size is used; otherwise blockCode keeps its empty
			// default.
			if (index < blockList.size()) {
				// 当前选中的小区
				blockCode = blockList.get(index).getBlockCode();
			}
		}

		// 请求服务器，获取信息
		progressDialog = LoadingDialog.show(EmergencyContactInfoActivity.this, getString(R.string.loading), true, null);
		// 5601 and -5001 are the message codes the handler switches on for the reply and for a
		// failure.
		LookdoorApi.getEmergency(5601, -5001, blockCode, getHandler());

	}

	protected void initListeners() {
		super.initListeners();
		findViewCompat(R.id.imageview_back).setOnClickListener(this);

		TextView title = (TextView) findViewCompat(R.id.title);
		title.setText("紧急联系人");
		// The title-bar text view is made visible and wired to onClick as the save action.
		TextView rightEdit = (TextView) findViewCompat(R.id.title_edit);
		rightEdit.setText("保存");
		rightEdit.setVisibility(View.VISIBLE);
		rightEdit.setOnClickListener(this);

	}

	public Handler getHandler() {
		if (handler == null) {
			handler = new ContactHandler(EmergencyContactInfoActivity.this);
		}
		return handler;
	}

	public void onClick(View view) {
		EmergencyVo emergency = null;
		switch (view.getId()) {
		case R.id.imageview_back:// 返回
			EmergencyContactInfoActivity.this.finish();
			break;
		case R.id.title_edit:
			// Fields are checked in screen order, and the first blank one stops the save with its
			// own prompt; FormatUtil.isBlank decides what counts as blank.
			if (FormatUtil.isBlank(addressEdit.getText().toString())) {
				ToastUtils.showShort(EmergencyContactInfoActivity.this, "请输入住房地址");
				return;
			}
			if (FormatUtil.isBlank(nameEdit.getText().toString())) {
				ToastUtils.showShort(EmergencyContactInfoActivity.this, "请输入姓名");
				return;
			}
			if (FormatUtil.isBlank(relationEdit.getText().toString())) {
				ToastUtils.showShort(EmergencyContactInfoActivity.this, "请输入关系");
				return;
			}
			if (FormatUtil.isBlank(phoneEdit.getText().toString())) {
				ToastUtils.showShort(EmergencyContactInfoActivity.this, "请输入联系电话");
				return;
			}

			// The save dialog is non-cancelable, while the load dialog in initViews is cancelable.
			progressDialog = LoadingDialog.show(EmergencyContactInfoActivity.this, getString(R.string.save_loading), false, null);
			emergency = new EmergencyVo();
			emergency.setBlockCode(blockCode);
			emergency.setFamilyAddress(addressEdit.getText().toString());
			emergency.setEmergencyPerson(nameEdit.getText().toString());
			emergency.setEmergencyRelationship(relationEdit.getText().toString());
			emergency.setEmergencyContact(phoneEdit.getText().toString());
			// 5705 routes the reply to the handler's save branch; -5001 shares the load's error
			// branch.
			LookdoorApi.saveEmergency(5705, -5001, emergency, getHandler());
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
		setContentView(R.layout.activity_student_emergencycontact);
		// 获取参数
		initViews();
	}

	/**
	 * 加载服务器返回数据，填充表单
	 * 
	 * @param data
	 */
	private void fillForm(EmergencyVo data) {
		// TextView shows a null value as empty text, so missing fields from the server leave the
		// input blank.
		addressEdit.setText(data.getFamilyAddress());
		nameEdit.setText(data.getEmergencyPerson());
		relationEdit.setText(data.getEmergencyRelationship());
		phoneEdit.setText(data.getEmergencyContact());
	}
}
