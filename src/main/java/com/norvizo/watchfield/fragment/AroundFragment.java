/*
 * Shows nearby point-of-interest categories as a pull-to-refresh list in which each row has an
 * icon, a title and a grid of subcategory titles that open a map search. Category data always
 * reaches the screen through the preference cache under the key AROUND. onCreateView first renders
 * whatever is cached, then requests fresh categories. A successful reply overwrites the cache and
 * runs the same cache loader again. The loader keeps two index-aligned lists: the parsed
 * categories, which supply row titles, and a padded copy whose subcategory lists back each row's
 * grid.
 */
package com.norvizo.watchfield.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.norvizo.drarivik.client.vo.hjapp.PhonePoiCtgVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.surround.AroundSerachContentActivity;
import com.norvizo.watchfield.activity.surround.MapLocationActivity;
import com.norvizo.watchfield.activity.surround.MyCellectionActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.NoScrollGridView;
import com.norvizo.watchfield.view.XListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class AroundFragment extends BaseFragment {
	public TextView headerText;
	private TextView collectionText;
	private XListView listView;
	private CategoryAdapter categoryAdapter;
	private List<PhonePoiCtgVo> groupedCategories;
	private List<PhonePoiCtgVo> categories;
	private AroundSerachContentActivity searchActivity;

	/**
	 * Only the padded list is created up front; categories stays null until a non-empty cache is
	 * parsed, and the adapter is only built after that assignment.
	 */
	public AroundFragment() {
		groupedCategories = new ArrayList<PhonePoiCtgVo>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_around, container, false);
		// Before KitKat the title view is hidden instead; from KitKat on, the base class makes the
		// status bar translucent and tinted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			headerText = findView(R.id.fragmentTitle);
			if (headerText != null) {
				headerText.setVisibility(View.GONE);
			}
		} else {
			super.setStatusBarTransparent();
		}

		// The hosting activity must be an AroundSerachContentActivity or this cast throws
		// ClassCastException; it is also the Context for the network check, toasts and
		// preferences.
		searchActivity = (AroundSerachContentActivity) getActivity();
		// 找到没有网络的view
		networkBanner = (LinearLayout) findView(R.id.networkBanner);

		TextView mTitle = (TextView) findView(R.id.txtTitle);
		mTitle.setText(R.string.around);

		// 点击返回按钮
		View mBackImageButton = findView(R.id.imgToolbarBackButton);
		mBackImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// 点击标题右边的按钮去往我的收藏
		collectionText = (TextView) findView(R.id.txtToolbarRightTextButton);
		collectionText.setVisibility(View.VISIBLE);
		collectionText.setText(R.string.my_collect);
		collectionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),
						MyCellectionActivity.class);
				startActivity(it);
			}
		});

		listView = (XListView) findView(R.id.listview);
		listView.setPullRefreshEnable(true);
		// Only pull-to-refresh is used, so onLoadMore and onNoProgressRefresh stay empty.
		listView.setPullLoadEnable(false);

		listView.setXListViewListener(new XListView.XListViewListener() {

			@Override
			public void onLoadMore() {
			}

			@Override
			public void onRefresh() {
				// A pull repeats the same category request as the first load; messageHandler ends
				// the refresh state when the reply arrives.
				LookdoorApi.getPoiCategories(1, -1, messageHandler);
			}

			@Override
			public void onNoProgressRefresh() {
			}

		});

		// Cleared so the cache loader attaches a new adapter to this freshly inflated list instead
		// of notifying one bound to a previous view.
		categoryAdapter = null;
		// Cached data fills the list before the network reply arrives; with an empty cache the
		// list stays empty until a successful reply.
		loadCachedCategories();
		LookdoorApi.getPoiCategories(1, -1, messageHandler);
		return rootView;
	}

	class CategoryAdapter extends BaseAdapter {

		class CategoryViewHolder {

			ImageView iconView;
			TextView titleView;
			NoScrollGridView gridView;
		}

		@Override
		public int getCount() {
			// Row count follows the parsed list; groupedCategories has the same length because the
			// loader fills both from the same data.
			return categories.size();
		}

		@Override
		public PhonePoiCtgVo getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final CategoryViewHolder holder;
			if (convertView == null) {
				holder = new CategoryViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_around_category, null);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.imgItemAroundIcon);
				holder.gridView = (NoScrollGridView) convertView
						.findViewById(R.id.gridItemCategory);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.txtItemAroundCategory);
				convertView.setTag(holder);
			} else {
				holder = (CategoryViewHolder) convertView.getTag();
			}

			String text = getItem(position).getCtgTitle();
			// A row whose title matches none of the ten fixed titles below keeps this default
			// icon.
			int resId = R.drawable.other;

			// 根据网络请求回来的字段设置每个item的iconimage
			if (text.equals("热门分类")) {
				resId = R.drawable.hot;
			} else if (text.equals("居家常备")) {
				resId = R.drawable.daily;
			} else if (text.equals("便民服务")) {
				resId = R.drawable.service;
			} else if (text.equals("购物")) {
				resId = R.drawable.shopping;
			} else if (text.equals("医疗")) {
				resId = R.drawable.medical;
			} else if (text.equals("美食小吃")) {
				resId = R.drawable.beauty;
			} else if (text.equals("运动健身")) {
				resId = R.drawable.sport;
			} else if (text.equals("娱乐休闲")) {
				resId = R.drawable.rest;
			} else if (text.equals("母婴")) {
				resId = R.drawable.parenting;
			} else if (text.equals("丽人")) {
				resId = R.drawable.beautiful;
			}

			Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
			holder.iconView.setImageDrawable(drawable);
			holder.titleView.setText(text);

			// A new grid adapter bound to this row's index is set on every bind, so a recycled row
			// view shows the subcategories of its new position.
			holder.gridView.setAdapter(new SubCategoryAdapter(position));
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position1, long id) {

					// Padding cells have an empty title and are ignored, so a tap opens the map
					// only for a real subcategory, and only when a network is available.
					if (!groupedCategories.get(position).getSubCtgs()
							.get(position1).getCtgTitle().equals("")) {
						if (NetworkUtil.isNetworkAvailable(searchActivity)) {
							Intent it = new Intent(getActivity(),
									MapLocationActivity.class);
							it.putExtra(
									"title",
									groupedCategories.get(position)
											.getSubCtgs().get(position1)
											.getCtgTitle());
							it.putExtra("isitem", false);
							startActivity(it);
						} else {
							ToastUtils.showShort(searchActivity,
									getString(R.string.please_open_network));
						}
					}
				}
			});

			return convertView;
		}

		class SubCategoryAdapter extends BaseAdapter {
			int categoryIndex = 0;

			public SubCategoryAdapter(int categoryIndex) {
				this.categoryIndex = categoryIndex;
			}

			@Override
			public int getCount() {
				// Reads the padded copy, so the count is always a multiple of four.
				return groupedCategories.get(categoryIndex).getSubCtgs().size();
			}

			@Override
			public PhonePoiCtgVo getItem(int position) {
				return groupedCategories.get(categoryIndex).getSubCtgs()
						.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final SubCategoryViewHolder holder;
				if (convertView == null) {
					holder = new SubCategoryViewHolder();
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_around_subcategory, null);
					holder.titleView = (TextView) convertView
							.findViewById(R.id.txtItemAroundSubCategory);
					convertView.setTag(holder);
				} else {
					holder = (SubCategoryViewHolder) convertView.getTag();
				}

				String text = getItem(position).getCtgTitle();
				holder.titleView.setText(text);

				return convertView;
			}

			class SubCategoryViewHolder {

				TextView titleView;
			}

		}
	}

	private void loadCachedCategories() {
		// 读取SharedPreferences缓存，获取分类信息缓存
		String cache = PreferenceUtil.getStringOrEmpty(searchActivity, "AROUND");
		// An empty cache leaves the lists and the adapter unchanged.
		if (cache != null && cache.length() > 0) {

			// 把之前缓存的Json字符串转为List<PhonePoiCtgVo>对象
			List<PhonePoiCtgVo> data = App.getGson()
					.fromJson(cache,
							new TypeToken<List<PhonePoiCtgVo>>() {
							}.getType());

			// A null or empty parse also changes nothing, so a list already on screen stays
			// visible.
			if (data != null && data.size() > 0) {
				categories = data;
				// 与categories一一对应，重新加载前先清空
				groupedCategories.clear();

				// 针对GridView对先进行填充处理
				for (int i = 0; i < data.size(); i++) {

					// 获取每个组里面内部的
					List<PhonePoiCtgVo> subCtgs = data.get(i).getSubCtgs();

					// Only subCtgs is set on this wrapper; row titles are read from categories
					// instead.
					PhonePoiCtgVo category = new PhonePoiCtgVo();

					// Subcategories are copied so the padding leaves the lists held through
					// categories unchanged.
					List<PhonePoiCtgVo> temp = new ArrayList<PhonePoiCtgVo>();
					for (int j = 0; j < subCtgs.size(); j++) {
						temp.add(subCtgs.get(j));
					}

					// 针对当前的组内部的长度进行处理
					int size = subCtgs.size();
					// Pads to the next multiple of four: with 6 subcategories, 6 % 4 is 2, so the
					// loop runs 4 - 2 = 2 times and adds two empty cells, giving 8. With 8 or 0
					// the remainder is 0, so the loop runs four times but the inner check adds
					// nothing.
					for (int m = 0; m < 4 - (size % 4); m++) {
						if ((size % 4) != 0) {
							// 如果长度不是4的倍数，则利用空数据去填充
							PhonePoiCtgVo empty = new PhonePoiCtgVo();
							empty.setCtgTitle("");
							temp.add(empty);
						}
					}

					category.setSubCtgs(temp);
					groupedCategories.add(category);
				}

				// 数据处理完成对整个listview进行填充布局
				if (categoryAdapter != null) {
					// Reuses the adapter already attached to this list; otherwise the first
					// successful load attaches a new one.
					categoryAdapter.notifyDataSetChanged();
				} else {
					categoryAdapter = new CategoryAdapter();
					listView.setAdapter(categoryAdapter);
				}
			}
		}
	}

	/**
	 * Receives the reply to LookdoorApi.getPoiCategories: the bundle keys code and message, plus
	 * the category list in msg.obj on success.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Both keys must be present in the bundle; a missing one makes toString throw
			// NullPointerException.
			String code = msg.getData().get("code").toString();
			String message = msg.getData().get("message").toString();

			if (code.equals("200")) {
				listView.stopRefresh(true);
				List<PhonePoiCtgVo> updated = (List<PhonePoiCtgVo>) msg.obj;

				// Save updated categories to cache
				String json = App.getGson().toJson(updated);
				// The old entry is replaced under the same key and then parsed again by the
				// loader, so the screen always shows exactly what is cached.
				PreferenceUtil.remove2(searchActivity, "AROUND");
				PreferenceUtil.putString(searchActivity, "AROUND", json);

				// Update UI
				loadCachedCategories();
			} else {
				// false reports a failed refresh to the list; a blank server message shows no
				// toast.
				listView.stopRefresh(false);
				if (!FormatUtil.isBlank(message)) {
					ToastUtils.showShort(searchActivity, message);
				}
			}

			// Returning true marks the message as handled.
			return true;
		}
	});

}
