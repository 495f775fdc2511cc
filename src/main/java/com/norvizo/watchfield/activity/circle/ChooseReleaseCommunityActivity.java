/*
 * Shows the communities passed in through the "community" intent extra as a list and returns the
 * one the user taps. onCreate sets the layout, then calls initViews. initViews wires the title and
 * back button through initListeners, fills a BlockGridAdapter from the extra and registers this
 * activity for list callbacks. A tap stores the item, sets it as an OK result under the same
 * "community" key and finishes. The back button finishes without setting a result.
 */
package com.norvizo.watchfield.activity.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.BlockGridAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.view.XListView;

import java.util.List;

public class ChooseReleaseCommunityActivity extends BaseActivity implements
		View.OnClickListener, XListView.XListViewListener, AdapterView.OnItemClickListener {
	private XListView listView;
	private List<BlockInfoVo> communities;
	private BlockInfoVo selectedCommunity;
	private BlockGridAdapter adapter;

	private void returnSelectedCommunity() {
		Intent intent = new Intent();
		intent.putExtra("community", selectedCommunity);
		setResult(Activity.RESULT_OK, intent);
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		listView = (XListView) findViewCompat(R.id.listView);
		// Both pull gestures are turned off, so the empty refresh and load-more callbacks below
		// only satisfy the listener interface and have no work to do.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		communities = (List<BlockInfoVo>) getIntent().getSerializableExtra(
				"community");
		adapter = new BlockGridAdapter(this);
		adapter.addAll(communities);
		listView.setAdapter(adapter);
	}

	@Override
	public void onNoProgressRefresh() {

	}

	@Override
	protected void initListeners() {
		super.initListeners();
		((TextView) findViewCompat(R.id.title))
				.setText(R.string.title_release_choose_block);
		findViewCompat(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_choose_release_community);
		initViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A row whose id is -1 has no community behind it, so the tap is ignored and the screen
		// stays open.
		if (id == -1) {
			return;
		}
		selectedCommunity = (BlockInfoVo) parent.getAdapter().getItem(position);
		LogUtils.logDebug("tag", App.getGson().toJson(selectedCommunity));
		// The result has to be set before finish so that the caller receives it when this activity
		// closes.
		returnSelectedCommunity();
		finish();
	}

}
