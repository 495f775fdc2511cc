/*
 * Robolectric UI tests for the merchant side: logging in, company certification with a service
 * region and a licence photo, filing a tenancy record with its persons and a signature, viewing
 * and sharing that record, rejection, and logout. Each test gets a fresh backend, camera and
 * storage permissions, and strict manifest checks on every started screen. It then walks the
 * screens with Host helpers, following the screen each step opened and passing results back by
 * hand in reverse order of opening. Assertions read both the views and the backend's record lists.
 * logInMerchant and addPerson hold steps that several tests repeat.
 */
package com.norvizo.watchfield.activity.filing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.filing.BackupPerson;
import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.login.LoginActivity;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Merchants: login, certification, and filing tenancy records. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FilingTest {

    /**
     * The backend for the current test. Its "merchants" and "backups" lists hold what the app
     * submitted, and tests may edit seeded records before logging in.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // The permissions are granted up front, so the photo steps never stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A screen that the manifest does not declare fails to start, as on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newMerchantLogsInCertifiesAndIsUnderReviewAtNextStart() throws Exception {
        // A resident who also runs a letting agency opens the merchant login: his account is filled in.
        Host.logIn("13800000002", "Neighbor123");
        // Logging in as a resident beforehand is what fills in this screen's account, so the login
        // click needs no typed credentials.
        Activity login = Host.start(new Intent(RuntimeEnvironment.getApplication(), BusinessLoginActivity.class));
        Host.click(login.findViewById(R.id.btn_login_login));
        Activity auth = Host.next(login);
        assertTrue(auth instanceof BusinessAuthActivity);

        ((EditText) auth.findViewById(R.id.edt_merchant_name)).setText("家和地产");
        ((EditText) auth.findViewById(R.id.edt_incharge_name)).setText("李娜");
        Host.click(auth.findViewById(R.id.edt_region_serve));
        Activity provinces = Host.next(auth);
        // Each level is picked by list position. The region text asserted below depends on which
        // row sits at position 1 in the province, city and area lists.
        Host.pickItem((ListView) provinces.findViewById(R.id.listview), 1);
        Activity cities = Host.next(provinces);
        Host.pickItem((ListView) cities.findViewById(R.id.list), 1);
        Activity areas = Host.next(cities);
        Host.pickItem((ListView) areas.findViewById(R.id.xListView), 1);
        // Results go back innermost first (area to city, city to province, province to
        // certification), the reverse of the order the screens were opened. Skipping any one of
        // them would leave the region field unfilled.
        Host.returnResult(areas, cities);
        Host.returnResult(cities, provinces);
        Host.returnResult(provinces, auth);
        assertEquals("广东省-深圳市-南山区", ((TextView) auth.findViewById(R.id.edt_region_serve)).getText().toString());
        ((EditText) auth.findViewById(R.id.edt_address)).setText("深圳市南山区科技路20号");
        Host.click(auth.findViewById(R.id.iv_photo_licence));
        Host.putPhoto(null);
        Host.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        // The camera screen opened from the dialog returns its photo to the certification screen.
        Host.returnResult(Host.next(auth), auth);
        Host.clickText(auth, "提交认证");

        // Index 1 is the new record, because index 0 is the seeded agency that the other tests log
        // in as. The region is stored as dash-joined codes, while the screen shows dash-joined
        // names.
        Map<String, Object> merchant = server.list("merchants").get(1);
        assertEquals("家和地产", merchant.get("merchantName"));
        assertEquals("440000-440300-440305", merchant.get("regionServe"));
        Activity result = Host.next(auth);
        assertEquals("审核中", ((TextView) result.findViewById(R.id.text_title)).getText().toString());

        // The next start logs in as a merchant again and shows the review still going on.
        Activity next = Host.next(Host.launch());
        assertTrue(next instanceof AuthResultActivity);
        assertEquals("审核中", ((TextView) next.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void merchantFilesTenancyThenSeesAndSharesTheRecord() throws Exception {
        // logInMerchant returns the login screen; the screen it opened after a successful login is
        // the filing index.
        Activity index = Host.next(logInMerchant("Merchant123"));
        Host.click(index.findViewById(R.id.btn_handle_action));
        Activity notice = Host.next(index);
        Host.clickText(notice, "开始备案");
        Activity sign = Host.next(notice);
        // The sign screen is prefilled with the agency's name from the merchant account.
        assertEquals("安居房屋中介", ((TextView) sign.findViewById(R.id.app_filing_sign_activity_tenancy_name)).getText().toString());

        Host.clickText(sign, "房屋地址");
        Activity blocks = Host.next(sign);
        Host.pickItem((ListView) blocks.findViewById(R.id.lv_house), 1);
        Activity house = Host.next(blocks);
        ((EditText) house.findViewById(R.id.input_building)).setText("5栋");
        ((EditText) house.findViewById(R.id.input_unit)).setText("2单元");
        ((EditText) house.findViewById(R.id.input_house)).setText("302");
        Host.clickText(house, "确定");
        Host.returnResult(house, blocks);
        Host.returnResult(blocks, sign);
        // The address joins the block picked from the list with the building, unit and room typed
        // on the house screen.
        assertEquals("银杏苑5栋2单元302", ((TextView) sign.findViewById(R.id.filing_room_address_text)).getText().toString());
        Host.clickText(sign, "出租类型");
        // The rental type comes from a popup window, not a dialog, so its list is taken from the
        // latest popup. Row 0 is the first type.
        Host.pickItem((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview), 0);
        assertEquals("整租", ((TextView) sign.findViewById(R.id.filing_rent_type_text)).getText().toString());
        Host.clickText(sign, "到期日期");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 5 here means June.
        date.updateDate(2031, 5, 30);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Host.click(sign.findViewById(R.id.filing_add_tenement_button));
        Activity persons = Host.next(sign);
        addPerson(persons, "name=陈刚\naddress=广东省深圳市南山区科技路8号\nidNumber=440305198808081234\n", "13800000005");
        addPerson(persons, "name=赵敏\naddress=广东省深圳市福田区福华路2号\nidNumber=440304199505051234\n", "13900000009");
        Host.click(persons.findViewById(R.id.left_back));
        // Leaving the persons screen through its back button and then returning its result hands
        // both added persons to the sign screen.
        Host.returnResult(persons, sign);
        // The first person's phone is replaced on a separate edit screen. The stored record must
        // show this new number, not the one typed in addPerson.
        Host.click(sign.findViewById(R.id.filing_first_tenet_phone));
        Activity phone = Host.next(sign);
        ((EditText) phone.findViewById(R.id.edit_modify_content)).setText("13800000055");
        Host.click(phone.findViewById(R.id.tv_title_save));
        Host.returnResult(phone, sign);
        Host.click(sign.findViewById(R.id.signature));
        Host.sign(sign);
        Host.clickText(sign, "提交备案");

        Map<String, Object> record = server.list("backups").get(0);
        assertEquals("302", record.get("houseName"));
        List<?> people = (List<?>) record.get("personList");
        // personList keeps the order the persons were added in: the first entry carries the edited
        // phone, and the second is the second person added.
        assertEquals("13800000055", ((Map<?, ?>) people.get(0)).get("phoneNumber"));
        assertEquals("赵敏", ((Map<?, ?>) people.get(1)).get("name"));
        // After submitting, a dialog opens; its cancel button leads back to the index screen.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        Host.comeBack(index);
        // On return, the index screen has refreshed its count from the one stored record.
        assertEquals("1", ((TextView) index.findViewById(R.id.tv_count_issue)).getText().toString());

        Host.click(index.findViewById(R.id.btn_see_issue));
        Activity list = Host.next(index);
        Host.pickItem((ListView) list.findViewById(R.id.xlv_backup_info), 1);
        Activity detail = Host.next(list);
        WebView page = (WebView) detail.findViewById(R.id.wv_wigth_wigth);
        // The detail page loads the record's path on the API base with an app flag. Sharing,
        // below, uses the same path with a share flag instead.
        assertEquals(LookdoorApi.apiBaseUrl + record.get("urlPath") + "&isApp=2", shadowOf(page).getLastLoadedUrl());
        // Sharing opens the system's chooser, which is the host's.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        Host.click(detail.findViewById(R.id.comm_head_right));
        // The chooser intent wraps the real share intent in EXTRA_INTENT, which is unwrapped here
        // to read its text.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(LookdoorApi.apiBaseUrl + record.get("urlPath") + "&isShare=1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndLetsTheMerchantTryAgain() {
        Activity login = logInMerchant("wrong-password");
        // The toast shows the message the backend returned for the failed login.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.btn_login_login).isEnabled());
        // The button is enabled again and no screen was started, so the merchant stays on the
        // login screen to retry.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rejectedMerchantSeesTheReasonAndCanApplyAgain() {
        // The platform turns the agency's certification down.
        Map<String, Object> merchant = server.list("merchants").get(0);
        // With a flag of 3 and a remark on the seeded record, login opens the failure screen,
        // which shows that remark as the reason.
        merchant.put("checkFlag", 3);
        merchant.put("remark", "营业执照不清晰");
        Activity result = Host.next(logInMerchant("Merchant123"));
        assertEquals("企业认证失败!", ((TextView) result.findViewById(R.id.text_title)).getText().toString());
        assertEquals("营业执照不清晰", ((TextView) result.findViewById(R.id.text_remark)).getText().toString());
        Host.click(result.findViewById(R.id.button_action));
        assertTrue(Host.next(result) instanceof BusinessAuthActivity);
    }

    @Test
    public void editingTheFirstPersonEditsTheLandlord() {
        BackupPerson landlord = new BackupPerson();
        landlord.setName("陈刚");
        ArrayList<BackupPerson> persons = new ArrayList<>();
        persons.add(landlord);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddTenementActivity.class);
        // Only one person is passed in, so picking position 1 opens that person. Being first, it
        // is titled as the landlord.
        intent.putExtra("TenementList", persons);
        Activity list = Host.start(intent);
        Host.pickItem((ListView) list.findViewById(R.id.listView), 1);
        Activity identity = Host.next(list);
        assertEquals("房东信息", ((TextView) identity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void logoutFromTheFilingScreenForgetsThePasswordAndOpensLogin() {
        Activity index = Host.next(logInMerchant("Merchant123"));
        // Pressing back on the index screen asks about logging out. The dialog's cancel button is
        // the one that goes through with it here.
        index.onBackPressed();
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        assertTrue(Host.next(index) instanceof LoginActivity);
        // The stored password under "kUP" has been cleared, so the next start cannot log in by
        // itself.
        assertEquals("", PreferenceUtil.getString2(index, "kUP", ""));
    }

    /** The seeded agency's owner logs in on the merchant login screen. */
    private static Activity logInMerchant(String password) {
        // The account is always the seeded agency owner; only the password varies. The caller gets
        // the login screen back, either to follow the next screen or to check a failure.
        Activity login = Host.start(new Intent(RuntimeEnvironment.getApplication(), BusinessLoginActivity.class));
        ((EditText) login.findViewById(R.id.edt_login_account)).setText("13800000005");
        ((EditText) login.findViewById(R.id.edt_login_password)).setText(password);
        Host.click(login.findViewById(R.id.btn_login_login));
        return login;
    }

    /** Adds a person on the persons screen: ID card photos read by OCR, phone, own signature. */
    private static void addPerson(Activity persons, String card, String phone) throws Exception {
        // Each call opens a new identity screen, fills it, signs, saves and returns the person to
        // the persons screen. Calls add persons in order.
        Host.click(persons.findViewById(R.id.button_add));
        Activity identity = Host.next(persons);
        // card holds name, address and ID number as key=value lines, which become the data read
        // from the ID photo.
        Host.photographIdCard(identity, card);
        ((EditText) identity.findViewById(R.id.et_phone)).setText(phone);
        Host.click(identity.findViewById(R.id.signature));
        Host.sign(identity);
        Host.clickText(identity, "保存");
        Host.returnResult(identity, persons);
    }
}
