package com.norvizo.watchfield.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.ChooseVideoActivity;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.MovieRecorderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

import app.cache.MomentInfoStore;
import backend.BackendServer;

/** A moment's pictures in the pager and its video in the player. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MediaTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void picturesOpenInThePagerAtTheTappedOne() {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_circle));
        ListView list = (ListView) main.findViewById(R.id.list_view);
        Host.click(row(list, 3).findViewById(R.id.image2));
        Activity shower = Host.next(main);
        ViewPager pager = (ViewPager) shower.findViewById(R.id.pager);
        TextView indicator = (TextView) shower.findViewById(R.id.indicator);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        Host.idle();
        assertEquals("1/2", indicator.getText().toString());
    }

    @Test
    public void videoPlaysAndIsKeptForLater() throws Exception {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_circle));
        ListView list = (ListView) main.findViewById(R.id.list_view);
        Host.click(row(list, 6).findViewById(R.id.vedio_layout));
        Activity player = Host.next(main);
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        assertEquals(LookdoorApi.apiBaseUrl + "/static/video/fountain.mp4", shadowOf(video).getVideoURIString());
        // The player copies the video beside the moment, for the next time.
        Host.waitUntil(() -> new MomentInfoStore(App.getInstance()).getMoment("8005").getFileVideoPath() != null);
        File copy = new File(new MomentInfoStore(App.getInstance()).getMoment("8005").getFileVideoPath());
        assertEquals(32, copy.length());
    }

    /** The chooser's record tile opens the recorder, whose record button is then pressed down. */
    private static Activity pressRecord(Activity choose) {
        GridView grid = (GridView) choose.findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity record = Host.next(choose);
        record.findViewById(R.id.record_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        return record;
    }

    @Test
    public void recordedVideoGoesBackThroughTheChooser() throws Exception {
        Host.logInResident();
        Activity choose = Host.start(new Intent(RuntimeEnvironment.getApplication(), ChooseVideoActivity.class));
        Activity record = pressRecord(choose);
        View button = record.findViewById(R.id.record_button);
        // Held for two seconds: long enough to keep.
        Thread.sleep(2200);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 2200, MotionEvent.ACTION_UP, 10, 10, 0));
        Host.idle();
        assertTrue(record.isFinishing());
        shadowOf(choose).receiveResult(record.getIntent(), Activity.RESULT_OK, shadowOf(record).getResultIntent());
        assertTrue(choose.isFinishing());
        String path = shadowOf(choose).getResultIntent().getStringExtra("path");
        assertTrue(path.endsWith(".mp4") && new File(path).exists());
    }

    @Test
    public void recordingStopsWhenThePreviewGoes() throws Exception {
        Host.logInResident();
        Activity record = pressRecord(Host.start(new Intent(RuntimeEnvironment.getApplication(), ChooseVideoActivity.class)));
        // The app goes to the background while recording: the preview's surface is destroyed.
        MovieRecorderView recorder = (MovieRecorderView) record.findViewById(R.id.record_view);
        SurfaceView preview = (SurfaceView) recorder.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(preview.getHolder());
        }
        Thread.sleep(1200);
        assertEquals(0, recorder.getTimeCount());
    }
}
