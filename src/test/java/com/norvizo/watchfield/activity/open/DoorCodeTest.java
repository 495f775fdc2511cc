/*
 * Robolectric tests that open the garage door (cover flow position 2) from the door screen and
 * check whether it leads to a QR code page or a password page, run against a fresh BackendServer
 * for each test. Before the page is opened, communityOpensBy edits the server's live community
 * record, and that value decides which page appears. Each share is checked by taking the
 * ACTION_SEND intent out of the chooser, loading the image file it streams and reading it with
 * ZXing. awaitShare and the drawable loops poll because the code image and the share are made off
 * the main thread.
 */
package com.norvizo.watchfield.activity.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.view.scanner.decoding.BitmapLuminanceSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import backend.BackendServer;

/** The door's QR code and password pages, reached by the garage door (lock type 2), and their shares. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoorCodeTest {

    /**
     * A new server for each test, stopped in tearDown, so edits to its maps never carry over into
     * another test.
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

    /** The platform's door opening type of the resident's community (EnumStatus app_opendoor_type). */
    private void communityOpensBy(int type) {
        // Edits the server's map in place, so it must run before garageDoorPage. The type is
        // stored twice: as an integer at the top level and as a string inside dynamicConfig.
        Map<String, Object> community = server.list("communities").get(0);
        community.put("appOpendoorType", type);
        ((Map<String, Object>) community.get("dynamicConfig")).put("appOpendoorType", String.valueOf(type));
    }

    /**
     * Logs in again on every call, so each page starts from a fresh main screen. The returned
     * activity is whatever the door tap started.
     */
    private static Activity garageDoorPage() {
        Activity doors = OpenDoorTest.openDoorScreen(Host.logInResident());
        OpenDoorTest.tapDoor(doors, 2);
        return Host.next(doors);
    }

    /** Lets the page's worker thread finish and the main looper run what it posted. */
    private static Intent awaitShare(Activity page) throws InterruptedException {
        // Tries at most 200 rounds, about 8 s of wall time. idleFor moves the looper's clock
        // forward, while sleep gives the worker thread real time to post its result. The first
        // intent found is the share chooser.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent started = shadowOf(page).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing shared");
    }

    private static String decode(String path) throws Exception {
        // If the image holds no QR code, QRCodeReader throws NotFoundException, and the test fails
        // with that exception instead of an assertion.
        BitmapLuminanceSource source = new BitmapLuminanceSource(BitmapFactory.decodeFile(path));
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private static String sharedImage(Intent chooser) {
        // The chooser carries the real send intent in EXTRA_INTENT. The stream Uri's path is then
        // used directly as a local file path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
    }

    /**
     * Tapping the row opens the lv_users list in the same popup; the count row and the end time
     * row both fill this list. The click passes a null view and uses the position as the id.
     * Host.idle lets the click's handlers run before the caller reads the field.
     */
    private static void pick(View popup, int row, int position) {
        Host.click(popup.findViewById(row));
        ListView list = (ListView) popup.findViewById(R.id.lv_users);
        list.performItemClick(null, position, position);
        Host.idle();
    }

    @Test
    public void dailyCodeAndSharedCodeWithCountAndEndDate() throws Exception {
        // With type 2 the code is built on the device, so the count and end time chosen in the
        // share popup appear at the end of the decoded text.
        communityOpensBy(2);
        Activity page = garageDoorPage();
        ImageView code = (ImageView) page.findViewById(R.id.qr_image);
        // Waits up to 200 rounds of 20 ms for the image to be set; the assertNotNull that follows
        // fails if it never is.
        for (int i = 0; i < 200 && code.getDrawable() == null; i++) {
            Thread.sleep(20);
            Host.idle();
        }
        assertNotNull(code.getDrawable());
        assertEquals("银杏苑开门二维码", ((TextView) page.findViewById(R.id.qr_title_text)).getText().toString());

        Host.click(page.findViewById(R.id.qr_share_btn));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Position 2 of the count list shows as "2次" in et_input_count, and that 2 is the trailing
        // number checked at the end.
        pick(popup, R.id.ll_input_count, 2);
        assertEquals("2次", ((TextView) popup.findViewById(R.id.et_input_count)).getText().toString());
        pick(popup, R.id.ll_input_end_time, 2);
        // The page takes no second tap within a second of the share tap (BaseActivity.isNotFastClick).
        Thread.sleep(1000);
        Host.click(popup.findViewById(R.id.btn_confirm));

        // End time position 2 gives the end of tomorrow. Calendar.add carries across month and
        // year ends, so a run on the 31st expects the 1st of the next month at 23:59:59.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        String end = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 23:59:59";
        String shared = decode(sharedImage(awaitShare(page)));
        // Decoded text must end in "-<yyyy-MM-dd> 23:59:59-2", with hyphens around the end time
        // and the count last. On failure the message shows the decoded text.
        assertTrue(shared, shared.endsWith("-" + end + "-2"));
    }

    @Test
    public void thirdPartyCodeComesFromTheServerAndIsSharedAsShown() throws Exception {
        communityOpensBy(3);
        Activity page = garageDoorPage();
        ImageView code = (ImageView) page.findViewById(R.id.qr_image);
        for (int i = 0; i < 200 && code.getDrawable() == null; i++) {
            Thread.sleep(20);
            Host.idle();
        }
        assertNotNull(code.getDrawable());
        // The share is a picture of the page's code, as the server made it.
        Host.click(page.findViewById(R.id.qr_share_btn));
        // With type 3 there is no count or end time popup: the share tap leads straight to the
        // chooser, and the decoded text must start with the server's code prefix.
        assertTrue(decode(sharedImage(awaitShare(page))).startsWith("LOOKDOOR-3-1001-2001-"));
    }

    @Test
    public void passwordPageShowsTheCommunityPasswordAndSharesIt() throws Exception {
        // Without communityOpensBy, the server's starting community data leads to the password
        // page.
        Activity page = garageDoorPage();
        assertTrue(page instanceof ShowDoorPwdActivity);
        // "258013" is the community password as the server's starting data holds it.
        assertEquals("258013", ((TextView) page.findViewById(R.id.tv_door_password)).getText().toString());
        Host.click(page.findViewById(R.id.btn_share_door_pwd));
        // Only checks that the shared image file exists and is not empty; its content is not
        // decoded.
        assertTrue(new java.io.File(sharedImage(awaitShare(page))).length() > 0);
    }

    @Test
    public void passwordPageWithoutATypeInTheConfigShowsTheCommunityPassword() {
        ((Map<String, Object>) server.list("communities").get(0).get("dynamicConfig")).remove("appOpendoorType");
        // Only the dynamicConfig key is removed; the integer at the top level stays as the server
        // started it.
        Activity page = garageDoorPage();
        assertEquals("258013", ((TextView) page.findViewById(R.id.tv_door_password)).getText().toString());
    }
}
