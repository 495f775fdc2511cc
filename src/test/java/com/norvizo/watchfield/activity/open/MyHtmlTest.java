/*
 * Two Robolectric tests of MyHtmlActivity, started with the title and agreeUrl extras the same way
 * the scanner starts it for a contract code. In the first, the server expires every session and
 * the page's WebViewClient is handed the login timeout URL; the page must log in again (giving a
 * new cookie) and load the contract URL again. In the second, the back key is delivered through
 * the WebView's own OnKeyListener and must move back exactly one history entry.
 */
package com.norvizo.watchfield.activity.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.util.LookdoorApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** A web page of the server (a scanned contract) whose session ends while it is open. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyHtmlTest {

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
    public void pageLogsInAgainWhenItsSessionIsOverAndReloads() {
        Host.logInResident();
        // Built from LookdoorApi.apiBaseUrl so that the page, the cookie lookup and the server all
        // use the same host.
        String contract = LookdoorApi.apiBaseUrl + "/contract/nolog/getDetail.do?id=9001&isApp=2";
        // Started as the scanner starts it for a contract code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyHtmlActivity.class);
        intent.putExtra("title", "");
        intent.putExtra("agreeUrl", contract);
        Activity page = Host.start(intent);
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals(contract, shadowOf(web).getLastLoadedUrl());
        // The cookie for the base URL is saved now, so that the assertion at the end proves a new
        // session was issued.
        String oldSession = CookieManager.getInstance().getCookie(LookdoorApi.apiBaseUrl);

        // The server forgets the session; the page (the host's WebView) is sent to its login timeout.
        server.expireSessions();
        // Loading about:blank replaces the last loaded URL, so the final assertion can only pass
        // if the page loads the contract again.
        web.loadUrl("about:blank");
        // Calls the String URL overload of shouldInterceptRequest directly, the way a WebView
        // would on hitting the login timeout page.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, LookdoorApi.apiBaseUrl + "/static/html5/loginTimeout.html");
        Host.idle();

        assertEquals(contract, shadowOf(web).getLastLoadedUrl());
        assertNotEquals(oldSession, CookieManager.getInstance().getCookie(LookdoorApi.apiBaseUrl));
    }

    @Test
    public void backKeyGoesBackOnePage() {
        // No login is needed: going back through history does not touch the session.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyHtmlActivity.class);
        intent.putExtra("title", "");
        intent.putExtra("agreeUrl", LookdoorApi.apiBaseUrl + "/contract/nolog/getDetail.do?id=9001&isApp=2");
        WebView web = (WebView) Host.start(intent).findViewById(R.id.webView);
        // The page and two links followed from it.
        shadowOf(web).pushEntryToHistory("page");
        shadowOf(web).pushEntryToHistory("first link");
        shadowOf(web).pushEntryToHistory("second link");
        // One press of back, as a device's WebView hands it to its key listener (the host's does not).
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        // Both the down and the up event are sent; the assertion then shows the pair moved back
        // one entry, not two.
        keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("first link", web.getUrl());
    }
}
