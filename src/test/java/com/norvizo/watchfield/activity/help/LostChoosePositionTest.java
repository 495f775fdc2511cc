/*
 * Drives the place picker of the lost notices against a local backend that is started before the
 * test and stopped after it. The test logs a resident in and places the device at the community's
 * coordinates. It then launches the picker with the same coordinates as extras and taps the
 * nearest place. The activity must finish with RESULT_OK and a result intent carrying the place,
 * its city and the path of a map snapshot file.
 */
package com.norvizo.watchfield.activity.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.common.PoiItems;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

import backend.BackendServer;

/** The position picker of the missing person and pet notices. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LostChoosePositionTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickedPlaceReturnsWithItsCityAndMapSnapshot() throws Exception {
        Host.logInResident();
        Host.standAt(22.5405, 113.9442);
        // As the release screens start it: centred on the chosen community's (银杏苑) coordinates.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LostChoosePositionActivity.class);
        // Both coordinates go in as boxed Doubles under the keys lat and long, the same position
        // given to Host.standAt just above.
        intent.putExtra("lat", Double.valueOf(22.5405));
        intent.putExtra("long", Double.valueOf(113.9442));
        Activity picker = Host.start(intent);
        ListView places = (ListView) picker.findViewById(R.id.poi_listView);
        // Row 0 is the list's header: row 1 is the nearest place.
        places.performItemClick(places.getChildAt(1), 1, 1);
        // The picker does not finish during the click itself. The loop idles the main looper every
        // 20 ms for at most 10 seconds, so a picker that never finishes fails the result-code
        // assertion instead of hanging the run.
        long end = System.currentTimeMillis() + 10000;
        while (!picker.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            Host.idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("银杏苑", ((PoiItems) result.getParcelableExtra("poiItems")).getTitle());
        assertEquals("深圳市", result.getStringExtra("city"));
        // The snapshot must already exist as a regular file at the returned path, not merely be
        // named in the result.
        assertTrue(new File(result.getStringExtra("path")).isFile());
    }
}
