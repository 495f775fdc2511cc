package com.norvizo.watchfield.activity.filing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Merchants: login, certification, and filing tenancy records. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FilingTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newMerchantLogsInCertifiesAndIsUnderReviewAtNextStart() throws Exception {
        // A resident who also runs a letting agency opens the merchant login: his account is filled in.
        Host.logIn("13800000002", "Neighbor123");
        Activity login = Host.start(new Intent(RuntimeEnvironment.getApplication(), BusinessLoginActivity.class));
        Host.click(login.findViewById(R.id.btn_login_login));
        Activity auth = Host.next(login);
        assertTrue(auth instanceof BusinessAuthActivity);

        ((EditText) auth.findViewById(R.id.edt_merchant_name)).setText("家和地产");
        ((EditText) auth.findViewById(R.id.edt_incharge_name)).setText("李娜");
        Host.click(auth.findViewById(R.id.edt_region_serve));
        Activity provinces = Host.next(auth);
        Host.pickItem((ListView) provinces.findViewById(R.id.listview), 1);
        Activity cities = Host.next(provinces);
        Host.pickItem((ListView) cities.findViewById(R.id.list), 1);
        Activity areas = Host.next(cities);
        Host.pickItem((ListView) areas.findViewById(R.id.xListView), 1);
        Host.returnResult(areas, cities);
        Host.returnResult(cities, provinces);
        Host.returnResult(provinces, auth);
        assertEquals("广东省-深圳市-南山区", ((TextView) auth.findViewById(R.id.edt_region_serve)).getText().toString());
        ((EditText) auth.findViewById(R.id.edt_address)).setText("深圳市南山区科技路20号");
        Host.click(auth.findViewById(R.id.iv_photo_licence));
        Host.putPhoto(null);
        Host.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        Host.returnResult(Host.next(auth), auth);
        Host.clickText(auth, "提交认证");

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
}
