/*
 * Drives the neighbours, family and pet screens from the More tab against a fresh backend,
 * checking what the lists and grids show and what the server stores. Small helpers read item texts
 * out of lists, open More-grid entries by menu code, pick entries in the relation dialog and
 * popups, and take the last saved record. Tests call them in screen order, each right after the
 * click that opens the dialog or popup it reads. One test holds API requests in a list to run them
 * one by one, and another clears the dictionary singleton by reflection.
 */
package com.norvizo.watchfield.activity.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvizo.utils.dic.DicUtils;
import com.norvizo.utils.dic.DicVO;
import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LookdoorApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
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
        // Each item view is built fresh from the adapter, with no view to reuse. Items that are
        // off screen are read too, and the result does not depend on which cells are laid out.
        // Each item ends with a newline.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return text.toString();
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            // TextViews, buttons included since they extend TextView, give their text followed by
            // a space. Any other leaf view gives nothing.
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        // Children are read depth first in layout order, so a cell reads as name then label, each
        // followed by a space.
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
            // Integer.valueOf compares by value with the adapter's items, and an item of another
            // type never matches. Every match is clicked, and if nothing matches nothing is
            // clicked before Host.next.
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
            // Every row whose name matches is checked. String.valueOf turns a null name into text,
            // so the comparison never throws.
            if (name.equals(String.valueOf(((DicVO) list.getAdapter().getItem(i)).getName()))) {
                list.setItemChecked(i, true);
            }
        }
        // OK confirms whatever rows are now checked; if none matched, none are.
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
    public void neighboursShowWhenTheStarsFailToLoad() {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_more));
        List<Runnable> held = new ArrayList<>();
        // Requests are added to the list instead of being run, so the test decides when each one
        // reaches the server and in what order.
        LookdoorApi.executor = held::add;
        Host.click(main.findViewById(R.id.tile_my_neighbors));
        Activity neighbours = Host.next(main);
        // The neighbours are answered; then the server is gone when the stars are asked.
        held.remove(0).run();
        Host.idle();
        // With the server stopped before the second held request, the stars call fails, yet the
        // neighbours already loaded must still be listed.
        server.stop();
        held.remove(0).run();
        Host.idle();
        assertTrue(texts((ListView) neighbours.findViewById(R.id.lv_list)).contains("李娜"));
    }

    @Test
    public void familyShowsRelativesWithTheirRelationAndChangesOne() throws Exception {
        // A new install: no dictionary fetched yet, so the relation labels arrive after the grid has
        // reused its cells.
        Field dictionaries = DicUtils.class.getDeclaredField("instance");
        dictionaries.setAccessible(true);
        // The field is static, so it is cleared with a null receiver, leaving no dictionary held,
        // as on a new install.
        dictionaries.set(null, null);
        MainActivity main = Host.logInResident();
        // Menu code 2 opens the family screen, as the later assertions on its member grid show.
        Activity family = openFromMore(main, 2);
        GridView members = (GridView) family.findViewById(R.id.other_group_member_grid);
        // As drawn.
        assertEquals("王芳 配偶 张小宝 其他 豆豆 萌宠 ", texts((View) members));
        // Tapping the first member and then idling brings up the relation dialog that
        // chooseRelation reads.
        members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
        Host.idle();
        chooseRelation("父母");
        Map<String, Object> relation = server.list("relations").get(0);
        // The stored type is compared as text, so whichever number type the server keeps does not
        // matter.
        assertEquals("3", String.valueOf(relation.get("relationType")));
    }

    /** Picks an item of the list in the latest popup window (age, house). */
    static void choosePopupItem(int listId, int position) {
        // The popup list is found by id because the popups differ: age and block use block_list,
        // the pet's house uses list_pet.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(listId);
        // performItemClick with a fresh view clicks a position whether it is laid out or not, and
        // idling lets the screen apply the pick.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.idle();
    }

    @Test
    public void familyMemberAndPetAddedFromTheConfirmScreen() throws Exception {
        // One image is put in the gallery first, and its path is handed back below as the gallery
        // pick for the pet photo.
        List<String> gallery = Host.putInGallery(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Host.logInResident();
        Activity family = openFromMore(main, 2);
        Host.click(family.findViewById(R.id.button_to_add));
        Activity confirm = Host.next(family);

        Host.click(confirm.findViewById(R.id.button_add_familyship));
        Activity member = Host.next(confirm);
        ((EditText) member.findViewById(R.id.name_edit)).setText("张小明");
        Host.clickLater(member.findViewById(R.id.relation_layout));
        chooseRelation("子女");
        ((CheckBox) member.findViewById(R.id.male_check_box)).setChecked(true);
        Host.clickLater(member.findViewById(R.id.age_layout));
        // Position 8 of the age list is stored as age 8, and position 0 of the block list as block
        // 1001, as asserted below.
        choosePopupItem(R.id.block_list, 8);
        Host.clickLater(member.findViewById(R.id.ancestor_block_layout));
        choosePopupItem(R.id.block_list, 0);
        Host.clickLater(member.findViewById(R.id.save_btn));
        // No photo: saved after the user confirms.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        assertTrue(member.isFinishing());
        // last skips the seeded records, which come before the one just added.
        Map<String, Object> added = last(server.list("family"));
        assertEquals("张小明", added.get("residentName"));
        assertEquals(2L, added.get("relativeType"));
        assertEquals(8L, added.get("age"));
        assertEquals("1001", added.get("blockCode"));
        // Hands the member screen's OK result back to the confirm screen, as the framework would
        // when that screen finishes.
        shadowOf(confirm).receiveResult(member.getIntent(), Activity.RESULT_OK, null);

        Host.click(confirm.findViewById(R.id.button_add_pet));
        Activity pet = Host.next(confirm);
        ((EditText) pet.findViewById(R.id.edit_pet_name)).setText("豆豆");
        ((EditText) pet.findViewById(R.id.edit_pet_type)).setText("柯基");
        ((EditText) pet.findViewById(R.id.edit_pet_color)).setText("黄白");
        ((EditText) pet.findViewById(R.id.edit_pet_age)).setText("3");
        Host.clickLater(pet.findViewById(R.id.layout_select_block));
        choosePopupItem(R.id.list_pet, 0);
        // Its photo: picked in the gallery, cropped square.
        Host.clickLater(pet.findViewById(R.id.image_pet_photo));
        // Taps the second option of the photo dialog, which starts the gallery pick answered on
        // the next line with the gallery file.
        Host.click(((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(1));
        shadowOf(pet).receiveResult(shadowOf(pet).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(gallery.get(0)))));
        Activity crop = Host.next(pet);
        // The crop screen's own result code and data are passed back to the pet screen, so the
        // cropped image is what the submit uses.
        shadowOf(pet).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Host.clickLater(pet.findViewById(R.id.button_submit));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        assertTrue(pet.isFinishing());
        Map<String, Object> pets = last(server.list("pets"));
        assertEquals("豆豆", pets.get("petName"));
        // The photo field holds a server upload path, which shows the photo was uploaded along
        // with the pet.
        assertTrue(String.valueOf(pets.get("photo")).contains("/upload/"));
        shadowOf(confirm).receiveResult(pet.getIntent(), Activity.RESULT_OK, null);

        // Back on the family screen, the member and the pet are listed.
        Host.click(confirm.findViewById(R.id.left_back));
        // The confirm screen's result code is forwarded to the family screen, and after idling its
        // grid lists the new member and pet.
        shadowOf(family).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), null);
        Host.idle();
        GridView members = (GridView) family.findViewById(R.id.other_group_member_grid);
        assertTrue(texts(members).contains("豆豆 萌宠"));
        assertTrue(texts(members).contains("张小明 子女"));
    }

    @Test
    public void ageCountsOnlyABirthdayAlreadyReached() {
        // The member screen fills in the age from an ID number: born 30 years ago tomorrow is 29.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        // If the day falls at a month's end, Calendar.add rolls over into the next month, so the
        // birthday always stays exactly one day ahead.
        birth.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(29, FormatUtil.getAge(birth.getTime()));
    }

    /** The record saved last (the seed holds others before it). */
    private static Map<String, Object> last(List<Map<String, Object>> records) {
        // An empty list throws IndexOutOfBoundsException instead of giving null.
        return records.get(records.size() - 1);
    }
}
