/*
 * Robolectric tests that drive the nearby-shops screens against a BackendServer started fresh for
 * each test, with a resident logged in. Each test starts the nearby screen, then taps a category
 * cell or the toolbar's right button, and reads the screen that opened through Host.next.
 * openCategory packs that tap-and-follow sequence. Assertions read TextViews, map markers, started
 * intents, toasts and the server's stored favourites. They therefore rely on the server's starting
 * data (two favourites, fixed call counts) and, for the shop searches, on Host.standAt having set
 * the device position first.
 */
package com.norvizo.watchfield.activity.surround;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.common.PoiItems;
import com.norvizo.watchfield.util.LookdoorApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendServer;

/** Nearby shops: categories, a category's shops on the map and list, a shop's detail, my favourites. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SurroundTest {

    /**
     * Replaced in every setUp and stopped in tearDown; tests read its stored rows through list.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so a favourite added or removed in one test is not seen by the
        // next.
        server = Host.startServer();
        Host.logInResident();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The nearby screen as its intent starts it; group and cell of the server's categories tapped. */
    private Activity openCategory(int group, int cell) {
        Activity around = Host.start(new Intent(RuntimeEnvironment.getApplication(), AroundSerachContentActivity.class));
        ListView groups = (ListView) around.findViewById(R.id.listview);
        // Groups start at child 1, so group n is child 1 + n: openCategory(1, 0) taps child 2
        // (生活服务), cell 0 (超市), the same tap the first test makes by hand.
        GridView grid = (GridView) groups.getChildAt(1 + group).findViewById(R.id.gridItemCategory);
        // The cell's index is passed both as the position and as the id.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        // The tap's posted work is run before Host.next looks for the screen started from around.
        Host.idle();
        return Host.next(around);
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if there is none.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static AMap map(Activity activity, int id) {
        return ((MapView) activity.findViewById(id)).getMap();
    }

    @Test
    public void categoryShowsItsShopsNearTheDeviceOnMapAndList() {
        // Without a position no shop search runs (see withoutALocationNoShopIsSearched), so every
        // search test sets one first.
        Host.standAt(22.5405, 113.9442);
        Activity around = Host.start(new Intent(RuntimeEnvironment.getApplication(), AroundSerachContentActivity.class));
        // Child 2 is group 1, the group openCategory(1, …) taps.
        View services = ((ListView) around.findViewById(R.id.listview)).getChildAt(2);
        assertEquals("生活服务", text(services, R.id.txtItemAroundCategory));
        GridView grid = (GridView) services.findViewById(R.id.gridItemCategory);
        assertEquals("超市", text(grid.getChildAt(0), R.id.txtItemAroundSubCategory));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Host.idle();

        Activity shops = Host.next(around);
        ListView list = (ListView) shops.findViewById(R.id.lv_location);
        // The app's own cloud shops come first, then the map's POIs, with the calls the server counted.
        assertEquals("社区便民超市(入驻商户)", text(list.getChildAt(0), R.id.tv_poi_name));
        assertEquals("邻家便利超市", text(list.getChildAt(1), R.id.tv_poi_name));
        assertEquals("拨打7次", text(list.getChildAt(1), R.id.tv_pho_number));
        assertEquals(2, map(shops, R.id.mapView_location).getMapScreenMarkers().size());
        // 药店, searched by the category's name, finds the pharmacy near home.
        ListView pharmacies = (ListView) openCategory(1, 1).findViewById(R.id.lv_location);
        // openCategory(1, 1) is child 2, cell 1: the second service of 生活服务.
        assertEquals("社区大药房", text(pharmacies.getChildAt(0), R.id.tv_poi_name));
    }

    @Test
    public void markersInfoWindowOpensItsShop() {
        Host.standAt(22.5405, 113.9442);
        Activity shops = openCategory(1, 0);
        // Index 1 is the second marker added; its shop reaches the detail intent as the poiItem
        // extra, id B0STUB0001. The cast below holds only while the screen itself implements
        // OnInfoWindowClickListener.
        Marker marker = map(shops, R.id.mapView_location).getMapScreenMarkers().get(1);
        // The map calls the listener the screen registered.
        ((AMap.OnInfoWindowClickListener) shops).onInfoWindowClick(marker);
        Intent detail = shadowOf(shops).getNextStartedActivity();
        assertEquals("B0STUB0001", ((PoiItems) detail.getParcelableExtra("poiItem")).getPoiId());
    }

    @Test
    public void shopDetailDialsFirstNumberCountsTheCallAndKeepsTheFavourite() {
        Host.standAt(22.5405, 113.9442);
        Activity shops = openCategory(1, 0);
        Host.click(((ListView) shops.findViewById(R.id.lv_location)).getChildAt(0).findViewById(R.id.ll_location));
        Intent detailIntent = shadowOf(shops).getNextStartedActivity();
        // setup runs create, start and resume on the intent the row started, and Host.idle then
        // runs what those steps posted.
        ActivityController<ShopLocationActivity> detail = Robolectric.buildActivity(ShopLocationActivity.class, detailIntent).setup();
        Host.idle();
        Activity shop = detail.get();
        // The count for this shop (poiUid 10001) starts at 0.
        assertEquals("拨打0次", text(shop.getWindow().getDecorView(), R.id.call_number));

        Host.click(shop.findViewById(R.id.call_icon));
        assertEquals("tel:0755-26001001", shadowOf(shop).getNextStartedActivity().getDataString());
        // Back from the dialer: the call is counted by the server.
        detail.pause().stop().restart().start().resume();
        Host.idle();
        // The count moves from 0 to 1 only after the screen has resumed and the posted work has
        // run.
        assertEquals("拨打1次", text(shop.getWindow().getDecorView(), R.id.call_number));

        Host.click(shop.findViewById(R.id.favorite));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Index 2: the server starts with two favourites, so the new one is the third, and its
        // poiUid is the tapped shop's id.
        Map<String, Object> favourite = server.list("favorites").get(2);
        assertEquals("10001", favourite.get("poiUid"));
        Host.click(shop.findViewById(R.id.favorite));
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        // A second tap takes it away again: 2 → 3 → 2 rows.
        assertEquals(2, server.list("favorites").size());
    }

    @Test
    public void myFavouritesShowTheirCallCounts() {
        Activity around = Host.start(new Intent(RuntimeEnvironment.getApplication(), AroundSerachContentActivity.class));
        // The toolbar's right button opens my favourites.
        Host.click(around.findViewById(R.id.txtToolbarRightTextButton));
        ListView list = (ListView) Host.next(around).findViewById(R.id.collection_list_view);
        // Newest first: a cloud shop and a map POI, each with the calls the server counted.
        assertEquals("邻里早餐铺(入驻商户)", text(list.getChildAt(0), R.id.tv_poi_name));
        assertEquals("拨打4次", text(list.getChildAt(0), R.id.tv_pho_number));
        assertEquals("社区大药房", text(list.getChildAt(1), R.id.tv_poi_name));
        assertEquals("深圳市南山区科技路9号", text(list.getChildAt(1), R.id.tv_address));
        assertEquals("拨打2次", text(list.getChildAt(1), R.id.tv_pho_number));
    }

    @Test
    public void removingTheLastFavouritesEmptiesMyFavourites() {
        Activity around = Host.start(new Intent(RuntimeEnvironment.getApplication(), AroundSerachContentActivity.class));
        Host.click(around.findViewById(R.id.txtToolbarRightTextButton));
        Activity mine = Host.next(around);
        ListView list = (ListView) mine.findViewById(R.id.collection_list_view);
        // Row 0's shop is opened; the intent it started is kept so a result can be returned for
        // it.
        Host.click(list.getChildAt(0).findViewById(R.id.ll_location));
        Intent shop = shadowOf(mine).getNextStartedActivity();
        // Both favourites are removed by the time the shop screen comes back with its change.
        for (String poi : new String[]{"10002", "B0STUB0003"}) {
            // Both favourites the list showed, 10002 and B0STUB0003, are sent to the server
            // directly, and Host.idle lets both finish before the result arrives.
            LookdoorApi.addFavorite(1, -1, poi, "2", new Handler());
        }
        Host.idle();
        // The list is expected to empty only after this RESULT_OK is delivered for the intent the
        // row started.
        shadowOf(mine).receiveResult(shop, Activity.RESULT_OK, null);
        Host.idle();
        assertEquals(0, list.getCount());
    }

    @Test
    public void withoutALocationNoShopIsSearched() {
        // No Host.standAt here, so there is no fix: the toast shows and the list stays empty.
        Activity shops = openCategory(1, 0);
        assertEquals("很抱歉，守望领域无法获取到您当前的位置。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) shops.findViewById(R.id.lv_location)).getCount());
    }

    @Test
    public void categoryWithNoShopNearbyShowsTheEmptyPage() {
        Host.standAt(22.5405, 113.9442);
        // Group 0 (child 1), cell 2: a category with no shop near this position.
        Activity shops = openCategory(0, 2);
        assertEquals(View.VISIBLE, shops.findViewById(R.id.ll_listview_empty_layout).getVisibility());
        assertTrue(map(shops, R.id.mapView_location).getMapScreenMarkers().isEmpty());
    }
}
