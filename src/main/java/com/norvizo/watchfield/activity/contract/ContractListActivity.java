/*
 * Lists the contracts passed in by the intent, using an XListView with pull refresh and load-more
 * turned off. onCreate reads the list before initViews fills the adapter. Tapping a contract with
 * state 1 opens ContractDetailActivity. Any other state shows a "confirming" toast.
 */
package com.norvizo.watchfield.activity.contract;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentContractInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.resident2.ResidentContractAdapter;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.XListView;

import java.util.List;

/**
 * 合同列表，查看合同
 * 
 */
public class ContractListActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener, AdapterView.OnItemClickListener {
	
	private XListView listView;
	
	private ResidentContractAdapter adapter;
	
	private List<ResidentContractInfoVo> contracts;
	
	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		
		listView = (XListView) this.findViewCompat(R.id.activity_customlist_listview);
		// Paging is off, so the refresh and load-more callbacks below are left empty.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ResidentContractAdapter(this);
		
		// A null or empty extra leaves the adapter empty.
		if (!ListUtils.isEmpty(contracts)) {
			adapter.addAll(contracts);
		}
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		this.findViewCompat(R.id.left_title_view).setOnClickListener(this);
		((TextView) this.findViewCompat(R.id.title_text)).setText("合同查看");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_view:
			this.finish();
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watchfield_contract_list_layout);
		// Must be read before initViews, which copies it into the adapter.
		contracts = (List<ResidentContractInfoVo>) getIntent().getSerializableExtra("ContractInfoVoList");
		initViews();
		
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onNoProgressRefresh() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows reported with id -1 are ignored before the item is cast.
		if (id == -1)
			return;
		
		// The item comes from the parent's adapter, so the position uses the same numbering as the
		// click.
		ResidentContractInfoVo contractInfo = (ResidentContractInfoVo)parent.getAdapter().getItem(position);
		// Only confirmed contracts (state 1) open the detail page; a null or other state shows the
		// toast.
		if (contractInfo.getState()!=null && contractInfo.getState()==1) {//合同确认
			//进入详情界面
			Intent intent = new Intent(ContractListActivity.this,ContractDetailActivity.class);
			intent.putExtra("ResidentContractInfoVo", contractInfo);
			startActivity(intent);
		}else {
			ToastUtils.showShort(this, "合同确认中");
		}
	}

}
