/*
 * Lists the filing records passed in under "backupInfos" and opens FilingDetailActivity for the
 * tapped record. Nothing is fetched here: pull-load and pull-refresh are disabled and the
 * XListView callbacks are empty, so the list holds only what the intent carried.
 */
package com.norvizo.watchfield.activity.filing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.filing.BackupInfo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.BackupInfoAdapter;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.view.XListView;

import java.util.List;

public class FilingListActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener, AdapterView.OnItemClickListener {

	private TextView titleView;
	private XListView listView;

	private BackupInfoAdapter adapter;

	/**
	 * onCreate reads this before initViews, which copies it into the adapter once. It is null when
	 * the extra is missing.
	 */
	private List<BackupInfo> backupInfos;

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();

		listView = (XListView) findViewCompat(R.id.xlv_backup_info);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);

		adapter = new BackupInfoAdapter(this);
		if(!ListUtils.isEmpty(backupInfos)){
			adapter.addAll(backupInfos);
		}
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		findViewCompat(R.id.comm_head_left_ib).setOnClickListener(this);
		titleView = (TextView) findViewCompat(R.id.comm_head_title_tv);
		titleView.setText("备案管理");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.comm_head_left_ib:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filing_list);
		backupInfos = (List<BackupInfo>)getIntent().getSerializableExtra("backupInfos");

		initViews();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header and footer rows report id -1 and are skipped.
		if(id == -1){
			return ;
		}
		// The item comes from the parent's adapter so that the position lines up with any wrapping
		// header rows.
		BackupInfo backupInfo = (BackupInfo) parent.getAdapter().getItem(position);

		Intent intent = new Intent(this,FilingDetailActivity.class);
		// The key "BackupInfo" matches the one FilingDetailActivity reads in its initViews.
		intent.putExtra("BackupInfo",backupInfo);
		this.startActivity(intent);

	}

	@Override
	public void onNoProgressRefresh() {

	}
}
