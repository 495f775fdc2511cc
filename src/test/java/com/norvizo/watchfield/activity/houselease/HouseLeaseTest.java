package com.norvizo.watchfield.activity.houselease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.drarivik.client.vo.hjapp.record.LiveInfoVo;
import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.util.CodecUtil;
import com.norvizo.watchfield.util.LookdoorApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer;

/** House lease screens, started by intent (nothing in the app starts them). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HouseLeaseTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The host's media scanner: Android (for apps targeting below R, as Robolectric sees this one)
     * asks it for a content address of a camera's file:// output; it answers with the file itself.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private Activity houseList(String entry) {
        Activity lease = Host.start(new Intent(app, TestHouseLeaseActivity.class));
        Host.click(Host.viewWithText(lease.findViewById(android.R.id.content), entry));
        return Host.next(lease);
    }

    @Test
    public void ownerPublishesHisHouseForRent() throws Exception {
        Host.logInResident();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Activity list = houseList("房屋出租发布");
        ListView houses = (ListView) list.findViewById(R.id.list_view);
        houses.performItemClick(houses.getChildAt(1), 1, 1);
        ActivityController<TestHouseReleaseActivity> controller = Robolectric.buildActivity(
                TestHouseReleaseActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        TestHouseReleaseActivity release = controller.get();
        assertEquals("银杏苑1栋1单元101", ((TextView) release.findViewById(R.id.addressText)).getText().toString());

        // Rooms and orientation: confirming the room tab moves on to the orientation tab first.
        Host.click(release.findViewById(R.id.house_layout_text));
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        Host.click(panel.getContentView().findViewById(R.id.submit_repair_btn));
        Host.click(panel.getContentView().findViewById(R.id.submit_repair_btn));
        assertEquals("3室2厅90-120平米", ((TextView) release.findViewById(R.id.house_layout_text)).getText().toString());

        // A photo from the camera: the host writes it where the app asked.
        Host.click(release.findViewById(R.id.no_photo_layout));
        GridView grid = (GridView) release.findViewById(R.id.pic_gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Host.idle();
        Host.click(Host.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
        Intent camera = shadowOf(release).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Back from the camera: the result, then the screen returns to the front and loads the picture.
        shadowOf(release).receiveResult(camera, Activity.RESULT_OK, new Intent());
        controller.pause().stop().restart().start().resume();
        Host.waitUntil(() -> grid.getAdapter().getCount() == 2);
        Host.click(Host.viewWithText(release.findViewById(R.id.pic_min_gridview), "上传照片"));
        Host.waitUntil(() -> release.findViewById(R.id.house_release_main_panel).getVisibility() == View.VISIBLE);

        // Rent: monthly, 2500.
        Host.click(release.findViewById(R.id.rg_rent_type));
        View rent = shadowOf(app).getLatestPopupWindow().getContentView();
        Host.click(rent.findViewById(R.id.rent_type_0));
        for (int key : new int[]{R.id.num_1_key, R.id.num_4_key, R.id.clear_key, R.id.clear_key}) {
            Host.click(rent.findViewById(key));
        }
        Host.click(rent.findViewById(R.id.submit_rent));
        for (int field : new int[]{R.id.rg_rent_include_item, R.id.rg_house_include_item}) {
            Host.click(release.findViewById(field));
            View items = shadowOf(app).getLatestPopupWindow().getContentView();
            ListView options = (ListView) items.findViewById(R.id.multi_view);
            options.performItemClick(options.getChildAt(1), 1, 1);
            Host.click(items.findViewById(R.id.submit_repair_btn));
        }

        Host.click(Host.viewWithText(release.findViewById(R.id.house_release_main_panel), "发布"));
        List<Map<String, Object>> rentals = server.list("rentals");
        assertEquals(1, rentals.size());
        assertEquals("1001010101", rentals.get(0).get("houseCode"));
        String info = (String) rentals.get(0).get("houseRentInfo");
        assertTrue(info, info.contains("\"rent\":\"2500\"") && info.contains("\"rentType\":\"月付\""));
        assertTrue(info, info.contains("\"housePics\":\"/upload"));
        // The detail page shows the published house from the server.
        Activity detail = Host.next(release);
        WebView page = (WebView) detail.findViewById(2131232256);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/static/html5/rent/index.html?id=" + rentals.get(0).get("id") + "&isApp=2",
                shadowOf(page).getLastLoadedUrl());
    }

    /** The neighbour applies, in her app, to rent the resident's house. */
    private void neighbourAppliesToRent() {
        Host.logIn("13800000002", "Neighbor123");
        ResidentSelfRegistrationVo apply = new ResidentSelfRegistrationVo();
        apply.setResidentName("李娜");
        apply.setHouseCode("1001010101");
        apply.setApplyType(3);
        LookdoorApi.addSelfRegistration(1, -1, apply, new Handler());
        Host.idle();
    }

    /** The renter management of the resident's house, as the owner reaches it. */
    private Activity renters() {
        Host.logInResident();
        ListView houses = (ListView) houseList("租客管理").findViewById(R.id.list_view);
        houses.performItemClick(houses.getChildAt(1), 1, 1);
        return Host.next((Activity) houses.getContext());
    }

    private static Activity open(Activity from, int list, int row) {
        ListView rows = (ListView) from.findViewById(list);
        rows.performItemClick(rows.getChildAt(row), row, row);
        return Host.next(from);
    }

    private Map<String, Object> wangFang() {
        return server.list("lives").get(1);
    }

    @Test
    public void ownerApprovesAnApplicant() {
        neighbourAppliesToRent();
        Activity manage = renters();
        ListView pending = (ListView) manage.findViewById(R.id.no_check_lv);
        pending.performItemClick(pending.getChildAt(0), 0, 0);
        Intent started = shadowOf(manage).peekNextStartedActivity();
        Activity approve = Host.next(manage);
        assertEquals("李娜", ((TextView) approve.findViewById(R.id.rp_name)).getText().toString());
        assertEquals("房屋承租人", ((TextView) approve.findViewById(R.id.rp_apply_type)).getText().toString());
        Host.click(approve.findViewById(R.id.rp_approve));
        assertEquals(2, ((Number) server.list("registrations").get(0).get("checkFlag")).intValue());
        assertTrue(approve.isFinishing());
        shadowOf(manage).receiveResult(started, shadowOf(approve).getResultCode(), null);
        Host.idle();
        assertEquals(0, pending.getAdapter().getCount());
        // She is now among the house's renters.
        ListView renters = (ListView) manage.findViewById(R.id.check_lv);
        assertEquals("李娜", ((LiveInfoVo) renters.getAdapter().getItem(renters.getAdapter().getCount() - 1)).getResidentName());
    }

    @Test
    public void rejectingAnApplicantNeedsAReason() {
        neighbourAppliesToRent();
        Activity approve = open(renters(), R.id.no_check_lv, 0);
        Host.click(approve.findViewById(R.id.rp_move_out));
        Dialog reject = ShadowDialog.getLatestDialog();
        Host.click(reject.findViewById(R.id.submit));
        assertEquals("请输入您不同意的理由", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((Number) server.list("registrations").get(0).get("checkFlag")).intValue());
        ((EditText) reject.findViewById(R.id.reason)).setText("租期不合适");
        Host.click(reject.findViewById(R.id.submit));
        assertEquals(3, ((Number) server.list("registrations").get(0).get("checkFlag")).intValue());
        assertEquals("租期不合适", server.list("registrations").get(0).get("remark"));
        assertTrue(approve.isFinishing());
    }

    @Test
    public void ownerAuthorisesARenterUntilADateAndShowsHerQrCode() throws Exception {
        Activity approve = open(renters(), R.id.check_lv, 1);
        assertEquals("长期有效", ((TextView) approve.findViewById(R.id.rp_validity)).getText().toString());
        Host.click(approve.findViewById(R.id.rp_operation_bar));
        Activity auth = Host.next(approve);
        Host.click(auth.findViewById(R.id.check_end_date_tv));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2099, 11, 31);
        Host.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2099.12.31", ((TextView) auth.findViewById(R.id.check_end_date_tv)).getText().toString());
        assertTrue(((String) wangFang().get("checkEndDate")).startsWith("2099-12-31 23:59:59"));
        // The renter has no face picture yet: the owner grants face opening by QR code.
        Host.click(auth.findViewById(R.id.open_model_choose_iv));
        Host.click(Host.viewWithText(auth.findViewById(android.R.id.content), "生成授权二维码"));
        Activity qr = Host.next(auth);
        String code = CodecUtil.decode(qr.getIntent().getStringExtra("qrCodeStr"));
        assertTrue(code, code.contains("\"id\":3003") && code.contains("\"auth\":\"001\""));
        ImageView image = (ImageView) qr.findViewById(R.id.qrcode_img);
        Host.waitUntil(() -> image.getDrawable() != null);
        assertTrue(image.getDrawable() != null);
    }

    @Test
    public void ownerUnbindsARentersDoorCard() {
        Activity auth = Host.next(clickBar(open(renters(), R.id.check_lv, 1)));
        Host.click(auth.findViewById(R.id.door_card_model_iv));
        Intent started = shadowOf(auth).peekNextStartedActivity();
        Activity unbind = Host.next(auth);
        assertEquals("0A1B2C3D", ((TextView) unbind.findViewById(R.id.house_renter_info_card_no)).getText().toString());
        Host.click(unbind.findViewById(R.id.house_renter_info_auth_btn));
        assertTrue(unbind.isFinishing());
        assertEquals(null, wangFang().get("accessCardNo"));
        shadowOf(auth).receiveResult(started, shadowOf(unbind).getResultCode(), null);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.door_card_model_choose_iv).getVisibility());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.id_model_iv).getVisibility());
    }

    @Test
    public void ownerWithdrawsARentersFaceOpening() {
        wangFang().put("openImagePicUrl", "/static/img/banner1.png");
        Activity auth = Host.next(clickBar(open(renters(), R.id.check_lv, 1)));
        Host.click(auth.findViewById(R.id.open_model_iv));
        Intent started = shadowOf(auth).peekNextStartedActivity();
        Activity unbind = Host.next(auth);
        Host.click(unbind.findViewById(R.id.house_renter_info_auth_btn));
        shadowOf(auth).receiveResult(started, shadowOf(unbind).getResultCode(), null);
        assertEquals(View.GONE, auth.findViewById(R.id.open_model_iv).getVisibility());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.open_model_choose_iv).getVisibility());
    }

    private static Activity clickBar(Activity approve) {
        Host.click(approve.findViewById(R.id.rp_operation_bar));
        return approve;
    }

    @Test
    public void ownerChangesARentersPhoneOnlyToAMobileNumber() {
        Activity auth = Host.next(clickBar(open(renters(), R.id.check_lv, 1)));
        Host.click((View) Host.viewWithText(auth.findViewById(android.R.id.content), "修改联系电话").getParent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText phone = (EditText) dialog.findViewById(R.id.message_context_content_tv);
        assertEquals("13800000003", phone.getText().toString());
        phone.setText("12345");
        Host.click(dialog.findViewById(R.id.cancel));
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        phone.setText("13900000003");
        Host.click(dialog.findViewById(R.id.cancel));
        assertEquals("13900000003", wangFang().get("telmobile"));
    }

    @Test
    public void recordListWithoutRecordsSaysBothSectionsAreEmpty() {
        Host.logInResident();
        Activity records = houseList("房屋备案");
        assertEquals(View.VISIBLE, records.findViewById(R.id.list_empty_tv).getVisibility());
        assertEquals(View.VISIBLE, records.findViewById(R.id.second_list_empty_tv).getVisibility());
    }

    @Test
    public void ownerAsksToCancelAnApprovedRecord() {
        Host.logInResident();
        // The resident filed a record with the record check-in, and the platform approved it.
        ResidentSelfRegistrationVo record = new ResidentSelfRegistrationVo();
        record.setBlockName("银杏苑");
        record.setBuildingName("1栋");
        record.setUnitName("1单元");
        record.setHouseNames("101");
        LookdoorApi.insertSelfRegistration(1, -1, record, new Handler());
        server.list("recordChecks").get(0).put("checkFlag", 2);

        Activity records = houseList("房屋备案");
        ListView approved = (ListView) records.findViewById(R.id.second_record_list_view);
        TextView action = (TextView) approved.getChildAt(0).findViewById(R.id.item_residence_apply_list_action);
        assertEquals("取消备案", action.getText().toString());
        Host.click(action);
        assertEquals("4", server.list("recordChecks").get(0).get("checkFlag"));
        assertEquals(0, approved.getAdapter().getCount());
        ListView others = (ListView) records.findViewById(R.id.house_check_record_list_view);
        assertEquals("取消备案中", ((TextView) others.getChildAt(0).findViewById(R.id.item_residence_apply_list_action)).getText().toString());
    }
}
