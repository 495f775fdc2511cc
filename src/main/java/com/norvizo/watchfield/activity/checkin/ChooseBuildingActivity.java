/*
 * Presents the building list kept by the App helper so the user can pick one and return it to the
 * caller. onCreate reads any earlier choice and the list. initViews then sets up a list view with
 * pull refresh and pull load turned off and fills it through a BuildingAdapter. Tapping a data row
 * returns that BuildingInfoVo under "bean" with RESULT_OK; the back button finishes without a
 * result.
 */
package com.norvizo.watchfield.activity.checkin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.model.BuildingInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.select.BuildingAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.view.XListView;

import java.util.List;

public class ChooseBuildingActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private BuildingAdapter adapter;
    private XListView listView;

    private BuildingInfoVo selectedBuilding;
    private List<BuildingInfoVo> buildings;

    private void returnSelection(BuildingInfoVo selectedBuilding) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", selectedBuilding);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void setupList() {
        // An empty list leaves the list view with no adapter and no item listener, so nothing can
        // be chosen and only back leaves the screen.
        if (!ListUtils.isEmpty(buildings)) {
            adapter = new BuildingAdapter(this);
            adapter.addAll(buildings);
            if (selectedBuilding != null) {
                // Passes the code of the building chosen earlier, from the selectInfo extra, on to
                // the adapter.
                adapter.setSelectedCode(selectedBuilding.getBuildingCode());
            }
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();

        listView = (XListView) findViewCompat(R.id.lv_appointment_list);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        setupList();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        TextView titleText = (TextView) findViewCompat(R.id.tv_title);
        titleText.setText("选择楼栋");
        findViewCompat(R.id.btn_back).setOnClickListener(this);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hjapp_checkin_building);

        selectedBuilding = (BuildingInfoVo) getIntent().getSerializableExtra("selectInfo");
        buildings = App.getInstance().getHelper().getBuildingList();
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView reports id -1 for header or footer rows that do not come from the data adapter;
        // those rows carry no building.
        if (id == -1) {
            return;
        }

        // parent.getAdapter() is used because position counts any header rows, and the list's own
        // wrapping adapter accounts for them.
        BuildingInfoVo info = (BuildingInfoVo) parent.getAdapter().getItem(position);
        returnSelection(info);
    }

}
