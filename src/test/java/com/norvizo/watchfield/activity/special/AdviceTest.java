package com.norvizo.watchfield.activity.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;
import backend.BackendServer;

/** Complaints and reports, my notices and feedback with a reply's rating, the service guide. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdviceTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens an entry of the More tab's grid by its menu code (8 notices, 10 guide, 11 advice). */
    private static Activity openMore(int code) {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_more));
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (Integer.valueOf(code).equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
            }
        }
        Host.idle();
        return Host.next(main);
    }

    @Test
    public void propertyComplaintWithPhotoAndCallbackReachesTheServer() throws Exception {
        Activity advice = openMore(11);
        Host.click(advice.findViewById(R.id.advice_property_layout));
        Activity release = Host.next(advice);
        Host.click(release.findViewById(R.id.rtbtn2));
        ((EditText) release.findViewById(R.id.edit_advice)).setText("楼道灯坏了");
        // The complaint goes to the community shown, the one the user is in.
        assertEquals("银杏苑", ((TextView) release.findViewById(R.id.tv_releaseCommunity)).getText().toString());
        Host.click(release.findViewById(R.id.layout_anonymous));
        takePhoto(release);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(release);
        Host.waitUntil(() -> ((GridView) release.findViewById(R.id.gv_photos)).getAdapter().getCount() == 2);

        Host.click(release.findViewById(R.id.btn_release));
        Host.waitUntil(release::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> feedbacks = server.list("feedbacks");
        Map<String, Object> sent = feedbacks.get(feedbacks.size() - 1);
        assertEquals("楼道灯坏了", sent.get("content"));
        assertEquals(3L, sent.get("inforType"));
        assertEquals(2L, sent.get("inforCategory"));
        assertEquals("1001", sent.get("blockCode"));
        assertEquals(1L, sent.get("needPhoneCallback"));
        assertEquals(1, ((List<?>) sent.get("imagePaths")).size());
        // My feedback lists the new complaint first, under review.
        View mine = row((ListView) openMore(8).findViewById(R.id.listview), 0);
        assertEquals("审核中", ((TextView) mine.findViewById(R.id.advice_status_text)).getText().toString());
    }

    @Test
    public void aReportWithoutPhotoOrCategoryIsNotSent() {
        Activity advice = openMore(11);
        Host.click(advice.findViewById(R.id.advice_report_layout));
        Activity release = Host.next(advice);
        ((EditText) release.findViewById(R.id.edit_advice)).setText("有人在楼道堆放杂物");
        Host.click(release.findViewById(R.id.btn_release));
        assertEquals("请上传至少一张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.list("feedbacks").size());
    }

    @Test
    public void myNoticesAndFeedbackInThreeTabsWithReplyRatedAndChildFound() {
        Activity manager = openMore(8);
        ListView list = (ListView) manager.findViewById(R.id.listview);
        // Feedback first: the property's reply opens, and the user gives it four stars.
        View feedback = row(list, 0);
        assertEquals("已回复", ((TextView) feedback.findViewById(R.id.advice_status_text)).getText().toString());
        Host.click(feedback);
        Activity reply = Host.next(manager);
        assertEquals("已安排维修，谢谢反馈。", ((TextView) reply.findViewById(R.id.content)).getText().toString());
        ((RatingBar) reply.findViewById(R.id.ratingbar)).setRating(4);
        Host.idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("4", server.list("feedbacks").get(0).get("grade"));
        // The rated reply shows as such for two seconds before the screen closes.
        assertEquals("已评分", ((TextView) reply.findViewById(R.id.status)).getText().toString());
        assertFalse(reply.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(reply.isFinishing());
        Host.returnResult(reply, manager);
        assertEquals("已结束", ((TextView) row(list, 0).findViewById(R.id.advice_status_text)).getText().toString());

        // My lost notices: the child is found.
        Host.click(manager.findViewById(R.id.tab_lost_release));
        View notice = row(list, 0);
        assertEquals("张小宝", ((TextView) notice.findViewById(R.id.lost_differentiate)).getText().toString());
        Host.cameraReady();
        Host.click(notice.findViewById(R.id.lost_service_contact));
        Host.click(Host.actionSheetItem(0));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已找到", ((TextView) row(list, 0).findViewById(R.id.lost_states)).getText().toString());

        // History: the finished request for help.
        Host.click(manager.findViewById(R.id.tab_lost_history));
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("已完成", ((TextView) row(list, 0).findViewById(R.id.lost_states)).getText().toString());
    }

    @Test
    public void serviceGuideOpensTheGuidePageOfTheServer() throws Exception {
        Activity guide = openMore(10);
        Host.click(guide.findViewById(R.id.btn_how2handle));
        Activity page = Host.next(guide);
        String url = shadowOf((WebView) page.findViewById(R.id.web_agreement)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:" + server.getPort() + "/static/html5/guide/index.html", url);
        // The page the web view would show.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private static View row(ListView list, int index) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    /** A photo from the camera through the photo grid's add cell and the action sheet. */
    private static void takePhoto(Activity screen) throws Exception {
        Host.cameraReady();
        GridView photos = (GridView) screen.findViewById(R.id.gv_photos);
        photos.performItemClick(null, 0, 0);
        Host.idle();
        Host.click(Host.actionSheetItem(0));
        Host.answerCamera(screen);
    }
}
