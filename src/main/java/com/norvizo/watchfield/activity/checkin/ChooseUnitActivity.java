/*
 * Lets the user pick one unit from the list held by the app helper and returns it as "bean" with
 * RESULT_OK; the unit passed as "selectInfo" is marked by its unit code. Unlike the house screen,
 * an empty list leaves this screen open with no adapter, so the user can only go back.
 */
package com.norvizo.watchfield.activity.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.model.UnitInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.select.UnitAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.view.XListView;

import java.util.List;

public class ChooseUnitActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private UnitAdapter adapter;
    private XListView listView;
    private UnitInfoVo selectedUnit;
    private List<UnitInfoVo> unitList;

    private void returnSelectedUnit(UnitInfoVo unitInfoVo) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", unitInfoVo);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The adapter and item listener are attached only when there are units. With an empty or null
     * list, the list view stays empty and no row can be chosen.
     */
    private void initAdapter() {
        if (!ListUtils.isEmpty(unitList)) {
            adapter = new UnitAdapter(this);
            adapter.addAll(unitList);
            if (selectedUnit != null) {
                adapter.setSelectedCode(selectedUnit.getUnitCode());
            }
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        listView = (XListView) findViewCompat(R.id.list);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        initAdapter();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ((TextView) findViewCompat(R.id.tv_title)).setText("选择单元");
        findViewCompat(R.id.iv_back).setOnClickListener(this);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both extras are read before initViews, because initAdapter needs the list and the
        // current selection.
        selectedUnit = (UnitInfoVo) getIntent().getSerializableExtra("selectInfo");
        unitList = App.getInstance().getHelper().getUnitList();
        setContentView(R.layout.activity_list);
        initViews();
    }

    /**
     * Rows with id -1, such as header rows, are ignored. The position is looked up in the view's
     * adapter, which counts those rows.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        if (j != -1) {
            returnSelectedUnit((UnitInfoVo) adapterView.getAdapter().getItem(i));
        }
    }
}
