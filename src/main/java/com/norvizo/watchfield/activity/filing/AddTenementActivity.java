/*
 * Maintains a list of people received as "TenementList", where the first entry is treated as the
 * landlord and the rest as tenants. The user can add or edit each person through
 * IdentityRecognizeActivity. Adding uses request 1001 and appends the returned person. Tapping a
 * row uses 1002 and replaces the entry at the remembered index. The footer's label and button text
 * switch on the list size, and the list is returned as the result on both back paths.
 */
package com.norvizo.watchfield.activity.filing;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.filing.BackupPerson;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.BackupPersonAdapter;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.view.XListView;

import java.util.ArrayList;

public class AddTenementActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private XListView listView;
    private BackupPersonAdapter personAdapter;

    /**
     * Holds the shared list that the adapter copies from and saveResult returns. It must be
     * non-null once initViews has read it from the intent.
     */
    private ArrayList<BackupPerson> persons;
    private TextView infoTitleText;
    private TextView addButton;

    private View footerView;
    /**
     * Index of the row being edited, -1 until a row is tapped. It is checked against the size
     * before replacing.
     */
    private int selectedIndex = -1;

    /**
     * Rebuilds the adapter from persons and updates the footer. Size 0 gives "landlord info" and
     * "add landlord". Size 1 gives "tenant info" and "add tenant". At size 2 or more the info
     * title is hidden.
     */
    private void refreshList() {
        personAdapter.clear();
        personAdapter.addAll(persons);
        int size = personAdapter.getCount();
        infoTitleText.setText(size < 1 ? "房东信息" : "租客信息");
        infoTitleText.setVisibility(size < 2 ? View.VISIBLE : View.GONE);
        addButton.setText(size < 1 ? "添加房东" : "添加租客");
        personAdapter.notifyDataSetChanged();
    }

    /**
     * Only sets the result. Callers then finish or go back themselves.
     */
    private void saveResult() {
        Intent intent = new Intent();
        intent.putExtra("TenementList", persons);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();

        // Must be read before refreshList, which copies it into the adapter.
        persons = (ArrayList<BackupPerson>) getIntent().getSerializableExtra("TenementList");

        listView = (XListView) findViewCompat(R.id.listView);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);

        footerView = LayoutInflater.from(this).inflate(R.layout.view_tenement_list_footer, null);
        footerView.findViewById(R.id.button_add).setOnClickListener(this);
        infoTitleText = (TextView) footerView.findViewById(R.id.text_info_title);
        addButton = (TextView) footerView.findViewById(R.id.text_add_tenement);
        // The footer is added before setAdapter, which older platform versions require for
        // footers.
        listView.addFooterView(footerView);

        personAdapter = new BackupPersonAdapter(this, true);
        listView.setAdapter(personAdapter);

        refreshList();
    }


    @Override
    protected void initListeners() {
        super.initListeners();
        findViewCompat(R.id.left_back).setOnClickListener(this);
        TextView title = (TextView) findViewCompat(R.id.title);
        title.setText("添加人员信息");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 1001:
                // The edit screen returns the person under "TenementInfo", and the person is
                // appended.
                BackupPerson person = (BackupPerson) data.getExtras().get("TenementInfo");
                persons.add(person);
                refreshList();
                break;
            case 1002:

                // Replaces only when a row was tapped and the index is still in range.
                if (selectedIndex != -1 && selectedIndex < persons.size()) {
                    BackupPerson tenement = (BackupPerson) data.getExtras().get("TenementInfo");
                    persons.set(selectedIndex, tenement);
                    refreshList();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Saved before super so the result is set before the activity finishes.
        saveResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_add: {
                Intent intent = new Intent(this, IdentityRecognizeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isHaveImage", false);
                // File names use the current size. For example, with two people already listed the
                // new one gets front2.jpg and back2.jpg, matching the index it takes once
                // appended.
                bundle.putString("frontPath", "front" + persons.size() + ".jpg");
                bundle.putString("backPath", "back" + persons.size() + ".jpg");
                // Only the first person added is flagged as landlord.
                if (ListUtils.isEmpty(persons)) {
                    bundle.putBoolean("isLandlord", true);
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, 1001);
                break;
            }
            case R.id.left_back:
                saveResult();
                finish();
                break;
            default:
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tenement);
        initViews();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Rows outside the adapter's data, such as the footer, report id -1 and are ignored.
        if (l == -1) {
            return;
        }

        // The item is fetched by position i, while the row id l serves as the data index for the
        // file names and selectedIndex.
        BackupPerson person = (BackupPerson) adapterView.getAdapter().getItem(i);
        Intent intent = new Intent(this, IdentityRecognizeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHaveImage", true);
        bundle.putString("frontPath", "front" + l + ".jpg");
        bundle.putString("backPath", "back" + l + ".jpg");
        bundle.putString("signPicPath", person.getSignaturePath());
        // The row with id 0 is the landlord.
        if (l == 0) {
            bundle.putBoolean("isLandlord", true);
        }
        selectedIndex = (int) l;
        intent.putExtras(bundle);
        startActivityForResult(intent, 1002);
    }
}
