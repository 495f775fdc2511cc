package com.norvizo.watchfield;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.login.LoginActivity;
import com.norvizo.watchfield.util.ClickUtil;
import com.norvizo.watchfield.view.dialog.ConfirmDialog;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.picchoose.PictureRepository;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The host's part for runs and tests: the backend stand-in on a free localhost port, the server
 * setting (kServerIP) written before Robolectric creates App, and the app started as Android would.
 * Classes using it carry @LazyApplication(ON), so that App is created only when first needed.
 */
public final class Host {

    private Host() {
    }

    /** Starts the backend stand-in and points the app's server setting at it; call before App exists. */
    public static BackendServer startServer() throws Exception {
        BackendServer server = BackendServer.start(0);
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.drarivik.watchfield-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        String xml = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "<string name=\"kServerIP\">http://127.0.0.1:" + server.getPort() + "</string>\n</map>\n";
        Files.write(prefs.resolve("pre_config_file.xml"), xml.getBytes(StandardCharsets.UTF_8));
        // Requests run where they are made, so a test sees their answers once the looper is idle.
        LookdoorApi.executor = Runnable::run;
        freshProcess();
        return server;
    }

    /** Static state that a new process would start without (Robolectric keeps classes between tests). */
    private static void freshProcess() {
        lastClickLongAgo();
    }

    /**
     * A user's tap after a moment's reading: the app ignores taps within a second of the last one
     * (ClickUtil, on the wall clock), which a test would otherwise hit at once.
     */
    public static void click(View view) {
        lastClickLongAgo();
        view.performClick();
        idle();
    }

    private static void lastClickLongAgo() {
        try {
            Field lastClick = ClickUtil.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity the manifest names as LAUNCHER. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts an activity from an intent, as Android would, and lets its main looper settle. */
    public static Activity start(Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
        idle();
        return controller.get();
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(intent);
    }

    /**
     * Logs an account in through the login screen, as its user would (the agreement dialog
     * accepted when it shows), and returns the screen that follows: the main screen on success.
     */
    public static Activity logIn(String phone, String password) {
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_user_input)).setText(phone);
        ((EditText) login.findViewById(R.id.login_psw_input)).setText(password);
        click(login.findViewById(R.id.login_btn));
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement instanceof ConfirmDialog && agreement.isShowing()) {
            click(agreement.findViewById(R.id.tv_confirm));
        }
        return next(login);
    }

    /** The seeded resident of community 1001 (stubs/server/data/seed.json), logged in. */
    public static MainActivity logInResident() {
        return (MainActivity) logIn("13800000001", "Resident123");
    }

    /** Runs everything queued on the main looper, delayed messages included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user comes back to an activity from the ones it started: it stops and starts again, as Android would. */
    public static void comeBack(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        idle();
    }

    /**
     * Host.click on a screen whose own guard (BaseActivity.isNotFastClick) also ignores a tap
     * within a second of the last one.
     */
    public static void clickOnGuardedScreen(View view) {
        Context context = view.getContext();
        while (!(context instanceof BaseActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        try {
            Field lastClick = BaseActivity.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(context, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        click(view);
    }

    /** Idles the main looper until the app's own worker threads have brought about the condition. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Pictures in the device's gallery, where the app's own picker reads them (MediaStore images,
     * all in the folder "Camera"); returns their paths.
     */
    public static List<String> putInGallery(int count) throws IOException {
        Path dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("gallery");
        Gallery.paths.clear();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(30 * i % 256, 120, 200));
            File file = dir.resolve("IMG_" + i + ".jpg").toFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Gallery.paths.add(file.getPath());
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        try {
            // A new process starts without the picker's folder list.
            Field instance = PictureRepository.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return new ArrayList<>(Gallery.paths);
    }

    /** MediaStore's images as the host holds them. */
    public static class Gallery extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (int i = 0; i < paths.size(); i++) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        String column = projection[c];
                        row[c] = column.equals(MediaStore.Images.Media._ID) ? String.valueOf(i + 1)
                                : column.equals(MediaStore.Images.Media.DATA) ? paths.get(i)
                                : column.equals(MediaStore.Images.Media.DISPLAY_NAME) ? new File(paths.get(i)).getName()
                                : "Camera";
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
