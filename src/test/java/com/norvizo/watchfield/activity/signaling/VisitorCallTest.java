/*
 * Simulates a visitor's call from the door unit, from the push through answer, door opening and
 * hang-up. push() builds the server's call signal and delivers it as a JPush notification
 * broadcast to the app's manifest receivers, then runs the services they started. ring() sends the
 * 861 invite and starts the screen it opened. Each user action is then checked on the screens and
 * through steps(), which polls the server's calls list for the bizCode the app reported from its
 * own thread.
 */
package com.norvizo.watchfield.activity.signaling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.util.LookdoorApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** A visitor calls from the door unit: the push rings the call screen; answer, open the door, hang up. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VisitorCallTest {

    /**
     * Started per test; its calls list records the call steps the app sends.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.soundsPlay();
        Host.logInResident();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The call signal the server pushes (command 112), delivered as JPush would. */
    private static void push(int bizCode) {
        // Stamped with the current time, so the invite counts as fresh.
        push(bizCode, System.currentTimeMillis());
    }

    /**
     * The signal is nested twice: the server message sits under gsonValue, and that JSON is quoted
     * as a string into the data field of the EXTRA extra. For bizCode 861 the inner text holds
     * command 112, bizCode 861 and the door unit's name.
     */
    private static void push(int bizCode, long sendTime) {
        String netty = "{\"gsonValue\":{\"command\":112,\"pushType\":2,\"sendTime\":" + sendTime
                + ",\"data\":{\"bizId\":\"call-1\",\"bizCode\":" + bizCode + ",\"acName\":\"银杏苑东门\"}}}";
        Intent intent = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        // The category is the app's package name, so the broadcast matches receivers registered
        // for this app.
        intent.addCategory(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("cn.jpush.android.EXTRA", "{\"data\":" + JSONObject.quote(netty) + "}");
        Host.broadcastToManifest(intent);
        // Runs the services the receivers started, so the signal is handled before push returns.
        Host.runStartedServices();
    }

    private static Activity ring() {
        push(861);
        // The ringing screen is the activity the application recorded as started; starting it
        // through Host hands it to the test.
        return Host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The call steps the server recorded for the call (VideoCallService sends on its own thread). */
    private List<Object> steps(int waitFor) throws InterruptedException {
        List<Object> codes = new ArrayList<>();
        // Polls up to 100 rounds of 50 ms, about 5 s, rebuilding the list each round; codes are
        // compared as strings because that is how the server stores bizCode. If the code never
        // shows up, the last snapshot comes back and the caller's assertTrue fails.
        for (int i = 0; i < 100 && !codes.contains(String.valueOf(waitFor)); i++) {
            codes.clear();
            for (Map<String, Object> call : server.list("calls")) {
                codes.add(call.get("bizCode"));
            }
            Thread.sleep(50);
        }
        return codes;
    }

    /**
     * Depth-first search for the first TextView, buttons included, whose text equals the label
     * exactly; returns null when no view matches.
     */
    private static View button(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = button(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void answerTheVisitorOpenTheDoorAndHangUp() throws Exception {
        Activity call = ring();
        // The name shown comes from acName in the pushed data.
        assertEquals("银杏苑东门", ((TextView) call.findViewById(R.id.acName)).getText().toString());

        Host.click(call.findViewById(R.id.btn_join_call));
        Activity video = Host.next(call);
        // Runs the services the video screen started, so the answer step 200 gets sent.
        Host.runStartedServices();
        assertTrue(steps(200).contains("200"));
        assertEquals("银杏苑东门", ((TextView) video.findViewById(R.id.tv_calling_name)).getText().toString());

        Host.click(button(video.getWindow().getDecorView(), "开门"));
        assertTrue(steps(865).contains("865"));
        // The dialog's message view is found by an id from another library's resources, not the
        // app's.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(com.kwad.sdk.R.id.content);
        assertEquals("门禁已打开，视频呼叫会在10秒后自动挂断", message.getText().toString());

        Host.click(button(video.getWindow().getDecorView(), "挂断"));
        assertTrue(video.isFinishing());
    }

    @Test
    public void busyPhoneAnswersBusyAndDecliningAnswersCancel() throws Exception {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // With the phone off the hook the invite starts no screen, and the app reports 486 to the
        // server instead.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        push(861);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(steps(486).contains("486"));

        // Back to idle, the same invite rings normally, and declining reports 863.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Activity call = ring();
        Host.click(call.findViewById(R.id.btn_decline_call));
        Host.runStartedServices();
        assertTrue(call.isFinishing());
        assertTrue(steps(863).contains("863"));
    }

    @Test
    public void inviteDeliveredTwelveSecondsLateDoesNotRing() {
        // A send time 12 s in the past makes the invite too old to ring.
        push(861, System.currentTimeMillis() - 12000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void visitorHangingUpClosesTheRingingScreen() {
        Activity call = ring();
        // The 863 signal arriving while the screen rings closes it.
        push(863);
        assertTrue(call.isFinishing());
    }

    @Test
    public void callJoinsAfterFiveSecondsWhenTheCallStateIsSlow() {
        Activity call = ring();
        Host.click(call.findViewById(R.id.btn_join_call));
        // The call state answers late: the screen joins the channel on its own after 5 s.
        List<Runnable> late = new ArrayList<>();
        // Tasks handed to LookdoorApi.executor are only collected, never run, which keeps the call
        // state from answering.
        LookdoorApi.executor = late::add;
        Activity video = Host.next(call);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Joined and nobody else in the channel: the call ends 15 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(video.isFinishing());
    }
}
