/*
 * Boots the app once and captures whatever screen it settles on. The server starts first and is
 * stopped in finally, so a failing launch still frees its port. Control then follows each
 * finishing activity to the intent it started until a live one remains, and that activity's decor
 * view is drawn into a bitmap and written as a PNG.
 */
package com.norvizo.watchfield;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * Starts the program under Robolectric (its host here), as the README's start command says: the
 * backend stand-in on a free localhost port, the server setting pointed at it, App created from
 * the manifest and the LAUNCHER activity started. It prints the activity showing after the main
 * looper settles and saves a picture of its screen as target/start-screen.png. It drives no job.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHost {

    @Test
    public void start() throws Exception {
        BackendServer server = Host.startServer();
        try {
            Activity launcher = Host.launch();
            Activity showing = launcher;
            Intent next;
            // The loop stops at the first activity that is not finishing, or at a finishing one
            // that started nothing, in which case that finishing activity is what gets printed and
            // drawn.
            while (showing.isFinishing() && (next = shadowOf(showing).getNextStartedActivity()) != null) {
                showing = Host.start(next);
            }
            System.out.println("Showing: " + showing.getClass().getName());
            View root = showing.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which the w360dp-h640dp-xhdpi
            // qualifiers fix at 720 by 1280 pixels at density 2; a view with zero width or height
            // would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved: target/start-screen.png");
        } finally {
            server.stop();
        }
    }
}
