/*
 * Shows a list of tenant entries handed in by the launching intent, with a footer button for
 * adding more, and hands the edited list back as the activity result. The footer button opens
 * IdentityRecognizeActivity with request 1001 to append an entry, and a row tap opens it with
 * request 1002 to replace the entry recorded in selectedIndex. onActivityResult changes
 * tenementList and then rebuilds the adapter from it, so that list, not the adapter, holds the
 * data that is returned. Both the back press and the view with id 2131230932 store the list as the
 * result before the activity closes.
 */
package com.norvizo.watchfield.activity.contract;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.resident2.ResidentInfoAdapter;
import com.norvizo.watchfield.view.XListView;

import java.util.ArrayList;

/**
 * 添加多租户页面
 */
public class AddTenementActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * 租户列表
     */
    private ArrayList<ResidentBaseInfoVo> tenementList;
    /**
     * 租户列表适配器
     */
    private ResidentInfoAdapter adapter;
    /**
     * 租户列表
     */
    private XListView listView;
    /**
     * 脚视图（添加住户按钮）
     */
    private View footerView;
    /**
     * 选择的住户索引
     */
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131361829);
        // initViews runs after setContentView because it looks up views inside that content.
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        // The same list object read from the "TenementList" extra is later appended to, edited and
        // sent back to the caller.
        tenementList = (ArrayList<ResidentBaseInfoVo>) getIntent().getSerializableExtra("TenementList");
        listView = (XListView) findViewCompat(2131230812);
        // Pull refresh and load more are turned off, so the list only shows the entries passed in
        // or added on this page.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        //初始化脚视图
        footerView = LayoutInflater.from(this).inflate(2131362217, null);
        footerView.findViewById(2131232720).setOnClickListener(this);
        // The footer is added before setAdapter, which older ListView versions require for a
        // footer to appear.
        listView.addFooterView(footerView);
        adapter = new ResidentInfoAdapter(this, false);
        adapter.addAll(tenementList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewCompat(2131230932).setOnClickListener(this);
        ((TextView) findViewCompat(2131232838)).setText("添加多租户");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child activity leaves the list untouched.
        if (RESULT_OK != resultCode) {
            return;
        }
        //返回请求
        switch (requestCode) {
            case 1001:
                // Request 1001 comes from the footer button: the new entry is appended, then the
                // adapter is cleared and refilled from tenementList so the rows follow the list
                // order.
                ResidentBaseInfoVo residentInfo = (ResidentBaseInfoVo) data.getExtras().get("TenementInfo");
                tenementList.add(residentInfo);
                adapter.clear();
                adapter.addAll(tenementList);
                adapter.notifyDataSetChanged();
                break;
            case 1002:
                // Request 1002 replaces the tapped entry; selectedIndex stays -1 until a row is
                // tapped, and the size check skips any index outside the list.
                if (-1 != selectedIndex && selectedIndex < tenementList.size()) {
                    ResidentBaseInfoVo residentNew = (ResidentBaseInfoVo) data.getExtras().get("TenementInfo");
                    tenementList.set(selectedIndex, residentNew);
                    adapter.clear();
                    adapter.addAll(tenementList);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // receives no list.
        returnTenementList();
        super.onBackPressed();
    }

    /**
     * 将租户列表返回
     */
    private void returnTenementList() {
        Intent intent = new Intent();  //创建一个Intent对象
        intent.putExtra("TenementList", tenementList);  //把返回数据存入Intent
        setResult(RESULT_OK, intent);//设置返回数据
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131230932:
                returnTenementList();
                finish();
                break;
            case 2131232720:
                //添加租户
                Intent addTenementIntent = new Intent(AddTenementActivity.this, IdentityRecognizeActivity.class);
                Bundle bundleTen = new Bundle();
                bundleTen.putBoolean("isHaveImage", false);
                // Image names use the current list size as the new entry's index: with 2 entries
                // the new one gets "front2.jpg" and "back2.jpg", the index it takes once appended.
                bundleTen.putString("frontPath", "front" + tenementList.size() + ".jpg");
                bundleTen.putString("backPath", "back" + tenementList.size() + ".jpg");
                addTenementIntent.putExtras(bundleTen);
                startActivityForResult(addTenementIntent, 1001);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a data item, such as the footer, report id -1 and are ignored.
        if (id == -1) {
            return;
        }
        final ResidentBaseInfoVo residentInfo = (ResidentBaseInfoVo) parent.getAdapter().getItem(position);
        Intent tenementIntent = new Intent(AddTenementActivity.this, IdentityRecognizeActivity.class);
        Bundle bundleTen = new Bundle();
        bundleTen.putBoolean("isHaveImage", true);
        // The row id serves as the list index both for the image names and for selectedIndex, so
        // an entry opened here reuses the names chosen when it was added, provided the adapter's
        // id equals the item's position.
        bundleTen.putString("frontPath", "front" + id + ".jpg");
        bundleTen.putString("backPath", "back" + id + ".jpg");
        selectedIndex = (int) id;
        tenementIntent.putExtras(bundleTen);
        startActivityForResult(tenementIntent, 1002);
    }
}
