package com.norvizo.watchfield.activity.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.checkintest.TestIdentityCertifiedActivity;
import com.norvizo.watchfield.activity.checkintest.TestUploadRealNameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer;

/** Self check-in: a community near the device, the house, the ID card, the real-name photo. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckinTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void deviceNearFenglin() {
        deviceAt(22.5431, 114.0553);
    }

    /** The device is at the point (the AMap stand-in reports its last fix); the user granted the app its permissions. */
    static void deviceAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
    }

    /** A photo in the public Pictures folder (the newest one there), with an ID card's text beside it. */
    static File photo(String name, String cardText) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File file = new File(folder, name);
        ImageIO.write(new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB), "jpg", file);
        file.setLastModified(System.currentTimeMillis() + name.hashCode() % 1000 + 100000);
        if (cardText != null) {
            Files.write(new File(file.getPath() + ".txt").toPath(), cardText.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Taps the list's row that holds the item. */
    static void clickItem(ListView list, Object item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no row holds " + item);
    }

    /** Taps the list's first row with an item. */
    static void clickFirstItem(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null) {
                clickItem(list, list.getAdapter().getItem(i));
                return;
            }
        }
        throw new AssertionError("empty list");
    }

    /** Starts the screen the activity started for a result, lets it run, and hands its result back. */
    static Activity runForResult(Activity caller) {
        Activity callee = Host.next(caller);
        Host.returnResult(callee, caller);
        return callee;
    }

    /** The nearby communities, from My houses' add page. */
    static Activity nearbyCommunities(MainActivity main) {
        Host.click(main.findViewById(R.id.tab_more));
        android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        Activity list = Host.next(main);
        Host.click(list.findViewById(R.id.add_btn));
        Activity add = Host.next(list);
        Host.click(add.findViewById(R.id.tv_addhouse_community_choose));
        return Host.next(add);
    }

    static BlockInfoVo block(ListView list, String code) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BlockInfoVo && code.equals(((BlockInfoVo) item).getBlockCode())) {
                return (BlockInfoVo) item;
            }
        }
        throw new AssertionError("no community " + code);
    }

    /** The owner's check-in form for 枫林小区's first house, as its user reaches it from My houses. */
    static Activity ownerCheckinWithAHouse() {
        return checkinWithAHouse("我是业主");
    }

    /** The check-in form, for the identity chosen by its text, with 枫林小区's first house picked. */
    static Activity checkinWithAHouse(String identityText) {
        deviceNearFenglin();
        Activity communities = nearbyCommunities(Host.logInResident());
        ListView list = (ListView) communities.findViewById(R.id.list);
        clickItem(list, block(list, "1002"));
        Activity identity = Host.next(communities);
        Host.clickText(identity.getWindow().getDecorView(), identityText);
        Activity owner = Host.next(identity);

        // Building, unit and house, each from its own list.
        Host.click(owner.findViewById(R.id.tv_building_name));
        Activity building = Host.next(owner);
        clickFirstItem((ListView) building.findViewById(R.id.lv_appointment_list));
        Host.returnResult(building, owner);
        Host.click(owner.findViewById(R.id.tv_unit_name));
        Activity unit = Host.next(owner);
        clickFirstItem((ListView) unit.findViewById(R.id.list));
        Host.returnResult(unit, owner);
        Host.click(owner.findViewById(R.id.tv_house_name));
        Activity house = Host.next(owner);
        clickFirstItem((ListView) house.findViewById(R.id.list));
        Host.returnResult(house, owner);
        return owner;
    }

    @Test
    public void selfCheckInAsOwnerOfAHouseInACommunityNearby() throws Exception {
        Activity owner = ownerCheckinWithAHouse();
        assertEquals("101", ((TextView) owner.findViewById(R.id.tv_house_name)).getText().toString());

        // Both sides of the ID card, read by the OCR stand-in, then confirmed.
        recognizeIdCard(owner);

        // Proof of residence: two photos.
        photo("deed1.jpg", null);
        Host.click(owner.findViewById(R.id.tv_liveCard1_label));
        runForResult(owner);
        photo("deed2.jpg", null);
        Host.click(owner.findViewById(R.id.tv_liveCard2_label));
        runForResult(owner);
        Host.clickText(owner.getWindow().getDecorView(), "实名照片");
        Activity realName = Host.next(owner);
        Host.click(realName.findViewById(R.id.submit_btn));
        Intent camera = shadowOf(realName).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(photo("face.jpg", null).toPath(), new File(output.getPath()).toPath());
        shadowOf(realName).receiveResult(camera, Activity.RESULT_OK, null);
        Host.click(realName.findViewById(R.id.submit_btn));
        Host.returnResult(realName, owner);

        Host.click(owner.findViewById(R.id.btn_submit));
        Activity result = Host.next(owner);
        assertTrue(result instanceof CheckinResultActivity);
        Map<String, Object> stored = server.list("registrations").get(0);
        assertEquals("1002010101", stored.get("houseCode"));
        assertEquals("赵磊", stored.get("residentName"));
        assertTrue(String.valueOf(stored.get("realPhotoPic")).contains("/upload/"));
    }

    @Test
    public void applyForANewCommunityAtTheDevicesPlace() {
        deviceNearFenglin();
        Activity communities = nearbyCommunities(Host.logInResident());
        Host.click(communities.findViewById(R.id.btn_nav_right));
        Activity apply = Host.next(communities);
        // The address comes from the map's place at the device's location.
        assertEquals("深圳市福田区枫林路8号", ((TextView) apply.findViewById(R.id.address_edit)).getText().toString());
        ((TextView) apply.findViewById(R.id.community_name_edit)).setText("翠竹苑");
        Host.click(apply.findViewById(R.id.submit_btn));
        assertEquals("感谢您的反馈\n我们会尽快处理",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(com.kwad.sdk.R.id.content)).getText().toString());
        Map<String, Object> stored = server.list("blockApplies").get(0);
        assertEquals("翠竹苑", stored.get("blockName"));
        assertEquals(22.5431, ((Number) stored.get("latitudes")).doubleValue(), 0.01);
    }

    @Test
    public void submittedIdentityShowsNameAndMaskedNumber() {
        Host.logInResident();
        // As the house-release page opens it: the logged-in resident's name and ID number.
        ResidentSelfRegistrationVo resident = new ResidentSelfRegistrationVo();
        resident.setResidentName("张伟");
        resident.setCertificateno("440305199001011234");
        resident.setCheckFlag(2);
        Activity certified = Host.start(new Intent(RuntimeEnvironment.getApplication(),
                TestIdentityCertifiedActivity.class).putExtra("residentVo", resident));
        assertEquals("张伟", ((TextView) certified.findViewById(R.id.name)).getText().toString());
        assertEquals("4****************4", ((TextView) certified.findViewById(R.id.number)).getText().toString());
    }

    /** The check-in form behind My houses' title-bar entry, with 枫林小区's first house picked. */
    static Activity entryCheckinWithAHouse(MainActivity main, Activity[] housesOut) {
        deviceNearFenglin();
        Host.click(main.findViewById(R.id.tab_more));
        android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        Activity houses = Host.next(main);
        housesOut[0] = houses;
        // The list's title-bar entry (laid out hidden) asks for the newest registration first.
        Host.click(houses.findViewById(R.id.top_bar_right_fuc));
        Activity communities = Host.next(houses);
        ListView list = (ListView) communities.findViewById(R.id.community_lv);
        clickItem(list, block(list, "1002"));
        Activity owner = Host.next(communities);
        Host.click(owner.findViewById(R.id.apt_building_list));
        Activity building = Host.next(owner);
        clickFirstItem((ListView) building.findViewById(R.id.lv_appointment_list));
        Host.returnResult(building, owner);
        Host.click(owner.findViewById(R.id.apt_unit_list));
        Activity unit = Host.next(owner);
        clickFirstItem((ListView) unit.findViewById(R.id.list));
        Host.returnResult(unit, owner);
        Host.click(owner.findViewById(R.id.apt_house_list));
        Activity house = Host.next(owner);
        clickFirstItem((ListView) house.findViewById(R.id.list));
        Host.returnResult(house, owner);
        return owner;
    }

    @Test
    public void checkInFromMyHousesEntryThenItsPendingResultOffersToAddMyHouse() throws Exception {
        Activity[] housesOut = new Activity[1];
        Activity owner = entryCheckinWithAHouse(Host.logInResident(), housesOut);
        Activity houses = housesOut[0];
        photo("deed1.jpg", null);
        Host.click(owner.findViewById(R.id.livecard_item_1));
        runForResult(owner);
        photo("deed2.jpg", null);
        Host.click(owner.findViewById(R.id.livecard_item_2));
        runForResult(owner);
        Host.click(owner.findViewById(R.id.btn_checkin_submit));
        assertTrue(Host.next(owner) instanceof CheckinResultActivity);
        assertEquals("1002010101", server.list("registrations").get(0).get("houseCode"));

        // Back in My houses, the entry now shows the pending registration, which offers the communities again.
        Host.click(houses.findViewById(R.id.top_bar_right_fuc));
        Activity pending = Host.next(houses);
        assertEquals("信息审核中", ((TextView) pending.findViewById(R.id.c_resident_status_tv)).getText().toString());
        Host.click(pending.findViewById(R.id.c_resident_start_action_btn));
        assertTrue(Host.next(pending) instanceof com.norvizo.watchfield.activity.houselease.TestChooseCommunityActivity);
    }

    @Test
    public void withoutALocationFixNoCommunityIsListed() {
        Activity communities = nearbyCommunities(Host.logInResident());
        assertEquals("很抱歉，守望领域无法获取到您当前的位置。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, communities.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void anUnreadableIdCardIsNotAccepted() throws Exception {
        Activity owner = ownerCheckinWithAHouse();
        Host.clickText(owner.getWindow().getDecorView(), "身份证拍照识别");
        Activity recognize = Host.next(owner);
        photo("front.jpg", null);
        Host.click(recognize.findViewById(R.id.fl_side1));
        runForResult(recognize);
        Host.click(recognize.findViewById(R.id.fl_side2));
        runForResult(recognize);
        Host.clickText(recognize.getWindow().getDecorView(), "下一步");
        assertEquals("识别失败，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recognize).getNextStartedActivity());
    }

    @Test
    public void checkInNeedsTheProofOfResidence() {
        Activity owner = ownerCheckinWithAHouse();
        Host.click(owner.findViewById(R.id.btn_submit));
        assertEquals("请上传居住凭证", ShadowToast.getTextOfLatestToast());
        assertTrue(server.list("registrations").isEmpty());
    }

    /** Reads both sides of an ID card with the OCR stand-in and confirms them, from the check-in form. */
    static void recognizeIdCard(Activity form) throws Exception {
        Host.clickText(form.getWindow().getDecorView(), "身份证拍照识别");
        Activity recognize = Host.next(form);
        photo("front.jpg", "name=赵磊\naddress=深圳市福田区枫林路8号\nidNumber=440304198805051234\ngender=男\nethnic=汉\n");
        Host.click(recognize.findViewById(R.id.fl_side1));
        runForResult(recognize);
        photo("back.jpg", "issueAuthority=深圳市公安局福田分局\nsignDate=20150101\nexpiryDate=20350101\n");
        Host.click(recognize.findViewById(R.id.fl_side2));
        runForResult(recognize);
        Host.clickText(recognize.getWindow().getDecorView(), "下一步");
        Activity confirm = Host.next(recognize);
        Host.clickText(confirm.getWindow().getDecorView(), "确认");
        Host.returnResult(confirm, recognize);
        Host.returnResult(recognize, form);
    }

    @Test
    public void tenantStaysShortUntilTheChosenLeaseEndAndShowsThreeContractPages() throws Exception {
        Activity form = checkinWithAHouse("我是租户");
        Host.clickText(form.getWindow().getDecorView(), "身份证拍照识别");
        assertEquals("请点击选择租房日期", ShadowToast.getTextOfLatestToast());
        Host.click(form.findViewById(R.id.tv_check_date));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, 5, 30);
        Host.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2030-06-30", ((TextView) form.findViewById(R.id.tv_check_date)).getText().toString());
        recognizeIdCard(form);
        for (int card : new int[]{R.id.tv_liveCard1_label, R.id.tv_liveCard2_label, R.id.tv_liveCard3_label}) {
            photo("page" + card + ".jpg", null);
            Host.click(form.findViewById(card));
            runForResult(form);
        }
        Host.click(form.findViewById(R.id.btn_submit));
        Map<String, Object> stored = server.list("registrations").get(0);
        assertEquals(3, ((Number) stored.get("applyType")).intValue());
        assertEquals(2, ((Number) stored.get("liveType")).intValue());
        assertTrue(String.valueOf(stored.get("checkEndDate")).startsWith("2030-06-30"));
    }

    @Test
    public void aRetakenRealNamePhotoIsUploadedAndItsAddressReturned() throws Exception {
        Host.logInResident();
        Host.cameraReady();
        // Nothing in the app starts this photo screen; it is started as Android would, with the stored photo.
        Activity real = Host.start(new Intent(RuntimeEnvironment.getApplication(), TestUploadRealNameActivity.class)
                .putExtra("realImgUrl", "/upload/old.jpg"));
        Host.click(real.findViewById(R.id.uploadButton));
        Host.answerCamera(real);
        Host.click(real.findViewById(R.id.uploadButton));
        assertTrue(real.isFinishing());
        String url = shadowOf(real).getResultIntent().getStringExtra("realImgUrl");
        assertTrue(url.contains("/upload/") && !url.equals("/upload/old.jpg"));
    }

    @Test
    public void filingSeveralHousesAtOnce() throws Exception {
        deviceAt(22.5405, 113.9442);
        Host.logInResident();
        // Nothing in the app starts this community list; it is started as Android would.
        Activity communities = Host.start(new Intent(RuntimeEnvironment.getApplication(),
                com.norvizo.watchfield.activity.checkintest.TestChooseCommunityActivity.class));
        ListView list = (ListView) communities.findViewById(R.id.list_es_building);
        // The communities within 2 km of the device at 银杏苑, nearest first; 枫林小区 (11 km) is not among them.
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof BlockInfoVo) codes.add(((BlockInfoVo) list.getAdapter().getItem(i)).getBlockCode());
        }
        assertEquals(Arrays.asList("1001", "1003", "5001"), codes);
        clickItem(list, block(list, "1001"));
        Activity identity = Host.next(communities);
        Host.clickText(identity.getWindow().getDecorView(), "我是同住人");
        Activity form = Host.next(identity);
        Host.click(form.findViewById(R.id.apt_building_list));
        Activity building = Host.next(form);
        clickFirstItem((ListView) building.findViewById(R.id.lv_appointment_list));
        Host.returnResult(building, form);
        Host.click(form.findViewById(R.id.apt_unit_list));
        Activity unit = Host.next(form);
        clickFirstItem((ListView) unit.findViewById(R.id.list));
        Host.returnResult(unit, form);
        // Both houses of the unit, from the multi-select list.
        Host.click(form.findViewById(R.id.apt_house_list));
        Activity houses = Host.next(form);
        ListView houseList = (ListView) houses.findViewById(R.id.list_es_building);
        for (int i = 0; i < houseList.getAdapter().getCount(); i++) {
            if (houseList.getAdapter().getItem(i) != null) {
                houseList.performItemClick(null, i, houseList.getAdapter().getItemId(i));
            }
        }
        Host.click(houses.findViewById(R.id.txt_right));
        Host.returnResult(houses, form);
        photo("deed1.jpg", null);
        Host.click(form.findViewById(R.id.livecard_item_1));
        runForResult(form);
        photo("deed2.jpg", null);
        Host.click(form.findViewById(R.id.livecard_item_2));
        runForResult(form);
        Host.click(form.findViewById(R.id.btn_checkin_submit));
        assertTrue(Host.next(form) instanceof CheckinResultActivity);
        assertEquals("1001010101,1001010102", server.list("recordChecks").get(0).get("houseCodes"));
    }

    @Test
    public void anUnverifiedResidentReadsTheIdCardWithTheFaceCutFromIt() throws Exception {
        server.list("accounts").get(1).put("checkFlag", 0);
        Activity form = entryCheckinWithAHouse((MainActivity) Host.logIn("13800000002", "Neighbor123"), new Activity[1]);
        Host.click(form.findViewById(R.id.livecard_hint));
        Activity recognize = Host.next(form);
        photo("front.jpg", "name=李娜\naddress=深圳市福田区枫林路8号\nidNumber=440305199203031234\ngender=女\nethnic=汉\n");
        Host.clickText(recognize.getWindow().getDecorView(), "点击拍摄身份证人像面");
        runForResult(recognize);
        photo("back.jpg", "issueAuthority=深圳市公安局福田分局\nsignDate=20150101\nexpiryDate=20350101\n");
        Host.clickText(recognize.getWindow().getDecorView(), "点击拍摄身份证国徽面");
        runForResult(recognize);
        Host.clickText(recognize.getWindow().getDecorView(), "下一步");
        Activity confirm = Host.next(recognize);
        assertEquals("李娜", ((TextView) confirm.findViewById(R.id.edit_name)).getText().toString());
        assertTrue(((android.widget.ImageView) confirm.findViewById(R.id.image_portrait)).getDrawable() != null);
        Host.clickText(confirm.getWindow().getDecorView(), "确认");
        Host.returnResult(confirm, recognize);
        Host.returnResult(recognize, form);
        // Now the residence proof may be photographed.
        photo("deed1.jpg", null);
        Host.click(form.findViewById(R.id.livecard_item_1));
        assertTrue(Host.next(form) instanceof com.baidu.ocr.ui.camera.CameraActivity);
    }

    @Test
    public void coResidentAlsoPhotographsTheOwnersIdCard() throws Exception {
        Activity form = checkinWithAHouse("我是同住人");
        recognizeIdCard(form);
        for (int card : new int[]{R.id.tv_liveCard1_label, R.id.tv_liveCard2_label}) {
            photo("page" + card + ".jpg", null);
            Host.click(form.findViewById(card));
            runForResult(form);
        }
        Host.click(form.findViewById(R.id.btn_submit));
        assertEquals("请上传居住凭证", ShadowToast.getTextOfLatestToast());
        // The third card is taken with the ID-card camera.
        photo("owner-id.jpg", null);
        Host.click(form.findViewById(R.id.tv_liveCard3_label));
        assertEquals("IDCardFront", runForResult(form).getIntent().getStringExtra("contentType"));
        Host.click(form.findViewById(R.id.btn_submit));
        assertEquals(2, ((Number) server.list("registrations").get(0).get("applyType")).intValue());
    }
}
