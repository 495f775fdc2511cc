/*
 * Shows the members listed in the DormitoryInfoVo passed as intent extra "DormitoryInfoVo", as a
 * grid under a header about the logged-in user. onCreate reads the dormitory and its resident
 * list, then calls initViews, which needs the dormitory for the header address. populateList then
 * builds one map per resident and installs HouseAdapter. The adapter lets SimpleAdapter bind the
 * name text, sets each avatar from the matching resident, and hides the badge and subtitle. The
 * header count is the size of the resident list.
 */
package com.norvizo.watchfield.activity.student;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.drarivik.client.vo.hjapp.edu.DormitoryInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.view.CircularImage;
import com.norvizo.watchfield.view.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同寝室人员列表
 * 
 */
@SuppressLint("InflateParams")
public class MyHouseStudentActivity extends BaseActivity implements View.OnClickListener {
	private GridViewWithHeaderAndFooter gridView;
	private TextView titleText;
	private View headerView;
	private CircularImage avatar;
	private ImageView badge;
	private TextView addressText, nameText, countText;
	/**
	 * Rows for SimpleAdapter, one per resident in the same order, each holding its display text
	 * under "ItemText".
	 */
	private List<Map<String, ?>> items = new ArrayList<Map<String, ?>>();
	private DormitoryInfoVo dormitory;
	/**
	 * Replaced in onCreate by the dormitory's list; the adapter reads it by row position alongside
	 * items.
	 */
	private List<ResidentBaseInfoVo> residents = new ArrayList<ResidentBaseInfoVo>();

	/**
	 * 加载居民数据
	 */
	private void populateList() {

		// Cleared first so that a repeated call does not append duplicate rows.
		items.clear();

		if (residents.size() > 0) {
			for (int i = 0; i < residents.size(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				// Display text falls back from resident name to nickname to mobile number; if all
				// three are null the map stays empty but the row is still added, which keeps
				// positions aligned with residents.
				if (residents.get(i).getResidentname() != null) {
					item.put("ItemText", residents.get(i).getResidentname());
				} else if (residents.get(i).getNickname() != null) {
					item.put("ItemText", residents.get(i).getNickname());
				} else if (residents.get(i).getTelmobile() != null) {
					item.put("ItemText", residents.get(i).getTelmobile());
				}
				items.add(item);
			}
		}
		// The count comes from residents, so it includes rows with no text; for example three
		// residents show "3".
		countText.setText(residents.size() + "");
		// A new adapter is built on each call, bound to the same items list.
		SimpleAdapter imgAdapter = new HouseAdapter(this, items, R.layout.item_my_house, new String[] { "ItemText" }, new int[] { R.id.mainmenu_button });
		gridView.setAdapter(imgAdapter);
	}

	/**
	 * 初始化控件
	 */
	protected void initViews() {
		super.initViews();
		initListeners();
		gridView = (GridViewWithHeaderAndFooter) findViewCompat(R.id.list);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Inflated with a null parent, which is why the class suppresses InflateParams.
		headerView = LayoutInflater.from(this).inflate(R.layout.header_house_student, null);
		avatar = (CircularImage) headerView.findViewById(R.id.iv_icon);
		// The header avatar uses the user's image URL when it is non-blank and the default head
		// image otherwise.
		UserLoginEntity user = ListUtils.getLoginUser(this);
		if (!FormatUtil.isBlank(user.getHeaderImagUrl())) {
			ListUtils.loadImage(true, R.drawable.img_default_head, user.getHeaderImagUrl(), avatar);
		} else {
			avatar.setImageResource(R.drawable.img_default_head);
		}
		avatar.setOnClickListener(this);
		nameText = (TextView) headerView.findViewById(R.id.user_name);
		// This first choice is overwritten by the fallback chain below whenever the resident name,
		// nickname or login number is non-blank, so it remains only when all three are blank.
		if (user.getTypeId() == 1) {
			nameText.setText(user.getResidentName());
		} else {
			nameText.setText("手机：" + user.getLoginNum());
		}
		if (!FormatUtil.isBlank(user.getResidentName())) {
			nameText.setText(user.getResidentName());
		} else if (!FormatUtil.isBlank(user.getNickName())) {
			nameText.setText(user.getNickName());
		} else if (!FormatUtil.isBlank(user.getLoginNum())) {
			nameText.setText(user.getLoginNum());
		}
		badge = (ImageView) headerView.findViewById(R.id.identify);
		badge.setVisibility(View.GONE);
		addressText = (TextView) headerView.findViewById(R.id.house_address);
		// Requires dormitory to be set before initViews runs, which onCreate ensures.
		addressText.setText(dormitory.getHouseAddress());
		headerView.findViewById(R.id.cancel_auth).setOnClickListener(this);
		countText = (TextView) headerView.findViewById(R.id.count);
		// Added before populateList sets the adapter.
		gridView.addHeaderView(headerView);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norvizo.watchfield.activity.BaseActivity#initListeners()
	 */
	protected void initListeners() {
		super.initListeners();
		titleText = (TextView) findViewCompat(R.id.title);
		titleText.setText(R.string.familymember);
		findViewCompat(R.id.imageview_back).setOnClickListener(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageview_back:// 返回
			MyHouseStudentActivity.this.finish();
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
		setContentView(R.layout.activity_special_myhouse);
		// 获取上一页传递的参数
		dormitory = (DormitoryInfoVo) getIntent().getSerializableExtra("DormitoryInfoVo");
		// Must run before initViews and populateList, which read dormitory and residents.
		residents = dormitory.getList();

		initViews();
		populateList();

	}

	/**
	 * 适配器ViewHolder
	 */
	static class ViewHolder {
		ImageView avatarView;
		TextView subtitleView;
		ImageView badgeView;

	}

	/**
	 * 加载适配器
	 */
	@SuppressLint("ResourceAsColor")
	class HouseAdapter extends SimpleAdapter {

		public HouseAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
			// A row is inflated only when there is no view to recycle; the customised view is then
			// handed to SimpleAdapter.getView, which binds "ItemText" into the name view.
			View view = pConvertView;
			ViewHolder holder;
			if (pConvertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(App.getAppContext()).inflate(R.layout.item_my_house, null);
				LinearLayout itemRoot = (LinearLayout) view.findViewById(R.id.mainmenu_layout_button);
				holder.avatarView = (ImageView) view.findViewById(R.id.iconimageview);
				TextView nameText = (TextView) view.findViewById(R.id.mainmenu_button);
				holder.subtitleView = (TextView) view.findViewById(R.id.mainmenu_textview);
				holder.badgeView = (ImageView) view.findViewById(R.id.imageview_flag);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) pConvertView.getTag();
			}

			// The row position indexes residents directly, relying on items having been built in
			// the same order.
			if (!ListUtils.isEmpty(residents)) {
				String url = residents.get(pPosition).getHeaderImagUrl();
				if (!FormatUtil.isBlank(residents.get(pPosition).getHeaderImagUrl())) {
					ListUtils.loadImage(true, R.drawable.img_default_head, url, holder.avatarView);
				} else {
					holder.avatarView.setImageResource(R.drawable.img_default_head);
				}

				holder.badgeView.setVisibility(View.GONE);
				// INVISIBLE keeps the subtitle's space in the row layout, while the badge is GONE
				// and takes no space.
				holder.subtitleView.setVisibility(View.INVISIBLE);
			}
			return super.getView(pPosition, view, pParent);
		}
	}

}
