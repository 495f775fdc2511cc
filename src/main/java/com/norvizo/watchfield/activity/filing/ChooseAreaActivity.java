/*
 * Shows the list of blocks handed in by the caller and opens AddHouseDetailActivity for the tapped
 * block with request code 1003. When that screen returns RESULT_OK with a ResidentLiveVo, the same
 * object is returned as this activity's result and this screen finishes, so the caller gets the
 * resident record straight back. onCreate must read the "blockInfoVoList" extra before calling
 * initViews, because initViews copies blockInfos into the adapter only once.
 */
package com.norvizo.watchfield.activity.filing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.BlockAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class ChooseAreaActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private XListView listView;
    private BlockAdapter adapter;
    /**
     * onCreate replaces this empty list with the intent extra, which is null when the caller left
     * the extra out.
     */
    private List<BlockInfoVo> blockInfos = new ArrayList<>();

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();

        listView = (XListView) findViewCompat(R.id.lv_house);
        // Paging and pull-to-refresh are both off because the full list arrives in the intent and
        // is never fetched again.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(this);
        adapter = new BlockAdapter(this);
        if (!ListUtils.isEmpty(blockInfos)) {
            adapter.addAll(blockInfos);
        }
        listView.setAdapter(adapter);
    }


    @Override
    protected void initListeners() {
        super.initListeners();

        TextView titleTV = (TextView) findViewCompat(R.id.comm_head_title_tv);
        titleTV.setText("选择居住范围");
        findViewCompat(R.id.comm_head_left_ib).setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled detail screen keeps this one open so the user can choose another block.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 1003 matches the request code used in onItemClick, so only results from the detail
            // screen are forwarded.
            case 1003:
                if (null != data) {
                    ResidentLiveVo vo = (ResidentLiveVo) data.getSerializableExtra("ResidentLiveVo");
                    finishWithResident(vo);
                }
        }

    }

    /**
     * Returns the resident under the same "ResidentLiveVo" key it was received with, so the caller
     * reads it the same way.
     */
    private void finishWithResident(ResidentLiveVo vo) {
        Intent intent = new Intent();
        intent.putExtra("ResidentLiveVo", vo);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.comm_head_left_ib) {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_area);
        blockInfos = (List<BlockInfoVo>) getIntent().getSerializableExtra("blockInfoVoList");
        initViews();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // HeaderViewListAdapter reports id -1 for header and footer rows, so taps on the list's
        // own header or footer are ignored.
        if (id == -1) {
            return;
        }

        // The item comes from parent.getAdapter() rather than the adapter field because the
        // position counts the header rows that the wrapping adapter adds.
        BlockInfoVo blockInfoVo = (BlockInfoVo) parent.getAdapter().getItem(position);
        LogUtils.logDebug("tag", App.getGson().toJson(blockInfoVo));
        Intent intent = new Intent(this, AddHouseDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BlockInfoVo", blockInfoVo);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1003);
    }
}
