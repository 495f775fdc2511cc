package com.norvizo.watchfield.activity.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvizo.utils.dic.DicVO;
import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.BackendServer;

/** Neighbours, family and pets, reached from the More tab. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FamilyTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The texts that the items of a list or grid show. */
    static String texts(AbsListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return text.toString();
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Opens an entry of the More tab's grid by its menu code. */
    static Activity openFromMore(MainActivity main, int code) {
        Host.click(main.findViewById(R.id.tab_more));
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (Integer.valueOf(code).equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        return Host.next(main);
    }

    /** Picks an entry in the relation dictionary dialog and confirms it. */
    static void chooseRelation(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.biz_common_lv_dialog);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(((DicVO) list.getAdapter().getItem(i)).getName()))) {
                list.setItemChecked(i, true);
            }
        }
        Host.click(dialog.findViewById(R.id.biz_common_btn_ok_select));
    }

    @Test
    public void neighboursAndStarsOfTheCommunity() {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_more));
        Host.click(main.findViewById(R.id.tile_my_neighbors));
        Activity neighbours = Host.next(main);
        assertEquals("银杏苑", ((TextView) neighbours.findViewById(R.id.tv_title)).getText().toString());
        ListView list = (ListView) neighbours.findViewById(R.id.lv_list);
        assertTrue(texts(list).contains("李娜"));
        Host.click(neighbours.findViewById(R.id.cb_star));
        GridView stars = (GridView) neighbours.findViewById(R.id.gv_grid);
        assertEquals(View.VISIBLE, stars.getVisibility());
        assertTrue(texts(stars).contains("李娜"));
    }

    @Test
    public void familyShowsRelativesWithTheirRelationAndChangesOne() {
        MainActivity main = Host.logInResident();
        Activity family = openFromMore(main, 2);
        GridView members = (GridView) family.findViewById(R.id.other_group_member_grid);
        assertTrue(texts(members).contains("王芳"));
        members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
        Host.idle();
        chooseRelation("父母");
        Map<String, Object> relation = server.list("relations").get(0);
        assertEquals("3", String.valueOf(relation.get("relationType")));
    }
}
