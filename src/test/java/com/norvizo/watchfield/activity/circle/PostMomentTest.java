/*
 * Robolectric tests of posting to the circle: photos through the app's own folder-and-picture
 * picker, a chosen or recorded video, a group buy with its limits and WeChat code, and a post to
 * the classmates circle. Each test ends by reading what a fresh BackendServer stored. setUp grants
 * camera, audio and storage permissions before any screen opens, and Host.putInGallery puts
 * pictures in place for the picker to list. pick is the shared route through the picker.
 * PicLoader's static bitmaps and paths fill in as the picked pictures load, so the tests poll them
 * with Host.waitUntil.
 */
package com.norvizo.watchfield.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.ChooseVideoActivity;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.view.picchoose.PicLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Posting to the neighbour circle: photos from the app's own picker, a video, a group buy. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PostMomentTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a new cell view for the position, so its children can be found even if the grid never
     * laid it out.
     */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private static View sheetButton(int index) {
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    /** Picks pictures in the app's picker, opened from the add cell of a posting screen's grid. */
    static void pick(Activity screen, GridView grid, int... pictures) {
        // The add cell is the grid's last cell, so a click on count minus one opens the sheet; its
        // second entry opens the folder list, whose first folder must hold the pictures put in the
        // gallery.
        grid.performItemClick(cell(grid, grid.getCount() - 1), grid.getCount() - 1, 0);
        Host.idle();
        Host.click(sheetButton(1));
        Activity folders = Host.next(screen);
        GridView folderGrid = (GridView) folders.findViewById(R.id.photo_gridview);
        folderGrid.performItemClick(cell(folderGrid, 0), 0, 0);
        Activity images = Host.next(folders);
        GridView imageGrid = (GridView) images.findViewById(R.id.photo_gridview);
        for (int picture : pictures) {
            // Each index taps the image in that picture's cell; once the posting screen's limit is
            // reached, further taps are refused with a toast.
            Host.click(cell(imageGrid, picture).findViewById(R.id.image));
        }
        Host.click(images.findViewById(R.id.confirm_button));
        // The picture screen's result is handed to the folder screen by hand; the folder screen
        // must then finish and pass the pick on to the posting screen.
        shadowOf(folders).receiveResult(images.getIntent(), Activity.RESULT_OK, null);
        assertTrue(folders.isFinishing());
        Host.comeBack(screen);
    }

    @Test
    public void momentWithPhotosPickedReviewedAndOneDeleted() throws Exception {
        Host.putInGallery(3);
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_circle));
        Host.click(main.findViewById(R.id.layout_publish));
        Activity types = Host.next(main);
        Host.click(types.findViewById(R.id.layou_help));
        Activity release = Host.next(types);
        GridView grid = (GridView) release.findViewById(R.id.photoGrid);

        pick(release, grid, 0, 2);
        // Two picked pictures give three cells: the two pictures plus the add cell.
        Host.waitUntil(() -> PicLoader.bitmaps.size() == 2);
        assertEquals(3, grid.getAdapter().getCount());

        // Reviewing the first picture, the user deletes it.
        grid.performItemClick(cell(grid, 0), 0, 0);
        Activity review = Host.next(release);
        Host.click(review.findViewById(R.id.delete_button));
        Host.click(review.findViewById(R.id.back_button));
        Host.comeBack(release);
        // After the deletion the grid holds one picture and the add cell.
        Host.waitUntil(() -> grid.getAdapter().getCount() == 2);

        ((EditText) release.findViewById(R.id.contentEdit)).setText("楼道灯坏了，谁有备用灯泡？");
        Host.click(release.findViewById(R.id.btn_titleBarConfirm));
        Host.waitUntil(release::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> moments = server.list("moments");
        Map<String, Object> posted = moments.get(moments.size() - 1);
        // The server keeps numbers as Long, hence 3L for the category of the type opened from
        // layou_help.
        assertEquals(3L, posted.get("category"));
        List<?> images = (List<?>) posted.get("imagePaths");
        assertEquals(1, images.size());
        // Only the picture left after the deletion is sent, and it must be an uploaded path
        // containing /upload/, not the local file.
        assertTrue(String.valueOf(images.get(0)).contains("/upload/"));

        Host.comeBack(main);
        ListView list = (ListView) main.findViewById(R.id.list_view);
        // The new moment shows at position 2, the first after the list's two header rows.
        assertTrue(String.valueOf(list.getAdapter().getItem(2)).contains("楼道灯坏了"));
    }

    @Test
    public void momentWithAVideoUploadsItAndOffersItAgain() throws Exception {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_circle));
        Host.click(main.findViewById(R.id.layout_publish));
        Activity types = Host.next(main);
        Host.click(types.findViewById(R.id.layou_help));
        Activity release = Host.next(types);
        // A video chosen on the choose-video screen, whose first frame the device can read.
        File video = new File(RuntimeEnvironment.getTempDirectory().create("videos").toFile(), "clip.mp4");
        Files.write(video.toPath(), new byte[] {0, 0, 0, 8, 'm', 'd', 'a', 't'});
        // The shadow retriever returns this 64x48 bitmap as the frame at time 1 for that path, so
        // the screen has a first frame to read.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // Request code 100 with a "path" extra is the result the chooser gives; afterwards the
        // recorded-video layout must be visible.
        shadowOf(release).callOnActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("path", video.getPath()));
        assertEquals(View.VISIBLE, release.findViewById(R.id.recordedLayout).getVisibility());

        ((EditText) release.findViewById(R.id.contentEdit)).setText("傍晚的小区");
        Host.click(release.findViewById(R.id.btn_titleBarConfirm));
        // The finish is checked at once, with no waitUntil, unlike the photo posts.
        assertTrue(release.isFinishing());
        List<Map<String, Object>> moments = server.list("moments");
        Map<String, Object> posted = moments.get(moments.size() - 1);
        // fileType 2 together with an .mp4 videoPath marks the post as a video.
        assertEquals(2L, posted.get("fileType"));
        assertTrue(String.valueOf(posted.get("videoPath")).endsWith(".mp4"));

        // The uploaded video is offered again the next time one is chosen.
        Activity choose = Host.start(new Intent(RuntimeEnvironment.getApplication(), ChooseVideoActivity.class));
        GridView grid = (GridView) choose.findViewById(R.id.gridview);
        // The chooser now has two cells: position 0 opens the recorder and position 1 is the video
        // just uploaded.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(cell(grid, 1), 1, 1);
        Activity player = Host.next(choose);
        Host.click(player.findViewById(R.id.img_save));
        // img_save sets the player's result; once it is passed on, the chooser must return the
        // path of the video file written above.
        shadowOf(choose).receiveResult(player.getIntent(), Activity.RESULT_OK, shadowOf(player).getResultIntent());
        assertEquals(video.getPath(), shadowOf(choose).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void picturesPickedBeforeTheScreenIsRecreatedShowAgain() throws Exception {
        Host.putInGallery(2);
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_circle));
        Host.click(main.findViewById(R.id.layout_publish));
        Activity types = Host.next(main);
        Host.click(types.findViewById(R.id.layou_help));
        // The posting screen is built from the intent the types screen started, through a
        // controller, so the test can later recreate it.
        ActivityController<ReleaseNeiborActivity> controller = Robolectric.buildActivity(
                ReleaseNeiborActivity.class, shadowOf(types).getNextStartedActivity()).setup();
        pick(controller.get(), (GridView) controller.get().findViewById(R.id.photoGrid), 0, 1);
        Host.waitUntil(() -> PicLoader.bitmaps.size() == 2);
        // The device turns: Android recreates the screen from the state it saved.
        GridView grid = (GridView) controller.recreate().get().findViewById(R.id.photoGrid);
        // Three cells after recreating the screen means both pictures and the add cell came back
        // from the saved state.
        Host.waitUntil(() -> grid.getAdapter().getCount() == 3);
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void aPickedPictureThatIsGoneIsLeftOutAndTheOthersLoad() throws Exception {
        List<String> gallery = Host.putInGallery(2);
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_circle));
        Host.click(main.findViewById(R.id.layout_publish));
        Activity types = Host.next(main);
        Host.click(types.findViewById(R.id.layou_spellgroup));
        Activity spell = Host.next(types);
        // The first gallery file is deleted before picking, yet both cells are tapped; only one
        // bitmap loads, and PicLoader.paths holds just the second path.
        new File(gallery.get(0)).delete();
        pick(spell, (GridView) spell.findViewById(R.id.gv_photo), 0, 1);
        Host.waitUntil(() -> PicLoader.bitmaps.size() == 1);
        assertEquals(gallery.subList(1, 2), PicLoader.paths);
    }

    /** Types a value on the group-buy number screen that the given view opens, and confirms it. */
    private static Activity groupValue(Activity spell, int opener, String value) {
        Host.click(spell.findViewById(opener));
        Activity input = Host.next(spell);
        ((EditText) input.findViewById(R.id.edt_input_location_detail)).setText(value);
        Host.click(input.findViewById(R.id.tv_right));
        // An accepted value closes the input screen, and its result is handed back to the
        // group-buy screen by hand. A refused value leaves the screen open, which toastAfter
        // checks.
        if (input.isFinishing()) {
            shadowOf(spell).receiveResult(input.getIntent(), Activity.RESULT_OK, shadowOf(input).getResultIntent());
        }
        return input;
    }

    @Test
    public void groupBuyWithPhotosCroppedWeChatCodeAndLimits() throws Exception {
        List<String> gallery = Host.putInGallery(2);
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_circle));
        Host.click(main.findViewById(R.id.layout_publish));
        Activity types = Host.next(main);
        Host.click(types.findViewById(R.id.layou_spellgroup));
        Activity spell = Host.next(types);
        GridView grid = (GridView) spell.findViewById(R.id.gv_photo);
        pick(spell, grid, 0);
        Host.waitUntil(() -> PicLoader.bitmaps.size() == 1);

        // The WeChat code: picked from the gallery, then cropped square.
        Host.click(spell.findViewById(R.id.image_btn));
        // The code button must start an ACTION_PICK intent; the reply is the second gallery
        // picture as a file URI.
        Intent picking = shadowOf(spell).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picking.getAction());
        shadowOf(spell).receiveResult(picking, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(gallery.get(1)))));
        Activity crop = Host.next(spell);
        // The crop screen's code and data go back to the group-buy screen; the square bitmap shown
        // afterwards proves the crop was applied.
        shadowOf(spell).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Bitmap code = ((BitmapDrawable) ((ImageView) spell.findViewById(R.id.image_btn)).getDrawable()).getBitmap();
        assertEquals(code.getWidth(), code.getHeight());

        // 60 is above the limit of 50 and is refused with a toast; 10 is then accepted.
        assertEquals("拼团人数最少5人最多50人", toastAfter(groupValue(spell, R.id.tv_select_group_num, "60")));
        groupValue(spell, R.id.tv_select_group_num, "10");
        // 8 days is above the limit of 7 and is refused; 3 is then accepted.
        assertEquals("拼团时间最少1天最多7天", toastAfter(groupValue(spell, R.id.tv_select_group_days, "8")));
        groupValue(spell, R.id.tv_select_group_days, "3");
        ((EditText) spell.findViewById(R.id.content_edit)).setText("进口车厘子拼团");
        Host.click(spell.findViewById(R.id.send_btn));
        Host.waitUntil(spell::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // The accepted values arrive as 10L and 3L with one picture, and the code image must be
        // uploaded, not sent as a local path.
        Map<String, Object> buy = server.list("groupPurchases").get(0);
        assertEquals(10L, buy.get("groupNumber"));
        assertEquals(3L, buy.get("days"));
        assertEquals(1, ((List<?>) buy.get("imagePaths")).size());
        assertTrue(String.valueOf(buy.get("wechatQrCode")).contains("/upload/"));
    }

    /**
     * The input screen must still be open, meaning the value was refused, before the toast it
     * showed is read.
     */
    private static String toastAfter(Activity input) {
        assertTrue(!input.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void photoPostToTheClassmatesCircle() throws Exception {
        Host.putInGallery(1);
        MainActivity main = (MainActivity) Host.logIn("13800000004", "Student123");
        Host.click(main.findViewById(R.id.tab_circle));
        Host.click(main.findViewById(R.id.t_title));
        Host.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_school_circle));
        // Once the classmates circle is chosen, the right title button opens the posting screen
        // for that circle.
        Host.click(main.findViewById(R.id.imgBtnRight));
        Activity send = Host.next(main);
        GridView grid = (GridView) send.findViewById(R.id.circle_photo_grid);
        pick(send, grid, 0);
        Host.waitUntil(() -> PicLoader.bitmaps.size() == 1);
        ((EditText) send.findViewById(R.id.content)).setText("运动会报名开始了");
        Host.click(send.findViewById(R.id.iv_execute));
        Host.waitUntil(send::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> moments = server.list("moments");
        Map<String, Object> posted = moments.get(moments.size() - 1);
        // The post must carry the source and block code the test expects for the classmates
        // circle, and no video path.
        assertEquals(4L, posted.get("source"));
        assertEquals("1003", posted.get("blockCode"));
        assertEquals(null, posted.get("videoPath"));
    }

    @Test
    public void pickerStopsAtThePostingScreensPictureLimit() throws Exception {
        Host.putInGallery(10);
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_circle));
        Host.click(main.findViewById(R.id.layout_publish));
        Activity types = Host.next(main);
        Host.click(types.findViewById(R.id.layou_help));
        Activity release = Host.next(types);
        GridView grid = (GridView) release.findViewById(R.id.photoGrid);
        pick(release, grid, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        // Ten pictures are tapped, but the posting screen takes at most nine; the tenth is refused
        // with this toast, and only nine bitmaps load.
        assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
        Host.waitUntil(() -> PicLoader.bitmaps.size() == 9);
        // Full: the add cell is gone.
        assertEquals(View.GONE, cell(grid, 9).findViewById(R.id.image).getVisibility());
    }
}
