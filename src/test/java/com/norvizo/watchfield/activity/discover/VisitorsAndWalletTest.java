/*
 * Robolectric UI tests that drive the visitor-invite and wallet screens against a backend, then
 * check both what the screens show and what the backend recorded. Each test logs a seeded account
 * in, starts a screen, clicks list rows, buttons and dialog buttons, and then follows the screen
 * that the click opened. Outgoing SMS intents are captured rather than sent, so the test can
 * assert their action, recipient and body. The only state the tests share is the server field:
 * setUp creates it before every test and tearDown stops it afterwards, so records written by one
 * test are never seen by the next.
 */
package com.norvizo.watchfield.activity.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.BackendServer;

/** Inviting visitors (by SMS from the contacts, by an invite code) and the wallet. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VisitorsAndWalletTest {

    /**
     * The backend for the current test; tests read its record lists ("inviteCodes", "refunds") to
     * see what the app actually sent.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones included, so each server is stopped before
        // the next setUp starts another.
        server.stop();
    }

    /** The phone's contacts, as the host holds them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so queries are passed on to it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes its columns from whatever projection the caller asks for, and the
            // one row below supplies four values in a fixed order (an id, a name, a phone number,
            // a zero). A projection of any other width would not fit the row. Selection, arguments
            // and sort order are ignored, so every query returns the same single contact.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {1L, "王芳", "13800000003", 0L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported; the test only needs query to work.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns no URI, and delete and update below report
            // zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void visitorInvitedBySmsFromTheContacts() throws Exception {
        // This registers Contacts under the system contacts authority, so the app's contact
        // queries reach the one-row cursor above instead of an empty provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Host.logInResident();
        Activity houses = Host.start(new Intent(RuntimeEnvironment.getApplication(), InviteFamilyHouseChooseActivity.class));
        ListView houseList = (ListView) houses.findViewById(R.id.housesList);
        // Adapter positions include header views, so the first house sits at the header count, not
        // at 0. The same value is passed as both position and id.
        int first = houseList.getHeaderViewsCount();
        houseList.performItemClick(houseList.getAdapter().getView(first, null, houseList), first, first);
        Activity contacts = Host.next(houses);
        ListView contactList = (ListView) contacts.findViewById(R.id.contactListView);
        // The list becomes visible only once the contacts have loaded; clicking before that would
        // hit an empty adapter.
        Host.waitUntil(() -> contactList.getVisibility() == View.VISIBLE);
        // The letter W, then the contact filed under it.
        contactList.performItemClick(contactList.getAdapter().getView(1, null, contactList), 1, 1);
        // Robolectric records the started intent instead of opening an SMS app, so its fields can
        // be read here.
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000003", sms.getDataString());
        // A containment check ties the test to the house address and door code without fixing the
        // rest of the message's wording.
        assertTrue(sms.getStringExtra("sms_body").contains("银杏苑1栋1单元101做客，请在门禁点击【密码开门】，输入【258013】"));
    }

    @Test
    public void visitorInviteCodeForAHouseFromHome() {
        MainActivity main = Host.logInResident();
        // The home entry is found by a tag equal to the string resource id, not by its visible
        // text.
        Host.click(main.getWindow().getDecorView().findViewWithTag(R.string.my_houses));
        Activity houses = Host.next(main);
        ListView list = (ListView) houses.findViewById(R.id.my_house_list);
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        Activity invite = Host.next(houses);
        // Opening the invite screen makes the backend store a code. The first stored entry must
        // belong to this resident and this house.
        Map<String, Object> code = server.list("inviteCodes").get(0);
        assertEquals("13800000001", code.get("phoneNun"));
        assertEquals("1001010101", code.get("houseCode"));
        // The first character of the stored code must appear in the first digit box, so the screen
        // shows the code the server issued.
        assertEquals(String.valueOf(code.get("code")).substring(0, 1), ((TextView) invite.findViewById(R.id.digit1)).getText().toString());
        Host.click(invite.findViewById(R.id.button1));
        // The shared SMS body has to quote the whole code inside the bracket pair.
        assertTrue(shadowOf(invite).getNextStartedActivity().getStringExtra("sms_body").contains("【" + code.get("code") + "】"));
    }

    @Test
    public void walletShowsTheBalanceAndAsksForTheDepositBack() {
        Host.logIn("13800000002", "Neighbor123");
        Activity purse = Host.start(new Intent(RuntimeEnvironment.getApplication(), MyPurseActivity.class));
        // Both amounts are shown with two decimals, matching the seeded account's values.
        assertEquals("5.00", ((TextView) purse.findViewById(R.id.tv_balance)).getText().toString());
        assertEquals("50.00", ((TextView) purse.findViewById(R.id.tv_deposit)).getText().toString());
        Host.click(purse.findViewById(R.id.btn_withdraw));
        // Withdrawing first opens a confirmation dialog. The refund is sent only after its confirm
        // button is clicked.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        assertEquals(View.VISIBLE, purse.findViewById(R.id.btn_pending).getVisibility());
        // The refund request asks for the whole deposit, stored as the same two-decimal string.
        assertEquals("50.00", server.list("refunds").get(0).get("amount"));
        // Next time the wallet shows the request as pending.
        Activity again = Host.start(new Intent(RuntimeEnvironment.getApplication(), MyPurseActivity.class));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_pending).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btn_withdraw).getVisibility());
    }
}
