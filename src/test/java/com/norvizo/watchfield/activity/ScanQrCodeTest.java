package com.norvizo.watchfield.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Environment;

import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.activity.auth.CheckIdentityActivity;
import com.norvizo.watchfield.activity.house.AddHouseFailureActivity;
import com.norvizo.watchfield.activity.house.AddHouseSuccessActivity;
import com.norvizo.watchfield.activity.open.MyHtmlActivity;
import com.norvizo.watchfield.activity.student.StudentsInfoCheckActivity;
import com.norvizo.watchfield.util.CodecUtil;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.QrCodeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import backend.BackendServer;

/** Scanning a QR code from the home screen, from a picture in the album (the camera is the host's part). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanQrCodeTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.soundsPlay();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Scans a picture of a QR code holding the text, picked from the album, and returns the screen that follows. */
    private static Activity scan(String text) throws InterruptedException {
        return scan(Host.logInResident(), text);
    }

    private static Activity scan(MainActivity main, String text) throws InterruptedException {
        return scan(main, text, "_data");
    }

    /** As above, from an album whose cursor gives the picture's path under the named column. */
    private static Activity scan(MainActivity main, String text, final String pathColumn) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Host.click(main.findViewById(R.id.scan_button));
        Activity scanner = Host.next(main);

        final String picture = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/qr.jpg";
        new File(picture).getParentFile().mkdirs();
        QrCodeUtil.saveQrCode(text, 400, 400, null, picture, null, null);
        Host.click(scanner.findViewById(R.id.scan_pic_album));
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        // The album answers with a document URI; a cursor reads a column it lacks as a real one does.
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return column.equals(pathColumn) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                if (column != 0) {
                    throw new CursorIndexOutOfBoundsException(column, 1);
                }
                return picture;
            }

            @Override
            public void close() {
            }
        });
        int toasts = ShadowToast.shownToastCount();
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Decoding runs on its own thread; its answer leads to a dialog or to the next screen.
        for (int i = 0; i < 200 && !scanner.isFinishing() && !(ShadowDialog.getLatestDialog() instanceof MessageDialog)
                && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(20);
            Host.idle();
        }
        return scanner;
    }

    @Test
    public void scanAHouseCodeAndMoveIn() throws Exception {
        Activity scanner = scan("LOOKDOOR-H-1001010102");
        Dialog confirm = ShadowDialog.getLatestDialog();
        Host.click(confirm.findViewById(R.id.cancel));
        assertEquals(AddHouseSuccessActivity.class.getName(),
                shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
        boolean livesThere = false;
        for (Map<String, Object> live : server.list("lives")) {
            livesThere |= "1001010102".equals(live.get("houseCode")) && "13800000001".equals(live.get("loginNumber"));
        }
        assertTrue(livesThere);
    }

    @Test
    public void anUncertifiedScanLeadsToTheIdentityCheckForThatHouse() throws Exception {
        Activity scanner = scan((MainActivity) Host.logIn("13900000006", "Newcomer123"), "LOOKDOOR-H-1001010102");
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        Activity failure = Host.next(scanner);
        assertEquals(AddHouseFailureActivity.class, failure.getClass());
        Host.click(failure.findViewById(R.id.btn_add_retry));
        Intent check = shadowOf(failure).getNextStartedActivityForResult().intent;
        assertEquals(CheckIdentityActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("1001010102", check.getStringExtra(App.getInstance().getHelper().getHouseCodeKey()));
    }

    @Test
    public void contractCodeOpensTheContractPage() throws Exception {
        Activity scanner = scan("LookDoorContract&" + CodecUtil.encode("{\"userInfo\":\"9001\"}"));
        Intent page = shadowOf(scanner).getNextStartedActivity();
        assertEquals(MyHtmlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(LookdoorApi.apiBaseUrl + "/contract/nolog/getDetail.do?id=9001&isApp=2", page.getStringExtra("agreeUrl"));
    }

    @Test
    public void aPictureFromAnAlbumThatGivesNoPathIsReadAsNoCode() throws Exception {
        Activity scanner = scan(Host.logInResident(), "LOOKDOOR-S-1001", "_display_name");
        assertFalse(scanner.isFinishing());
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studentCodeOpensTheStudentCheck() throws Exception {
        Activity scanner = scan("LOOKDOOR-S-1001");
        assertEquals(StudentsInfoCheckActivity.class.getName(),
                shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
    }
}
