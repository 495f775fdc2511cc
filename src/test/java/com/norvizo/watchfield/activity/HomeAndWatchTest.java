/*
 * Drives the logged-in Home and watch-index screens against the local backend and checks what its
 * seeded data turns into on screen. setUp gives each test its own server and tearDown stops it, so
 * a test may edit the server's lists or stop it early without touching the others. The helpers
 * read views by id: banner takes the first child of home_conv, text reads a TextView, and
 * cardTitles collects the titled cards in order.
 */
package com.norvizo.watchfield.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.login.AgreementActivity;
import com.norvizo.watchfield.activity.special.AdviceReleaseActivity;
import com.norvizo.watchfield.view.textview.RoundProgressBar;
import com.norvizo.watchfield.view.textview.RoundProgressBar1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The Home tab of the logged-in account's community, its switch, banner and H5 cards, and the watch index. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeAndWatchTest {

    /**
     * Fresh for each test; a test may change its data before logging in, as the weekly history
     * test does, or stop it part way.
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

    private static ViewPager banner(Activity main) {
        // Relies on the banner pager being the first child of home_conv; any other view there
        // fails with a ClassCastException.
        return (ViewPager) ((ViewGroup) main.findViewById(R.id.home_conv)).getChildAt(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The titles of the Home's menu cards, in order. */
    private static List<String> cardTitles(Activity main) {
        ViewGroup cards = (ViewGroup) main.findViewById(R.id.home_card_container);
        List<String> titles = new ArrayList<>();
        // Children without a title_text view are skipped, so the list holds only the titled cards,
        // not every child of the container.
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView title = (TextView) cards.getChildAt(i).findViewById(R.id.title_text);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void homeShowsBannersLastMomentAndCardsOfTheCommunity() {
        MainActivity main = Host.logInResident();
        assertEquals(2, banner(main).getAdapter().getCount());
        assertEquals("李娜", text(main, R.id.middle_linerlayout_1_nickName_text));
        assertEquals("今晚小区广场有露天电影，一起来看吧。", text(main, R.id.middle_linerlayout_2_content));
        // Config "2,4,6,7,3": notices, neighbours, houses, the H5 card and the evaluation ring.
        assertEquals(Arrays.asList("通知公告", "我的邻居", "我的住宅"), cardTitles(main));
        // The ring's branch and times fields are read directly; the 86 and the dated label must
        // equal what the watch index shows for the same community.
        RoundProgressBar ring = (RoundProgressBar) main.findViewById(R.id.evalRateProgressBar);
        assertEquals(86, ring.branch);
        assertEquals("评估时间:2024.06.03", ring.times);
        // The ring leads to the watch index.
        Host.click(ring);
        // Index 2 is the watch tab, the same one the watch tests reach by clicking tab_watch.
        assertEquals(2, main.getTabIndex());
    }

    @Test
    public void switchingCommunityInThePopupReloadsHome() {
        // This account has more than one community; picking row 1 in the popup switches to 枫林小区,
        // which has one banner and only two titled cards.
        MainActivity main = (MainActivity) Host.logIn("13800000002", "Neighbor123");
        Host.click(main.findViewById(R.id.block_name_text));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Opening the popup dims the window to alpha 0.4, and a pick must dismiss it and restore
        // alpha 1, checked only after Host.idle.
        assertEquals(0.4f, main.getWindow().getAttributes().alpha, 0.01f);
        ListView blocks = (ListView) popup.getContentView().findViewById(R.id.biz_common_lv_region);
        blocks.performItemClick(null, 1, blocks.getItemIdAtPosition(1));
        Host.idle();
        assertFalse(popup.isShowing());
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0.01f);
        assertEquals("枫林小区", text(main, R.id.block_name_text));
        assertEquals(1, banner(main).getAdapter().getCount());
        assertEquals(Arrays.asList("通知公告", "我的邻居"), cardTitles(main));
        // The choice holds for the other tabs.
        Host.click(main.findViewById(R.id.tab_watch));
        assertEquals("枫林小区", text(main, R.id.block_name_text));
    }

    @Test
    public void bannerOpensItsContentPage() {
        MainActivity main = Host.logInResident();
        // Pages come by sort number, highest first: "安全提示" (redirect type 1) opens nothing.
        Host.click(banner(main).getChildAt(0));
        assertNull(shadowOf(main).getNextStartedActivity());
        Host.click(banner(main).getChildAt(1));
        Activity content = Host.next(main);
        assertEquals("邻里节", text(content, R.id.text_title));
        WebView web = (WebView) content.findViewById(R.id.web_view);
        // The page body is loaded as data with a base URL rather than by URL, so the check reads
        // the last loadDataWithBaseURL call.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("本周六上午在中心广场举办邻里节"));
        // A report link in the page is not loaded: it opens the report form for this owner.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/h5/goToReport"));
        assertEquals(AdviceReleaseActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void insuranceCardOpensTheH5PageWithToken() {
        MainActivity main = Host.logInResident();
        ViewGroup cards = (ViewGroup) main.findViewById(R.id.home_card_container);
        // Child 6 counts every child of the container, including those cardTitles skips for
        // lacking a title, which is why it lies past the three titles listed above.
        Host.click(cards.getChildAt(6));
        Activity page = Host.next(main);
        assertTrue(page instanceof AgreementActivity);
        // The WebView is found by a literal id, and the URL must end in an h5Token of word
        // characters; the next test shows that the same click opens nothing when the server is
        // down.
        String url = shadowOf((WebView) page.findViewById(2131232892)).getLastLoadedUrl();
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/static/html5/insurance/index\\.html\\?h5Token=\\w+"));
    }

    @Test
    public void insuranceCardWithoutServerSaysSo() {
        MainActivity main = Host.logInResident();
        // Stopping the server after login makes only the card's own request fail, so the screen is
        // already built and the test expects a toast and no new page.
        server.stop();
        Host.click(((ViewGroup) main.findViewById(R.id.home_card_container)).getChildAt(6));
        assertEquals("获取信息失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void watchIndexShowsRingBarsAndItems() {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_watch));
        RoundProgressBar1 ring = (RoundProgressBar1) main.findViewById(R.id.score_progress);
        assertEquals(86, ring.branch);
        assertEquals("评估时间:2024.06.03", ring.times);
        assertEquals("良好", text(main, R.id.level_text));
        Host.click(main.findViewById(R.id.read_button));
        WatchNumberReadActivity read = (WatchNumberReadActivity) Host.next(main);
        assertEquals("86", text(read, R.id.tv_watch_number));
        // Six weekly labels, seven days apart, from 04-22 to 05-27.
        assertEquals(Arrays.asList("04-22", "04-29", "05-06", "05-13", "05-20", "05-27"), Arrays.asList(read.dates));
        Host.click(main.findViewById(R.id.upload_button));
        Activity up = Host.next(main);
        GridView items = (GridView) up.findViewById(R.id.grid_view);
        assertEquals(2, items.getAdapter().getCount());
    }

    @Test
    public void watchIndexWithoutWeeklyHistoryShowsTheCurrentScore() {
        // Moving every weekData row to block code "none" before login leaves the community with no
        // weekly history, yet the read screen must still show the current score of 86.
        for (Map<String, Object> week : server.list("weekData")) {
            week.put("blockCode", "none");
        }
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_watch));
        Host.click(main.findViewById(R.id.read_button));
        assertEquals("86", text(Host.next(main), R.id.tv_watch_number));
    }

    @Test
    public void watchIndexOfACommunityWithoutScoreIsNotOpenYet() {
        MainActivity main = (MainActivity) Host.logIn("13800000002", "Neighbor123");
        Host.click(main.findViewById(R.id.tab_watch));
        Host.click(main.findViewById(R.id.block_name_text));
        ListView blocks = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.biz_common_lv_region);
        blocks.performItemClick(null, 1, blocks.getItemIdAtPosition(1));
        Host.idle();
        assertEquals("枫林小区", text(main, R.id.block_name_text));
        // A community without a score shows 待提升, and upload then only raises a 敬请期待 dialog instead
        // of opening a page.
        assertEquals("待提升", text(main, R.id.level_text));
        Host.click(main.findViewById(R.id.upload_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("敬请期待！", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
