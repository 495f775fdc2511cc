/*
 * Collects building, unit and house numbers for a block received as "BlockInfoVo" and returns them
 * to the caller. On confirm, the fields are checked in order, and the first blank one shows its
 * hint toast and stops. When all three are filled, a ResidentLiveVo carrying the block's code and
 * name plus the three values is returned under "ResidentLiveVo" with RESULT_OK.
 */
package com.norvizo.watchfield.activity.filing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.TextInputFilter;

public class AddHouseDetailActivity extends BaseActivity implements View.OnClickListener {
    private EditText buildingInput;
    private EditText unitInput;
    private EditText houseInput;

    /**
     * Read from the intent in onCreate. It must be set before initViews, which reads its block
     * name.
     */
    private BlockInfoVo blockInfo;

    @Override
    protected void initViews() {
        super.initViews();
        // Called here so the back button and title are set before the input fields are looked up.
        initListeners();
        TextView blockNameText = (TextView) findViewCompat(R.id.text_block_name);
        buildingInput = (EditText) findViewCompat(R.id.input_building);
        unitInput = (EditText) findViewCompat(R.id.input_unit);
        houseInput = (EditText) findViewCompat(R.id.input_house);
        // Each input gets its filters from the shared TextInputFilter instance.
        buildingInput.setFilters(TextInputFilter.getInstance().getFilters());
        unitInput.setFilters(TextInputFilter.getInstance().getFilters());
        houseInput.setFilters(TextInputFilter.getInstance().getFilters());

        blockNameText.setText(blockInfo.getBlockName());

    }

    @Override
    protected void initListeners() {
        super.initListeners();

        findViewCompat(R.id.left_back).setOnClickListener(this);
        TextView title = (TextView) findViewCompat(R.id.title);
        title.setText("填写详细信息");

    }


    /**
     * Validates building, then unit, then house. For example, with building filled but unit blank,
     * only the unit hint shows and nothing is returned.
     */
    public void houseDetailConfirm(View v) {
        String building = buildingInput.getText().toString();
        if (FormatUtil.isBlank(building)) {
            ToastUtils.showShort(this,getString(R.string.input_building_hint));
            return;
        }
        String unit = unitInput.getText().toString();
        if (FormatUtil.isBlank(unit)) {
            ToastUtils.showShort(this,getString(R.string.input_unit_hint));
            return;
        }
        String house = houseInput.getText().toString();
        if (FormatUtil.isBlank(house)) {
            ToastUtils.showShort(this,getString(R.string.input_house_hint));
            return;
        }

        // Block code and name come from the block passed in, and the other three values from the
        // inputs.
        ResidentLiveVo info = new ResidentLiveVo();
        info.setBlockCode(blockInfo.getBlockCode());
        info.setBlockname(blockInfo.getBlockName());
        info.setBuildingname(building);
        info.setUnitnum(unit);
        info.setHousenum(house);

        Intent intent = new Intent();
        intent.putExtra("ResidentLiveVo", info);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                // Back leaves without setting a result, so the caller gets the default result.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_detail);
        // Must run before initViews, which dereferences blockInfo.
        blockInfo = (BlockInfoVo) getIntent().getSerializableExtra("BlockInfoVo");
        initViews();
    }
}
