/*
 * Shows the houses held by the app helper in a list and marks, by its house code, the house the
 * caller passed as "selectInfo". The tapped house goes back to the caller as "bean" with
 * RESULT_OK. An empty or missing list ends the screen with a toast before any view is set up.
 */
package com.norvizo.watchfield.activity.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.model.HouseInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.select.HouseAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.XListView;

import java.util.List;

public class ChooseHouseNumActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private HouseAdapter adapter;
    private List<HouseInfoVo> houseList;
    private XListView listView;
    private HouseInfoVo selectedHouse;

    /**
     * The result bundle carries the whole serializable house object under "bean", the key the
     * caller reads it back with.
     */
    private void returnSelectedHouse(HouseInfoVo houseInfoVo) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", houseInfoVo);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initAdapter() {
        adapter = new HouseAdapter(this);
        adapter.addAll(houseList);
        // Without a "selectInfo" extra, no row is marked as selected.
        if (selectedHouse != null) {
            adapter.setSelectedCode(selectedHouse.getHouseCode());
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        listView = (XListView) findViewCompat(R.id.list);
        // Both pull gestures are off because the list is read once in onCreate and never reloaded.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        initAdapter();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ((TextView) findViewCompat(R.id.tv_title)).setText(R.string.choose_housenum);
        findViewCompat(R.id.iv_back).setOnClickListener(this);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_list);
        selectedHouse = (HouseInfoVo) getIntent().getSerializableExtra("selectInfo");
        houseList = App.getInstance().getHelper().getHouseList();
        // The check runs before initViews, so an empty list finishes the screen without building
        // the list view. The return stops onCreate from going on after finish.
        if (ListUtils.isEmpty(houseList)) {
            ToastUtils.showShort(this, "当前单元下没有房屋");
            finish();
            return;
        }
        initViews();
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Rows with id -1, such as header rows, do not count as a choice. The position is looked
        // up in the view's adapter, which counts those rows.
        if (j != -1) {
            returnSelectedHouse((HouseInfoVo) adapterView.getAdapter().getItem(i));
        }
    }
}
