/*
 * Exercises the My houses screens end to end against a fresh local backend for each test. The
 * static helpers walk the UI from the More tab to the house list, to one house and onward, and
 * must be chained in that order: openMyHouses needs a logged-in MainActivity, and openMyHouse and
 * scanAndBind need the list it returns. Tests seed or read the server's in-memory lists (lives,
 * accounts, ownerChecks, doorplates) to set up a case and to check what the app sent. Pictures the
 * app must pick are drawn on the JVM with ImageIO, a ZXing QR code or a blank photo, and written
 * to the emulated public Pictures folder.
 */
package com.norvizo.watchfield.activity.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.auth.CheckIdentityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer;

/** My houses: the list, adding one by its QR code, its residents, owner certification, door plate. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HouseTest {

    /**
     * Recreated in setUp and stopped in tearDown. Tests change its lists before driving the UI, so
     * the app reads the changed seed.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The resident's houses, from the More tab's grid. */
    static Activity openMyHouses(MainActivity main) {
        Host.click(main.findViewById(R.id.tab_more));
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        // The click passes the adapter's own id for cell 0, the same id a real tap on the My
        // houses entry would report.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        Host.idle();
        return Host.next(main);
    }

    /** A picture of a QR code holding the text, in the public Pictures folder. */
    static File qrImage(String text) throws Exception {
        // ZXing encodes the text at the requested 240 by 240 size. Each set module becomes a black
        // pixel (0) and each clear one a white pixel (0xFFFFFF).
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs lets the write succeed on fresh emulated storage. The fixed name qr.png means
        // each call overwrites the previous code image.
        folder.mkdirs();
        File file = new File(folder, "qr.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void myHousesListAndAddOneByScanningItsCode() throws Exception {
        Activity list = openMyHouses(Host.logInResident());
        ListView houses = (ListView) list.findViewById(R.id.my_house_list);
        // Adapter position 1 is the first house because position 0 is a header row; openMyHouse
        // clicks the same position.
        assertEquals("1001010101", ((ResidentLiveVo) houses.getAdapter().getItem(1)).getHouseCode());

        // Scanning the house's code asks whether to bind it; binding opens the success page.
        scanAndBind(list, "LOOKDOOR-1001010102");
        Activity success = Host.next(list);
        assertEquals("验证成功", ((TextView) success.findViewById(R.id.tv_base_title)).getText().toString());
        boolean bound = false;
        // The binding is checked on the server. Some lives entry must pair the logged-in
        // resident's number with 1001010102, the house code that follows the LOOKDOOR- prefix in
        // the scanned text.
        for (Map<String, Object> live : server.list("lives")) {
            bound |= "13800000001".equals(live.get("loginNumber")) && "1001010102".equals(live.get("houseCode"));
        }
        assertTrue(bound);
    }

    /** Scans the house's code from the album in My houses (More tab) and confirms binding it. */
    static void scanAndBind(Activity list, String code) throws Exception {
        Host.click(list.findViewById(R.id.add_btn));
        Activity choose = Host.next(list);
        // Both permissions are granted before the scan option is tapped, so the tap that needs
        // them does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.click(choose.findViewById(R.id.ll_addhouse_scan));
        // The device plays the scanner's beep.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Activity scanner = Host.next(choose);
        Host.click(scanner.findViewById(R.id.scan_pic_album));
        // The QR image comes back as the album pick. The scanner decodes it and finishes itself,
        // and waitUntil waits for that.
        Host.pickImage(scanner, qrImage(code));
        Host.waitUntil(scanner::isFinishing);
        // Robolectric does not deliver activity results on its own, so they are passed back by
        // hand: scanner to chooser, then chooser to list. The list then shows the binding dialog.
        Host.returnResult(scanner, choose);
        Host.returnResult(choose, list);
        // The dialog view with id cancel is the one that goes on to bind here. The callers next
        // collect the result page started from the list.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
    }

    @Test
    public void uncertifiedResidentIsRefusedAndSentToIdentityCheckForThatHouse() throws Exception {
        // Entry 1 of accounts is the second seeded account, the one logged in below. A
        // certificateCheckFlag of "0" marks it uncertified, so binding is refused.
        server.list("accounts").get(1).put("certificateCheckFlag", "0");
        Activity list = openMyHouses((MainActivity) Host.logIn("13800000002", "Neighbor123"));
        scanAndBind(list, "LOOKDOOR-1001010102");
        Activity failure = Host.next(list);
        assertEquals("验证失败", ((TextView) failure.findViewById(R.id.tv_base_title)).getText().toString());
        Host.click(failure.findViewById(R.id.btn_add_retry));
        // Only the intent is inspected and the identity screen is never launched. The intent must
        // target CheckIdentityActivity and carry the scanned house code.
        Intent identity = shadowOf(failure).getNextStartedActivity();
        assertEquals(CheckIdentityActivity.class.getName(), identity.getComponent().getClassName());
        assertEquals("1001010102", identity.getStringExtra("houseCode"));
    }

    /** The resident's first house, from My houses. */
    static Activity openMyHouse(Activity list) {
        ListView houses = (ListView) list.findViewById(R.id.my_house_list);
        // The click passes no view, only position 1 (the first house after the header) and its
        // adapter id.
        houses.performItemClick(null, 1, houses.getAdapter().getItemId(1));
        return Host.next(list);
    }

    @Test
    public void houseResidentsAndMovingAnotherOneOut() {
        Activity house = openMyHouse(openMyHouses(Host.logInResident()));
        GridView residents = (GridView) house.findViewById(R.id.gridView);
        assertEquals("2", ((TextView) house.findViewById(R.id.txtCount)).getText().toString());
        // The other resident's page, then moving her out.
        int other = residents.getNumColumns() + 1;
        residents.performItemClick(null, other, residents.getAdapter().getItemId(other));
        Activity info = Host.next(house);
        assertEquals("13800000003的信息", ((TextView) info.findViewById(R.id.main_titletext)).getText().toString());
        Host.click(info.findViewById(R.id.resident_leave_room));
        Activity out = Host.next(info);
        ((TextView) out.findViewById(R.id.edtRemark)).setText("已搬走");
        Host.click(out.findViewById(R.id.btnConfirm));
        // The move-out page must finish as soon as it is confirmed. No lives entry on the server
        // may then name the moved-out resident.
        assertTrue(out.isFinishing());
        for (Map<String, Object> live : server.list("lives")) {
            assertTrue(!"王芳".equals(live.get("residentname")));
        }
    }

    @Test
    public void anotherResidentsPageShowsHerName() {
        Activity house = openMyHouse(openMyHouses(Host.logInResident()));
        GridView residents = (GridView) house.findViewById(R.id.gridView);
        int other = residents.getNumColumns() + 1;
        residents.performItemClick(null, other, residents.getAdapter().getItemId(other));
        assertEquals("王芳", ((TextView) Host.next(house).findViewById(R.id.residentname_textview)).getText().toString());
    }

    /** Returns to an activity that another one covered: Android restarts and resumes it. */
    static void returnTo(Activity activity) {
        // An activity covered by another one is not brought back by Robolectric when that one
        // finishes. Restart, start and resume are called in the order the platform uses, so code
        // that runs on return, such as showing a picked photo, gets to run.
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        Host.idle();
    }

    /** A photo (a plain JPEG) in the public Pictures folder. */
    static File photo(String name) throws Exception {
        // A new BufferedImage is all black. It is enough here because only a readable JPEG file is
        // needed.
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File file = new File(folder, name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    @Test
    public void ownerCertificationWithAPhotoFromTheAppsPicker() throws Exception {
        // No owner is on record for the house yet.
        server.list("lives").get(0).put("isOwner", 0);
        Host.putInGallery(photo("deed.jpg"));
        Activity house = openMyHouse(openMyHouses(Host.logInResident()));
        Host.click(house.findViewById(R.id.txtApply));
        Activity check = Host.next(house);
        Host.click(check.findViewById(R.id.apply_btn));
        Activity images = Host.next(check);
        ((CheckBox) images.findViewById(R.id.checkBoxHouseOwner)).setChecked(true);
        GridView grid = (GridView) images.findViewById(R.id.gridview);
        // Granted before the add cell is tapped, so the photo source dialog opens without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // While no photo is chosen, cell 0 of the image grid is the add-photo cell.
        grid.performItemClick(null, 0, 0);
        Host.idle();
        // The album option leads into the app's own folder and picture pickers, not the system
        // gallery.
        Host.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册中选择");
        Activity folders = Host.next(images);
        GridView folderGrid = (GridView) folders.findViewById(R.id.photo_gridview);
        // Folder 0 holds the deed photo put in the gallery above. Picture 0 is that photo: it is
        // ticked through its image view and then confirmed.
        folderGrid.performItemClick(null, 0, 0);
        Activity pictures = Host.next(folders);
        GridView pictureGrid = (GridView) pictures.findViewById(R.id.photo_gridview);
        Host.click(pictureGrid.getChildAt(0).findViewById(R.id.image));
        Host.click(pictures.findViewById(R.id.confirm_button));
        // Once the images screen resumes, the grid grows from the add cell alone to the photo plus
        // the add cell, a count of 2.
        returnTo(images);
        Host.waitUntil(() -> grid.getAdapter().getCount() == 2);
        Host.click(images.findViewById(R.id.btnSubmit));
        Activity result = Host.next(images);
        assertEquals("房主认证审核中...", ((TextView) result.findViewById(R.id.tvStatusText)).getText().toString());
        assertEquals("银杏苑1栋1单元101", ((TextView) result.findViewById(R.id.addressText)).getText().toString());
        assertEquals("440305199001011234", ((TextView) result.findViewById(R.id.tvCertification)).getText().toString());
        // Entry 1 of ownerChecks is the new request, after the one seeded at 0. Exactly one image
        // path must have been uploaded with it.
        Map<String, Object> stored = server.list("ownerChecks").get(1);
        assertEquals("1001010101", stored.get("houseCode"));
        assertEquals(1, ((List<?>) stored.get("imagePaths")).size());
    }

    @Test
    public void doorPlateSettingsFromTheHintPageWithACroppedPhoto() throws Exception {
        Activity house = openMyHouse(openMyHouses(Host.logInResident()));
        Host.click(house.findViewById(R.id.btnAdd));
        // No door-plate settings yet: the hint page comes first.
        Activity hint = Host.next(house);
        // The doorplates seed has no nickname yet, so the add button opens the hint page first.
        // doorPlateAlreadySetOpensItsSettingsWithoutTheHint covers the case where a nickname is
        // set.
        assertTrue(hint instanceof HouseNumberSetHintActivity);
        Host.click(hint.findViewById(R.id.house_number_hint_btn));
        Activity plate = Host.next(hint);
        assertEquals("101", ((TextView) plate.findViewById(R.id.house_number)).getText().toString());
        ((TextView) plate.findViewById(R.id.number_describe_input)).setText("张家");
        ((TextView) plate.findViewById(R.id.house_number_phone)).setText("13800000009");
        Host.click(plate.findViewById(R.id.default_house_img));
        Host.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        // Picking the photo opens a crop screen. Its result is handed back to the plate page by
        // hand before saving.
        Host.pickImage(plate, photo("door.jpg"));
        Activity crop = Host.next(plate);
        Host.returnResult(crop, plate);
        // The header's right text button saves the form. The page must then finish, and the
        // server's first doorplate holds the typed nickname and phone plus a picture path under
        // /upload/, which shows the photo was uploaded.
        Host.click(plate.findViewById(R.id.header_right_textbtn));
        assertTrue(plate.isFinishing());
        Map<String, Object> stored = server.list("doorplates").get(0);
        assertEquals("张家", stored.get("houseNickname"));
        assertEquals("13800000009", stored.get("telephone"));
        assertTrue(String.valueOf(stored.get("housePicPath")).contains("/upload/"));
    }

    @Test
    public void aHouseWithAnOwnerTakesNoOwnerCertification() {
        Activity house = openMyHouse(openMyHouses(Host.logInResident()));
        Host.click(house.findViewById(R.id.txtApply));
        Activity check = Host.next(house);
        Host.click(check.findViewById(R.id.apply_btn));
        // The seeded owner is still on record, so the apply button shows a toast and starts no
        // activity.
        assertEquals("当前房屋已有房主", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void failedOwnerCertificationShowsTheReasonAndOffersToResubmit() {
        // The neighbour's earlier certification was refused (seed).
        Activity house = openMyHouse(openMyHouses((MainActivity) Host.logIn("13800000002", "Neighbor123")));
        Host.click(house.findViewById(R.id.txtApply));
        Activity result = Host.next(house);
        assertEquals("房主信息认证失败", ((TextView) result.findViewById(R.id.tvStatusText)).getText().toString());
        assertEquals("认证失败的原因：房产证照片不清晰", ((TextView) result.findViewById(R.id.reasonText)).getText().toString());
        Host.click(result.findViewById(R.id.actionButton));
        // The action button offers the resubmission by opening the image page again.
        assertTrue(Host.next(result) instanceof CheckHouseHoldImageActivity);
    }

    @Test
    public void passedOwnerCertificationSaysSo() {
        // Setting checkFlag to 2 on the seeded check turns the second account's refused
        // certification into a passed one.
        server.list("ownerChecks").get(0).put("checkFlag", 2);
        Activity house = openMyHouse(openMyHouses((MainActivity) Host.logIn("13800000002", "Neighbor123")));
        Host.click(house.findViewById(R.id.txtApply));
        Activity result = Host.next(house);
        assertEquals("房主认证已通过", ((TextView) result.findViewById(R.id.tvStatusText)).getText().toString());
    }

    @Test
    public void doorPlateAlreadySetOpensItsSettingsWithoutTheHint() {
        // Any nickname on the seeded doorplate counts as settings on record. The hint page is then
        // skipped and the form opens prefilled with that nickname.
        server.list("doorplates").get(0).put("houseNickname", "张家");
        Activity house = openMyHouse(openMyHouses(Host.logInResident()));
        Host.click(house.findViewById(R.id.btnAdd));
        Activity plate = Host.next(house);
        assertTrue(plate instanceof HouseNumberSetActivity);
        assertEquals("张家", ((TextView) plate.findViewById(R.id.number_describe_input)).getText().toString());
    }
}
