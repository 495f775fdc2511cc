package com.norvizo.watchfield.activity.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentContractInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.auth.CheckIdentityActivity;
import com.norvizo.watchfield.util.LookdoorApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Rental contracts: sign one with a tenant, then the contract list, a contract's page and its QR. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContractTest {

    private static final String CARD = "name=赵敏\naddress=广东省深圳市福田区福华路2号\nidNumber=440304199505051234\n";

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A screen that the manifest does not declare fails to start, as on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signContractThenSeeItInTheListWithItsPageAndQr() throws Exception {
        Host.logInResident();
        Activity check = Host.start(new Intent(RuntimeEnvironment.getApplication(), ContractCheckActivity.class));
        Host.click(check.findViewById(R.id.contract_sign));
        Activity form = Host.next(check);
        assertEquals("张伟", ((TextView) form.findViewById(R.id.contract_landlord_name_text)).getText().toString());
        Host.clickText(form, "房东");
        Activity landlord = Host.next(form);
        assertEquals("4****************4", ((TextView) landlord.findViewById(R.id.landlord_id_number_text)).getText().toString());

        Host.clickText(form, "合同类型");
        pickInPopup(0);
        Host.clickText(form, "房源地址");
        Activity houses = Host.next(form);
        ListView houseList = (ListView) houses.findViewById(R.id.list_view);
        Host.pickItem(houseList, 1);
        Host.returnResult(houses, form);
        assertEquals("1栋1101", ((TextView) form.findViewById(R.id.contract_address_text)).getText().toString());
        // A lone decimal point is no area: the form says so and stays.
        ((EditText) form.findViewById(R.id.contract_area_edit)).setText(".");
        Host.clickText(form, "提交");
        assertEquals("请填写房屋面积", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.contract_area_edit)).setText("60");
        Host.clickText(form, "出租类型");
        pickInPopup(0);

        Host.clickText(form, "+ 添加租客");
        Activity tenants = Host.next(form);
        addTenant(tenants);
        Host.click(tenants.findViewById(R.id.v_back));
        Host.returnResult(tenants, form);
        assertEquals("赵敏", ((TextView) form.findViewById(R.id.contract_tenant_name_text)).getText().toString());

        Host.clickText(form, "到期日期");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2031, 5, 30);
        Host.click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        ((EditText) form.findViewById(R.id.contract_rents_edit)).setText(".");
        Host.clickText(form, "提交");
        assertEquals(View.VISIBLE, form.findViewById(R.id.contract_rent_money_check_img).getVisibility());
        ((EditText) form.findViewById(R.id.contract_rents_edit)).setText("3500");
        Host.clickText(form, "付款方式");
        pickInPopup(0);
        Host.click(form.findViewById(R.id.contract_signature_b_img));
        Host.sign(form);
        Host.click(form.findViewById(R.id.contract_signature_a_img));
        Host.sign(form);
        Host.clickText(form, "提交");

        List<Map<String, Object>> contracts = server.list("contracts");
        assertEquals(1, contracts.size());
        assertEquals("1001010101", contracts.get(0).get("houseCode"));
        assertEquals("赵敏", ((Map<?, ?>) ((List<?>) contracts.get(0).get("renterList")).get(0)).get("residentname"));
        // The result dialog's button closes the form; the entry screen then counts the new contract.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        assertTrue(form.isFinishing());
        Host.comeBack(check);
        assertEquals("1", ((TextView) check.findViewById(R.id.contract_look_badge)).getText().toString());

        Host.click(check.findViewById(R.id.contract_look));
        Activity list = Host.next(check);
        ListView contractList = (ListView) list.findViewById(R.id.activity_customlist_listview);
        Host.pickItem(contractList, 1);
        Activity detail = Host.next(list);
        WebView page = (WebView) detail.findViewById(R.id.activity_web_webview);
        assertEquals(LookdoorApi.apiBaseUrl + contracts.get(0).get("urlPath") + "&isApp=2", shadowOf(page).getLastLoadedUrl());
        Host.click(detail.findViewById(R.id.title_contract_more));
        Activity qr = Host.next(detail);
        assertEquals("HT" + contracts.get(0).get("id"), ((TextView) qr.findViewById(R.id.contract_qr_number_text)).getText().toString());
        ImageView qrImage = (ImageView) qr.findViewById(R.id.contract_qr_img);
        for (long end = System.currentTimeMillis() + 10000; qrImage.getDrawable() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            Host.idle();
        }
        assertNotNull(qrImage.getDrawable());
    }

    @Test
    public void residentNotYetVerifiedIsSentToIdentityCheckInsteadOfTheForm() {
        Host.logIn("13900000006", "Newcomer123");
        Activity check = Host.start(new Intent(RuntimeEnvironment.getApplication(), ContractCheckActivity.class));
        Host.click(check.findViewById(R.id.contract_sign));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.commit));
        assertTrue(Host.next(check) instanceof CheckIdentityActivity);
    }

    @Test
    public void contractAwaitingConfirmationIsNotCountedDoesNotOpenAndKeepsItsHouse() {
        Host.logInResident();
        ResidentContractInfoVo pending = new ResidentContractInfoVo();
        pending.setHouseCode("1001010101");
        pending.setState(0);
        LookdoorApi.saveContract(5504, -5504, pending, new Handler());
        Activity check = Host.start(new Intent(RuntimeEnvironment.getApplication(), ContractCheckActivity.class));
        assertEquals(View.GONE, check.findViewById(R.id.contract_look_badge).getVisibility());
        Host.click(check.findViewById(R.id.contract_look));
        Activity list = Host.next(check);
        Host.pickItem((ListView) list.findViewById(R.id.activity_customlist_listview), 1);
        assertEquals("合同确认中", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        Host.click(check.findViewById(R.id.contract_sign));
        Activity form = Host.next(check);
        Host.clickText(form, "房源地址");
        Activity houses = Host.next(form);
        Host.pickItem((ListView) houses.findViewById(R.id.list_view), 1);
        assertEquals(houses.getString(R.string.house_contract_signed), ShadowToast.getTextOfLatestToast());
        assertTrue(!houses.isFinishing());
    }

    @Test
    public void editingATenantReplacesItsEntry() throws Exception {
        Host.logInResident();
        Activity check = Host.start(new Intent(RuntimeEnvironment.getApplication(), ContractCheckActivity.class));
        Host.click(check.findViewById(R.id.contract_sign));
        Activity form = Host.next(check);
        Host.clickText(form, "+ 添加租客");
        Activity tenants = Host.next(form);
        addTenant(tenants);

        // The tenant's photos are read again; the corrected name replaces the entry.
        ListView list = (ListView) tenants.findViewById(R.id.listView);
        Host.pickItem(list, 1);
        Activity edit = Host.next(tenants);
        assertEquals("赵敏", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_name)).setText("赵敏敏");
        ((EditText) edit.findViewById(R.id.et_phone)).setText("13900000009");
        Host.clickText(edit, "保存");
        Host.returnResult(edit, tenants);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("赵敏敏", ((ResidentBaseInfoVo) list.getAdapter().getItem(1)).getResidentname());
    }

    /** Adds a tenant from ID card photos that the OCR reads, with the phone typed in. */
    private static void addTenant(Activity tenants) throws Exception {
        Host.click(tenants.findViewById(R.id.button_add));
        Activity identity = Host.next(tenants);
        Host.photographIdCard(identity, CARD);
        ((EditText) identity.findViewById(R.id.et_phone)).setText("13900000009");
        Host.clickText(identity, "保存");
        Host.returnResult(identity, tenants);
    }

    /** Picks an item in the option list that the form drops down. */
    private static void pickInPopup(int position) {
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_list_view);
        Host.pickItem(list, position);
    }
}
