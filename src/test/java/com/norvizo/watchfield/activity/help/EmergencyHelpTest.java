package com.norvizo.watchfield.activity.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.discover.MyfamilyActivity;
import com.norvizo.watchfield.common.PoiItems;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;
import backend.BackendServer;

/** Emergency help: numbers, finding a relative, a missing child, a lost pet. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EmergencyHelpTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity openEmergency() {
        return openEmergency("13800000001", "Resident123");
    }

    private Activity openEmergency(String phone, String password) {
        MainActivity main = (MainActivity) Host.logIn(phone, password);
        Host.click(main.findViewById(R.id.main_open_door));
        Activity door = Host.next(main);
        Host.click(door.findViewById(R.id.emergencyButton));
        return Host.next(door);
    }

    @Test
    public void emergencyNumbersListDetailAndDial() {
        Activity emergency = openEmergency();
        Host.click(emergency.findViewById(R.id.emergency_phone));
        Activity list = Host.next(emergency);
        ListView listView = (ListView) list.findViewById(R.id.xlistview);
        // The community's three numbers, each under its type (header row first).
        assertEquals(3, listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount());
        View row = listView.getAdapter().getView(2, null, listView);
        assertEquals("社区民警", ((TextView) row.findViewById(R.id.emergency_type_text)).getText().toString());
        shadowOf(listView).performItemClick(2);
        Activity detail = Host.next(list);
        assertEquals("王警官", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("012345", ((TextView) detail.findViewById(R.id.policeNumber)).getText().toString());
        Host.click(detail.findViewById(R.id.phone_layout));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0755-80000110", dial.getDataString());
        // The list dials as well.
        TextView number = (TextView) row.findViewById(R.id.emergency_phone_text);
        Host.click(number);
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        assertEquals("tel:" + number.getText(), shadowOf(list).getNextStartedActivity().getDataString());
    }

    @Test
    public void emergencyNumbersFailedOfflineShowOnRetry() {
        Activity emergency = openEmergency();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        String reachable = LookdoorApi.apiBaseUrl;
        shadowOf(network).setActiveNetworkInfo(null);
        LookdoorApi.apiBaseUrl = "http://127.0.0.1:1";
        Host.click(emergency.findViewById(R.id.emergency_phone));
        Activity list = Host.next(emergency);
        assertEquals(View.VISIBLE, list.findViewById(R.id.error_network_layout).getVisibility());
        shadowOf(network).setActiveNetworkInfo(online);
        LookdoorApi.apiBaseUrl = reachable;
        Host.click(list.findViewById(R.id.en_again_load_tv));
        assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.error_network_layout).getVisibility());
    }

    @Test
    public void aRescueTypeTappedAfterTheAmountFailedLeavesNoLoadingShown() {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.main_open_door));
        Activity door = Host.next(main);
        String reachable = LookdoorApi.apiBaseUrl;
        LookdoorApi.apiBaseUrl = "http://127.0.0.1:1";
        Host.click(door.findViewById(R.id.emergencyButton));
        Activity emergency = Host.next(door);
        LookdoorApi.apiBaseUrl = reachable;
        Host.click(emergency.findViewById(R.id.emergency_find_person));
        assertEquals("王芳", ((TextView) Host.next(emergency).findViewById(R.id.txtNameRight)).getText().toString());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        }
    }

    @Test
    public void findRelativeWithPhotoPublishesAndShowsTheTask() throws Exception {
        Activity emergency = openEmergency();
        Host.click(emergency.findViewById(R.id.emergency_find_person));
        Activity help = Host.next(emergency);
        assertEquals("王芳", ((TextView) help.findViewById(R.id.txtNameRight)).getText().toString());
        assertEquals(2, ((ListView) help.findViewById(R.id.listSupportContent)).getAdapter().getCount());
        takePhoto(help, R.id.vEmRight);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(help);
        Host.waitUntil(() -> ((GridView) help.findViewById(R.id.gridHelpPhotos)).getAdapter().getCount() == 2);
        Host.clickLater(help.findViewById(R.id.submitBtn));
        Host.waitUntil(help::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> lost = last(server.list("lost"));
        assertEquals("王芳", lost.get("lostPersonName"));
        assertEquals("帮忙转发寻人信息", lost.get("remark"));
        assertEquals(1, ((List<?>) lost.get("imageList")).size());

        // The open request is waiting for helpers: the next visit offers the task list.
        Host.click(emergency.findViewById(R.id.emergency_find_person));
        Activity again = Host.next(emergency);
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.enter));
        Activity tasks = Host.next(again);
        assertTrue(tasks instanceof TaskManagerListActivity);
        ListView taskList = (ListView) tasks.findViewById(R.id.listview);
        View task = taskList.getAdapter().getView(taskList.getHeaderViewsCount(), null, taskList);
        assertEquals("王芳", ((TextView) task.findViewById(R.id.lost_differentiate)).getText().toString());
        assertEquals("客服联系中", ((TextView) task.findViewById(R.id.lost_states)).getText().toString());
    }

    @Test
    public void missingChildWithPhotoPositionContactAndTimeIsPublished() throws Exception {
        Activity emergency = openEmergency();
        Host.click(emergency.findViewById(R.id.emergency_missing_children));
        Activity release = Host.next(emergency);
        assertEquals("张小宝", ((TextView) release.findViewById(R.id.txtNameRight)).getText().toString());
        takePhoto(release, R.id.vEmRight);
        Host.returnResult(Host.next(release), release);
        pickPosition(release, R.id.layAddressRight);
        editContact(release, R.id.layContactRight, "王芳");
        Host.clickLater(release.findViewById(R.id.layTimeRight));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2024, 5, 1);
        TimePicker time = (TimePicker) picker.findViewById(R.id.time_picker);
        time.setCurrentHour(15);
        time.setCurrentMinute(30);
        Host.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2024-06-01 15:30", ((TextView) release.findViewById(R.id.txtTimeRight)).getText().toString());

        // The child's balance (0) does not cover the community's fee (10.00): the payment check,
        // as written, lets the notice go out.
        Host.clickLater(release.findViewById(R.id.submitBtn));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> lost = last(server.list("lost"));
        assertEquals(2L, lost.get("category"));
        assertEquals("王芳", lost.get("contactPerson"));
        assertEquals("银杏苑中心广场", lost.get("lostAddress"));
        assertTrue(String.valueOf(lost.get("lostTime")).startsWith("2024-06-01 15:30"));
        assertTrue(String.valueOf(lost.get("currentImgPath")).contains("/upload/"));
        assertTrue(String.valueOf(lost.get("lostAddressImgPath")).contains("/upload/"));
        // Published: the release screen and emergency help close.
        Host.returnResult(release, emergency);
        assertTrue(emergency.isFinishing());
    }

    @Test
    public void lostPetWithGalleryPhotoAndNewContactPhoneIsPublished() throws Exception {
        Activity emergency = openEmergency();
        Host.click(emergency.findViewById(R.id.emergency_missing_pet));
        Activity release = Host.next(emergency);
        assertEquals("豆豆", ((TextView) release.findViewById(R.id.textView_petname_lost)).getText().toString());
        // The gallery as the host: the picked picture is copied and cropped.
        File picture = Host.writePicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dog.jpg"));
        Host.cameraReady();
        Host.clickLater(release.findViewById(R.id.headImageView));
        Host.click(Host.actionSheetItem(1));
        Intent gallery = shadowOf(release).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(release).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Host.idle();
        Host.returnResult(Host.next(release), release);
        pickPosition(release, R.id.addressLinear);
        editContact(release, R.id.imageView_contactMobile_lost, "13900000009");

        Host.clickLater(release.findViewById(R.id.submitButton));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> lost = last(server.list("lost"));
        assertEquals(3L, lost.get("category"));
        assertEquals("豆豆", lost.get("lostPersonName"));
        assertEquals("13900000009", lost.get("contactNum"));
        assertTrue(String.valueOf(lost.get("currentImgPath")).contains("/upload/"));
        Host.returnResult(release, emergency);
        assertTrue(emergency.isFinishing());
    }

    @Test
    public void aBalanceThatCoversTheFeeIsRefusedUntilPaid() throws Exception {
        // Nothing in the app pays: a balance that covers the fee keeps both notices unpublished.
        for (Map<String, Object> record : server.list("family")) record.put("money", 30);
        server.list("pets").get(0).put("money", 30);
        Activity emergency = openEmergency();
        Host.click(emergency.findViewById(R.id.emergency_missing_children));
        Activity child = Host.next(emergency);
        takePhoto(child, R.id.vEmRight);
        Host.returnResult(Host.next(child), child);
        pickPosition(child, R.id.layAddressRight);
        Host.clickLater(child.findViewById(R.id.submitBtn));
        assertEquals("请先确认支付求助费用", ShadowToast.getTextOfLatestToast());

        Host.click(emergency.findViewById(R.id.emergency_missing_pet));
        Activity pet = Host.next(emergency);
        takePhoto(pet, R.id.headImageView);
        Host.returnResult(Host.next(pet), pet);
        pickPosition(pet, R.id.addressLinear);
        Host.clickLater(pet.findViewById(R.id.submitButton));
        assertEquals("请先完成支付", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.list("lost").size());
    }

    private static Map<String, Object> last(List<Map<String, Object>> items) {
        return items.get(items.size() - 1);
    }

    @Test
    public void withoutAPetTheResidentIsOfferedToAddOne() {
        // The neighbour has registered no pet.
        Activity emergency = openEmergency("13800000002", "Neighbor123");
        Host.click(emergency.findViewById(R.id.emergency_missing_pet));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("还没有添加宠物？", ((TextView) prompt.findViewById(R.id.title)).getText().toString());
        Host.click(prompt.findViewById(R.id.cancel));
        assertTrue(Host.next(emergency) instanceof MyfamilyActivity);
    }

    @Test
    public void aPlaceOutsideTheMapsCityIsRefused() throws Exception {
        Activity emergency = openEmergency();
        Host.click(emergency.findViewById(R.id.emergency_missing_children));
        Activity release = Host.next(emergency);
        takePhoto(release, R.id.vEmRight);
        Host.returnResult(Host.next(release), release);
        pickPosition(release, R.id.layAddressRight, "东莞市");
        Host.clickLater(release.findViewById(R.id.submitBtn));
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("您发布的位置已超出所在范围\n请重新选择", ((TextView) refusal.findViewById(R.id.content)).getText().toString());
        assertEquals(2, server.list("lost").size());
    }

    @Test
    public void aContactLeftUnsavedIsKeptAsADraftOnly() {
        Activity emergency = openEmergency();
        Host.click(emergency.findViewById(R.id.emergency_missing_children));
        Activity release = Host.next(emergency);
        Host.clickLater(release.findViewById(R.id.layContactRight));
        Activity contact = Host.next(release);
        assertEquals("张伟", ((EditText) contact.findViewById(R.id.edit_modify_content)).getText().toString());
        ((EditText) contact.findViewById(R.id.edit_modify_content)).setText("李四");
        Host.click(contact.findViewById(R.id.title_back_img));
        Host.returnResult(contact, release);
        assertEquals("张伟", ((TextView) release.findViewById(R.id.layContactRight)).getText().toString());
        // The next edit starts from the draft.
        Host.clickLater(release.findViewById(R.id.layContactRight));
        Activity again = Host.next(release);
        assertEquals("李四", ((EditText) again.findViewById(R.id.edit_modify_content)).getText().toString());
    }

    /** Changes a contact field of the release screen on the contact screen, and saves it. */
    private static void editContact(Activity release, int field, String value) {
        Host.clickLater(release.findViewById(field));
        Activity contact = Host.next(release);
        ((EditText) contact.findViewById(R.id.edit_modify_content)).setText(value);
        Host.click(contact.findViewById(R.id.tv_title_save));
        Host.returnResult(contact, release);
    }

    /** The map position picker's answer (the picker itself is another job's). */
    private void pickPosition(Activity screen, int row) throws Exception {
        pickPosition(screen, row, "深圳市");
    }

    private void pickPosition(Activity screen, int row, String placeCity) throws Exception {
        Host.clickLater(screen.findViewById(row));
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        File snapshot = Host.writePicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "map.jpg"));
        PoiItems place = new PoiItems();
        place.setCityName(placeCity);
        place.setAddress("银杏苑中心广场");
        Intent result = new Intent().putExtra("poiItems", place).putExtra("city", "深圳市").putExtra("path", snapshot.getPath());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, result);
        Host.idle();
    }

    /** Takes a photo for the screen's photo view: the action sheet's camera item, the camera answers. */
    private void takePhoto(Activity screen, int photoView) throws Exception {
        Host.cameraReady();
        Host.clickLater(screen.findViewById(photoView));
        Host.click(Host.actionSheetItem(0));
        Host.answerCamera(screen);
    }
}
