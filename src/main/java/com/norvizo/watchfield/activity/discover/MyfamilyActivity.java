/*
 * Lists the user's household members, including pets, and lets the user change a member's relation
 * or open a pet for editing. loadFamily requests the household (what 5605). On success the handler
 * splits the residents into confirmed ones (positive relation), which are shown, and unconfirmed
 * ones, which are kept for a confirmation screen; it then appends pets (what 4) to the same list
 * as rows with relation 99. Tapping a row opens the confirmation screen (position -1), fetches a
 * pet by id (what 5) and opens its editor, or shows a relation picker whose choice is saved (what
 * 5705) and followed by a reload. Every failure uses -5001 and goes through the overridden
 * showErrorToast.
 */
package com.norvizo.watchfield.activity.discover;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.relation.PetInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.utils.dic.DicUtils;
import com.norvizo.utils.dic.DicVO;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.ResidentListAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.DicSelectDialog;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MyfamilyActivity extends BaseActivity implements View.OnClickListener {

	/** 标题 */
	private TextView titleView;
	/** 显示数据 */
	private XListView listView;
	/** adapter */
	private ResidentListAdapter familyAdapter;
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * residents is the list given to familyAdapter. It is cleared and refilled on each household
	 * reply, and pet rows are appended to it afterwards.
	 */
	private List<ResidentBaseInfoVo> residents = new ArrayList<ResidentBaseInfoVo>();
	private List<ResidentBaseInfoVo> unconfirmedResidents = new ArrayList<ResidentBaseInfoVo>();
	private List<ResidentBaseInfoVo> commonFriends = new ArrayList<ResidentBaseInfoVo>();
	/** 全部住户信息 */
	private List<ResidentBaseInfoVo> allResidents = new ArrayList<ResidentBaseInfoVo>();
	/** 提示视图 */
	private View emptyView;
	/** 消息处理 */
	private Handler handler;

	/**
	 * 刷新列表
	 */
	private void refreshAdapter() {
		// The adapter is given the same residents list every time; the notify call redraws the
		// rows after its contents change.
		familyAdapter.setResidents(residents);
		familyAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取消息处理器
	 */
	public Handler getHandler() {
		// Created lazily so every request replies to one shared handler.
		if (handler == null) {
			handler = new FamilyHandler(this);
		}
		return handler;
	}

	/**
	 * Holds the activity through a WeakReference; replies that arrive after the activity is
	 * collected or finishing are ignored.
	 */
	static class FamilyHandler extends Handler {
		private WeakReference<MyfamilyActivity> activityRef;

		public FamilyHandler(MyfamilyActivity activity) {
			activityRef = new WeakReference<MyfamilyActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyfamilyActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// Any open dialog is closed first; the 5605 branch then opens a new one for the pet
			// request.
			activity.dismissProgress();
			String code = msg.getData().get("code").toString();
			String message = msg.getData().get("message").toString();
			switch (msg.what) {
			// All requests here share the failure code -5001, so every failure goes to the
			// overridden showErrorToast.
			case -5001:
				activity.showErrorToast(activity, code, message, true);
				break;
			case 5605:
				if (code.equals("200")) {
					// The lists are emptied before the pet reply arrives, because that reply
					// appends to residents; without this, each reload would duplicate entries.
					activity.allResidents.clear();
					activity.residents.clear();
					activity.unconfirmedResidents.clear();
					// This dialog covers the pet request and is closed when that request's reply
					// (4 or -5001) is handled.
					activity.progressDialog = LoadingDialog.show(activity, activity.getString(R.string.loading), true,
							null);
					// The pet reply is posted to this same handler, so it cannot be handled until
					// this message finishes. The residents below are therefore always filled
					// before the pets are appended.
					LookdoorApi.getPetInfos(4, -5001,
							this);
					if (msg.obj != null) {
						// allResidents is replaced by the delivered list. If msg.obj is null, all
						// three lists stay empty and the list and empty-view visibility are left
						// unchanged.
						activity.allResidents = (List<ResidentBaseInfoVo>) msg.obj;
						for (ResidentBaseInfoVo resident : activity.allResidents) {
							// Only residents with a positive relation are listed; those with a
							// null or non-positive relation go to unconfirmedResidents for the confirmation
							// screen.
							if (resident.getRelation() != null && resident.getRelation() > 0) {
								activity.residents.add(resident);
							} else {
								activity.unconfirmedResidents.add(resident);
							}
						}
						activity.listView.setVisibility(View.VISIBLE);
						activity.emptyView.setVisibility(View.GONE);
						activity.refreshAdapter();
					}
				} else {
					activity.showErrorToast(activity, code, message, true);
				}
				break;
			case 5705:
				if (code.equals("200")) {
					// After a relation is saved, the household is reloaded without a new loading
					// dialog.
					activity.loadFamily(false);
				} else {
					activity.showErrorToast(activity, code, message, true);
				}
				break;
			case 4:
				if (code.equals("200")) {
					if (msg.obj != null) {
						List<PetInfoVo> petInfos = (List<PetInfoVo>) msg.obj;
						LogUtils.logDebug("handleMsg=selectPet", App.getGson().toJson(msg.obj));
						for (PetInfoVo petInfoVo : petInfos) {
							ResidentBaseInfoVo residentBaseInfoVo = new ResidentBaseInfoVo();
							residentBaseInfoVo.setResidentname(petInfoVo.getPetName());
							residentBaseInfoVo.setResidentid(petInfoVo.getPetId());
							// Pets become resident rows with relation 99. The click listener uses
							// 99 to tell pets from people, and because 99 is positive it is never
							// mistaken for an unconfirmed relation.
							residentBaseInfoVo.setRelation(99);
							residentBaseInfoVo.setHeaderImagUrl(petInfoVo.getPhoto());
							activity.residents.add(residentBaseInfoVo);
						}
						// 刷新列表数据
						activity.refreshAdapter();
					}
				} else {
					activity.showErrorToast(activity, code, message, true);
				}
				break;
			case 5:
				if (code.equals("200")) {
					if (msg.obj != null) {
						PetInfoVo petInfo = (PetInfoVo) msg.obj;
						LogUtils.logDebug("handleMsg=selectPetByID", App.getGson().toJson(msg.obj));
						Intent intent = new Intent(activity, AddMyPetActivity.class);
						intent.putExtra("pet", petInfo);
						// Request code 10 makes onActivityResult reload the list when the editor
						// returns RESULT_OK.
						activity.startActivityForResult(intent, 10);
					} else {
						ToastUtils.showShort(activity, "未查询到宠物信息");
					}
				} else {
					activity.showErrorToast(activity, code, message, true);
				}
				break;
			default:
				ToastUtils.showShort(activity, activity.getString(R.string.str_app_net_error));
				break;
			}
		}
	}

	/**
	 * 页面返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the pet editor and the confirmation screen are started with code 10, so either one
		// returning OK reloads the household without a dialog.
		if (resultCode == RESULT_OK && requestCode == 10) {// 刷新列表
			loadFamily(false);
		}
	};

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back: // 返回
			this.finish();
			break;
		case R.id.btn_retry: // 重试
		// Both retry and add-family only reload the household with a loading dialog.
		case R.id.btn_addFamily: // 添加家人
			loadFamily(true);
			break;
		}
	}

	/**
	 * 初始化视图,显示数据
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_family);
		initViews();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化事件监听
	 */
	@Override
	protected void initListeners() {
		super.initListeners();
		titleView = (TextView) findViewCompat(R.id.tv_title);
		titleView.setText("我的家人");
		findViewCompat(R.id.ib_back).setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		listView = (XListView) findViewCompat(R.id.lv_family);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		findViewById(R.id.btn_retry).setOnClickListener(this);
		familyAdapter = new ResidentListAdapter(this, residents);
		list.clear();
		list.add("");
		list.add("");
		familyAdapter.addAll(list);
		listView.setAdapter(familyAdapter);
		emptyView = findViewById(R.id.empty_layout);
		loadFamily(true);
		familyAdapter.setOnResidentClickListener(new ResidentListAdapter.OnResidentClickListener() {

			@Override
			public void onResidentClick(View v, int pos, ResidentBaseInfoVo resident) {
				Log.i("cannan", "onclicklllllllllllllll  " + pos);

				// Position -1 opens the confirmation screen, with unconfirmedResidents handed over
				// through the app helper instead of the intent.
				if (pos == -1) {
					App.getInstance().getHelper().setResidentList((List) unconfirmedResidents);
					startActivityForResult(new Intent(MyfamilyActivity.this, MyfamilyShipSureActivity.class), 10);
				} else {
					// Relation 99 marks rows built from pet data, so the pet is fetched by id and
					// its reply (what 5) opens the pet editor.
					if (resident.getRelation() == 99) {
						progressDialog = LoadingDialog.show(MyfamilyActivity.this,
								MyfamilyActivity.this.getString(R.string.loading_userInfo), false, null);
						LookdoorApi.getPetInfoById(5,
								-5001, resident.getResidentid() + "", getHandler());
					} else {
						// addfamily
						showRelationPicker(resident.getResidentname(),
								resident.getResidentid() == null ? 0 : resident.getResidentid(), resident
										.getRelationId() == null ? 0 : resident.getRelationId().intValue(), resident
										.getRelation() == null ? -1 : resident.getRelation().intValue());
					}
				}
			}
		});

	}

	/**
	 * 调用获取住户信息列表api
	 */
	private void loadFamily(boolean isShow) {
		// isShow is false for reloads after a save or a returned screen, where no new dialog is
		// opened.
		if (isShow) {
			progressDialog = LoadingDialog.show(this, getString(R.string.loading), true, null);
		}
		LookdoorApi.getFamilyInfos(5605, -5001, getHandler());
	}

	/**
	 * Overrides the base handling: it closes the dialog and, when the message starts with the
	 * network error prefix, replaces the list with the empty view and its retry button instead of
	 * showing a toast. A blank message gives the generic error toast.
	 */
	@Override
	public void showErrorToast(BaseActivity activity, String code, String message, boolean finish) {
		dismissProgress();
		LogUtils.logDebug("CCCCCCCCCCC", code + "   msg" + message);
		if (!FormatUtil.isBlank(message)) {
			if (message.startsWith("网络不给力")) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				ToastUtils.showShort(activity, message);
			}
		} else {
			ToastUtils.showShort(activity, activity.getString(R.string.str_app_net_error));
		}
	}

	/**
	 * Loads the relation dictionary and shows it with hasSelected preselected. A pick saves the
	 * chosen code for the given user and relation id, and the 5705 reply then reloads the
	 * household. If the dictionary fails to load, its error text is toasted and nothing is saved.
	 */
	private void showRelationPicker(String userName, final int userId, final int relationId, final int hasSelected) {
		final DicSelectDialog dicSelectDialog = new DicSelectDialog(this, userName);
		DicUtils.getInstance().getDicList("EnumRelationOfHouseHolder", new DicUtils.IDicCallback() {
			@Override
			public void onSuccessList(List<DicVO> dicList) {
				dicSelectDialog.showWithSelected(dicList, new DicSelectDialog.DicSelectListener() {
					@Override
					public void onDicSelected(final DicVO dicVO) {
						progressDialog = LoadingDialog.show(MyfamilyActivity.this,
								MyfamilyActivity.this.getString(R.string.str_app_update), false, null);
						// userId, relationId and the chosen dictionary code are all sent as
						// strings.
						LookdoorApi.saveOrUpdateRelation(5705,
								-5001, userId + "", relationId + "", dicVO
										.getCode() + "", getHandler());
					}
				}, hasSelected);

			}

			@Override
			public void onError(String errorMsg) {
				ToastUtils.showShort(MyfamilyActivity.this, errorMsg);
			}
		});
	}

}
