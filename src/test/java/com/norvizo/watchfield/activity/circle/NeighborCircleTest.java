/*
 * Robolectric tests of the neighbour circle tab against a fresh BackendServer, as a resident or a
 * student sees it. They cover the moment list with paging, categories and cache; likes; a moment's
 * detail with its comments, hiding and deletion; a person's own circle; an HTML5 moment; and the
 * reminder header. Lists are read through their adapters: row builds one row's view, and rows
 * turns the whole list into text, so the asserts go by the items' toString and by fixed positions
 * that include header rows. server.list shows what each action sent. Host.next and Host.comeBack
 * move between a screen and the one it opened.
 */
package com.norvizo.watchfield.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.MomentCommentVo;
import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LookdoorApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.cache.MomentInfoStore;

import backend.BackendServer;

/** The neighbour circle tab: lists, likes, a moment's detail and the reminders. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NeighborCircleTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Joins each adapter item's toString, one per line, header and footer positions included. This
     * lets contains checks match a moment's fields, such as CountLike=1, and not only the text
     * shown on screen.
     */
    private static String rows(ListView list) {
        StringBuilder text = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            text.append(adapter.getItem(i)).append('\n');
        }
        return text.toString();
    }

    @Test
    public void browseShowsServerPageLoadsMoreThenCacheAndCategories() {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_circle));
        ListView list = (ListView) main.findViewById(R.id.list_view);
        // XListView's header, the circle's own header row, ten moments, the load-more footer.
        assertEquals(13, list.getAdapter().getCount());
        assertTrue(rows(list).contains("今晚小区广场有露天电影"));
        // Position 1 is the circle's header row, which holds the new-message count.
        TextView reminders = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.new_message_count);
        assertEquals("你有1条新消息", reminders.getText().toString());

        // The last adapter position is the load-more footer; one click takes the count from 13 to
        // 15, so the second page adds two moments.
        Host.click(footer(list));
        assertEquals(15, list.getAdapter().getCount());
        assertTrue(rows(list).contains("二手儿童自行车转让"));

        // A category shows only its moments.
        Host.click(main.findViewById(R.id.tv_category));
        // The category picker is a popup window; popup takes the one Robolectric recorded last.
        Host.click(popup().findViewById(R.id.layout_neighbor_mutual_help));
        assertEquals("互帮互助", ((TextView) main.findViewById(R.id.tv_category)).getText().toString());
        assertTrue(rows(list).contains("谁家有梯子"));
        // Checking that a general moment is gone proves the category replaced the rows rather than
        // adding to them.
        assertTrue(!rows(list).contains("今晚小区广场有露天电影"));

        // Back on the tab with the server gone: the cached moments show.
        Host.click(main.findViewById(R.id.tab_home));
        // With the server stopped before the tab is shown again, the rows can only come from the
        // cache, which holds the category shown last.
        server.stop();
        Host.click(main.findViewById(R.id.tab_circle));
        // The list is looked up again because the tab may build a new ListView when it is shown
        // again.
        list = (ListView) main.findViewById(R.id.list_view);
        assertTrue(rows(list).contains("谁家有梯子"));
    }

    @Test
    public void studentSwitchesToTheClassmatesCircle() {
        // A student account is used because its circle title can be switched.
        MainActivity main = (MainActivity) Host.logIn("13800000004", "Student123");
        Host.click(main.findViewById(R.id.tab_circle));
        TextView title = (TextView) main.findViewById(R.id.t_title);
        assertEquals("邻里圈", title.getText().toString());
        // A click on the title opens the popup for choosing the circle.
        Host.click(title);
        Host.click(popup().findViewById(R.id.tv_school_circle));
        assertEquals("同学圈", title.getText().toString());
        ListView list = (ListView) main.findViewById(R.id.list_view);
        assertTrue(rows(list).contains("明天下午篮球赛"));
        assertTrue(!rows(list).contains("今晚小区广场有露天电影"));
    }

    @Test
    public void likeAndUnlikeFromTheList() {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_circle));
        ListView list = (ListView) main.findViewById(R.id.list_view);
        // Row 2 is the first moment after the two header rows. Each tap on follow_layout toggles
        // the like: the first adds a like record on the server and the second removes it.
        Host.click(row(list, 2).findViewById(R.id.follow_layout));
        assertEquals(1, server.list("likes").size());
        assertTrue(String.valueOf(list.getAdapter().getItem(2)).contains("CountLike=1"));
        ImageView icon = (ImageView) row(list, 2).findViewById(R.id.follow_icon);
        // The icon is checked through the resource it was created from, since the view keeps no
        // resource id of its own.
        assertEquals(R.drawable.good_sure, shadowOf(icon.getDrawable()).getCreatedFromResId());

        Host.click(row(list, 2).findViewById(R.id.follow_layout));
        assertEquals(0, server.list("likes").size());
        assertTrue(String.valueOf(list.getAdapter().getItem(2)).contains("CountLike=0"));
    }

    @Test
    public void detailRepliesDeletesItsCommentThenTheMomentLeavesTheList() {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_circle));
        ListView list = (ListView) main.findViewById(R.id.list_view);
        // A click on row 4 opens that moment's detail.
        list.performItemClick(row(list, 4), 4, 4);
        Activity detail = Host.next(main);
        ListView comments = (ListView) detail.findViewById(R.id.listView);
        // The detail's comment list starts with header views, so the first comment sits at the
        // header count.
        int first = comments.getHeaderViewsCount();
        assertEquals("真漂亮！", ((MomentCommentVo) comments.getAdapter().getItem(first)).getCommentContent());

        // A tap on the neighbour's comment answers her.
        Host.click(row(comments, first).findViewById(R.id.layout_comment_root));
        EditText input = (EditText) detail.findViewById(R.id.input_comment);
        assertEquals("李娜:", input.getHint().toString());
        input.setText("谢谢！");
        Host.click(detail.findViewById(R.id.send));
        // The reply is the second stored comment, and its commentObjectId must be the value the
        // test expects for the comment answered.
        Map<String, Object> reply = server.list("comments").get(1);
        assertEquals("2002", reply.get("commentObjectId"));
        // Headers plus two comments: the reply shows in the list at once, without leaving the
        // detail.
        assertEquals(first + 2, comments.getAdapter().getCount() - comments.getFooterViewsCount());

        // A tap on one's own comment offers to copy or delete it.
        Host.click(row(comments, first + 1).findViewById(R.id.layout_comment_root));
        // The second entry of the sheet is the delete action; after idling, only the first comment
        // is left on the server.
        sheetButton(1).performClick();
        Host.idle();
        assertEquals(1, server.list("comments").size());

        // Deleting the moment closes the detail, and the list drops it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.click(detail.findViewById(R.id.top_right_button));
        // btn2 of the menu leads to a second dialog, where cancel is pressed; after that the
        // detail must be finishing.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn2));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        assertTrue(detail.isFinishing());
        // Returning to the main screen is what makes the list drop the deleted moment.
        Host.comeBack(main);
        assertTrue(!rows(list).contains("小区的樱花开了"));
    }

    @Test
    public void hiddenMomentLeavesTheList() {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_circle));
        ListView list = (ListView) main.findViewById(R.id.list_view);
        list.performItemClick(row(list, 2), 2, 2);
        Activity detail = Host.next(main);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.click(detail.findViewById(R.id.top_right_button));
        // btn1 of the same menu hides the moment, which also closes the detail.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn1));
        assertTrue(detail.isFinishing());
        Host.comeBack(main);
        assertTrue(!rows(list).contains("今晚小区广场有露天电影"));
        // Nor does it come back when the tab reads its cache again.
        Host.click(main.findViewById(R.id.tab_home));
        Host.click(main.findViewById(R.id.tab_circle));
        assertTrue(!rows((ListView) main.findViewById(R.id.list_view)).contains("今晚小区广场有露天电影"));
    }

    @Test
    public void momentDeletedFromOnesOwnCircleLeavesItAndTheList() {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_circle));
        ListView list = (ListView) main.findViewById(R.id.list_view);
        // The head image in header row 1 opens the resident's own circle.
        Host.click(row(list, 1).findViewById(R.id.head_image));
        Activity mine = Host.next(main);
        ListView own = (ListView) mine.findViewById(R.id.list_view);
        // The own circle's header row shows how many moments there are: 1 before the deletion and
        // 0 after it.
        assertEquals("1", ((TextView) row(own, 1).findViewById(R.id.countNumber)).getText().toString());
        own.performItemClick(row(own, 2), 2, 2);
        Activity detail = Host.next(mine);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.click(detail.findViewById(R.id.top_right_button));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn2));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        // The detail's result code is passed to the own circle by hand with null data, so the own
        // circle must react to the code alone.
        shadowOf(mine).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        assertEquals("0", ((TextView) row(own, 1).findViewById(R.id.countNumber)).getText().toString());
        assertTrue(!rows(own).contains("小区的樱花开了"));
        Host.comeBack(main);
        assertTrue(!rows(list).contains("小区的樱花开了"));
    }

    @Test
    public void likeOnTheDetailOfOnesOwnMomentShowsInOnesCircle() {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_circle));
        ListView list = (ListView) main.findViewById(R.id.list_view);
        Host.click(row(list, 1).findViewById(R.id.head_image));
        Activity mine = Host.next(main);
        ListView own = (ListView) mine.findViewById(R.id.list_view);
        own.performItemClick(row(own, 2), 2, 2);
        Activity detail = Host.next(mine);
        // Position 1 of the detail's list holds the like button for the moment.
        Host.click(row((ListView) detail.findViewById(R.id.listView), 1).findViewById(R.id.like_layout));
        Host.click(detail.findViewById(R.id.top_back));
        // Leaving through top_back still sets the result code that tells the own circle to show
        // the new like.
        shadowOf(mine).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        Host.idle();
        assertTrue(rows(own).contains("CountLike=1"));
    }

    @Test
    public void likeOnTheDetailKeepsTheCountShownInTheCacheAndTheList() {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_circle));
        ListView list = (ListView) main.findViewById(R.id.list_view);
        list.performItemClick(row(list, 2), 2, 2);
        Activity detail = Host.next(main);
        // The like is answered; the detail's reload after it is not.
        List<Runnable> held = new ArrayList<>();
        // With the executor set to held::add, each request is queued rather than run. Running only
        // the first one, the like, leaves the reload queued, so the cached count of 1 can only
        // come from the like's answer.
        LookdoorApi.executor = held::add;
        Host.click(row((ListView) detail.findViewById(R.id.listView), 1).findViewById(R.id.like_layout));
        held.remove(0).run();
        Host.idle();
        assertEquals(Integer.valueOf(1), new MomentInfoStore(App.getInstance()).getMoment("8001").getCountlike());
        // Runnable::run runs each request at once on the calling thread. It is restored before
        // comeBack so the list's refresh actually runs.
        LookdoorApi.executor = Runnable::run;
        Host.comeBack(main);
        assertTrue(String.valueOf(list.getAdapter().getItem(2)).contains("CountLike=1"));
    }

    @Test
    public void personsCircleShowsHerMomentsAndKeepsALike() {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_circle));
        ListView list = (ListView) main.findViewById(R.id.list_view);
        // The head image on a neighbour's moment opens her circle, whose title carries her name.
        Host.click(row(list, 2).findViewById(R.id.head_image));
        Activity circle = Host.next(main);
        assertEquals("李娜的邻里圈", ((TextView) circle.findViewById(R.id.title_text)).getText().toString());
        ListView hers = (ListView) circle.findViewById(R.id.list_view);
        assertTrue(rows(hers).contains("今晚小区广场有露天电影"));
        // Her circle must not show the resident's own moment.
        assertTrue(!rows(hers).contains("小区的樱花开了"));

        Host.click(row(hers, 2).findViewById(R.id.follow_layout));
        assertEquals(1, server.list("likes").size());
        // A like made inside another person's circle must also reach the shared MomentInfoStore
        // entry for that moment.
        assertEquals(Integer.valueOf(1), new MomentInfoStore(App.getInstance()).getMoment("8001").getIsLike());
    }

    @Test
    public void h5MomentOpensItsPageWithTheAppSession() {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_circle));
        ListView list = (ListView) main.findViewById(R.id.list_view);
        // Row 5 is an HTML5 moment; it must open NeiborDetailActivity instead of the normal
        // detail.
        list.performItemClick(row(list, 5), 5, 5);
        Activity page = Host.next(main);
        assertTrue(page instanceof NeiborDetailActivity);
        String base = LookdoorApi.apiBaseUrl;
        assertEquals(base + "/static/html5/groupbuy/index.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // The cookie set for the API base must carry JSESSIONID, so the web page shares the app's
        // login session.
        assertTrue(CookieManager.getInstance().getCookie(base).contains("JSESSIONID"));
    }

    @Test
    public void remindersOpenFromTheHeaderAndAreMarkedRead() {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_circle));
        ListView list = (ListView) main.findViewById(R.id.list_view);
        Host.click(row(list, 1).findViewById(R.id.new_message_layout));
        Activity reminders = Host.next(main);
        ListView remindList = (ListView) reminders.findViewById(R.id.listView_msgList);
        // The first reminder comes right after the reminder list's header rows.
        View remind = row(remindList, remindList.getHeaderViewsCount());
        assertTrue(rowText(remind).contains("真漂亮！"));
        // No reminders remain on the server once the screen is opened. Back on the tab, the
        // header's message layout must be gone.
        assertEquals(0, server.list("reminds").size());
        Host.comeBack(main);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.new_message_layout).getVisibility());
    }

    /**
     * Walks the view tree depth first and joins the text of every TextView it finds, separated by
     * spaces. A TextView returns its own text and is not searched further. Other views that are
     * not groups add nothing.
     */
    private static String rowText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(rowText(((ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return text.toString();
    }

    /**
     * Child 0 of the latest dialog's content frame is the sheet's root; index picks its child in
     * layout order, so this relies on the entries being direct children of that root.
     */
    private static View sheetButton(int index) {
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Takes the popup shown last anywhere in the application, so it must be called right after the
     * click that opens it.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * The last adapter position is the load-more footer.
     */
    private static View footer(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }
}
