/*
 * One Robolectric test walks through registering a face photo. It logs in, grants camera and
 * storage permissions and starts FaceOpendoorActivity directly. The first submit tap must start
 * ACTION_IMAGE_CAPTURE; the test then plays the camera by writing a JPEG to the intent's
 * EXTRA_OUTPUT path and returning RESULT_OK. After that the button's label changes, and a second
 * tap saves the photo, closes the page and sets openImagePicUrl on the server's first account
 * record.
 */
package com.norvizo.watchfield.activity.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;

import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.FileOutputStream;

import backend.BackendServer;

/** Registering a face photo for door opening; nothing in the app starts the page, so it is started by intent. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceOpenDoorTest {

    /**
     * A new server for each test, stopped afterwards so the saved picture URL does not carry over.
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

    @Test
    public void takeAFacePhotoAndSaveIt() throws Exception {
        Host.logInResident();
        // Granted before the page starts, because Robolectric reports permissions that were never
        // granted as denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity face = Host.start(new Intent(RuntimeEnvironment.getApplication(), FaceOpendoorActivity.class));
        Host.click(face.findViewById(R.id.submit));

        // The camera app (the host's part) writes its picture where the page asked.
        Intent camera = shadowOf(face).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A plain grey 120×160 bitmap: only a JPEG that can be decoded is needed at the path, not
        // a face.
        Bitmap picture = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.LTGRAY);
        // try-with-resources closes the stream before the result is delivered, so the page reads a
        // complete file.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries null data, so the page can only find the picture through the file it
        // named in EXTRA_OUTPUT.
        shadowOf(face).receiveResult(camera, Activity.RESULT_OK, null);
        Host.idle();
        Button submit = (Button) face.findViewById(R.id.submit);
        // The new label shows the page accepted the photo and now offers to save it, not to take
        // another one.
        assertEquals("保存照片", submit.getText().toString());

        Host.click(submit);
        assertTrue(face.isFinishing());
        Object url = server.list("accounts").get(0).get("openImagePicUrl");
        // The assertion message shows the stored value; only the .jpg ending is checked, not the
        // host or folder.
        assertTrue(String.valueOf(url), String.valueOf(url).endsWith(".jpg"));
    }
}
