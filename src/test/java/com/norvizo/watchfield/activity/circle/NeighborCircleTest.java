package com.norvizo.watchfield.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import org.robolectric.RuntimeEnvironment;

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
        TextView reminders = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.new_message_count);
        assertEquals("你有1条新消息", reminders.getText().toString());

        Host.click(footer(list));
        assertEquals(15, list.getAdapter().getCount());
        assertTrue(rows(list).contains("二手儿童自行车转让"));

        // A category shows only its moments.
        Host.click(main.findViewById(R.id.tv_category));
        Host.click(popup().findViewById(R.id.layout_neighbor_mutual_help));
        assertEquals("互帮互助", ((TextView) main.findViewById(R.id.tv_category)).getText().toString());
        assertTrue(rows(list).contains("谁家有梯子"));
        assertTrue(!rows(list).contains("今晚小区广场有露天电影"));

        // Back on the tab with the server gone: the cached moments show.
        Host.click(main.findViewById(R.id.tab_home));
        server.stop();
        Host.click(main.findViewById(R.id.tab_circle));
        list = (ListView) main.findViewById(R.id.list_view);
        assertTrue(rows(list).contains("谁家有梯子"));
    }

    @Test
    public void studentSwitchesToTheClassmatesCircle() {
        MainActivity main = (MainActivity) Host.logIn("13800000004", "Student123");
        Host.click(main.findViewById(R.id.tab_circle));
        TextView title = (TextView) main.findViewById(R.id.t_title);
        assertEquals("邻里圈", title.getText().toString());
        Host.click(title);
        Host.click(popup().findViewById(R.id.tv_school_circle));
        assertEquals("同学圈", title.getText().toString());
        ListView list = (ListView) main.findViewById(R.id.list_view);
        assertTrue(rows(list).contains("明天下午篮球赛"));
        assertTrue(!rows(list).contains("今晚小区广场有露天电影"));
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static View footer(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }
}
