package com.norvizo.watchfield;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.login.LoginActivity;
import com.norvizo.watchfield.util.ClickUtil;
import com.norvizo.watchfield.view.dialog.ConfirmDialog;
import com.norvizo.watchfield.util.LookdoorApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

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

    /** Waits (up to 10 s) for work on the app's own threads, running the main looper meanwhile. */
    public static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
        idle();
    }

    /** Plays the gallery: puts an image in MediaStore, as a camera would, and returns its address. */
    public static android.net.Uri putInGallery(java.io.File image) throws java.io.IOException {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, image.getName());
        values.put(android.provider.MediaStore.Images.Media.RELATIVE_PATH, android.os.Environment.DIRECTORY_PICTURES);
        android.net.Uri uri = resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (java.io.OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(image.toPath(), out);
        }
        return uri;
    }

    /** Plays the gallery's picker: answers the picker that the activity started last with the image. */
    public static void pickImage(Activity activity, java.io.File image) throws java.io.IOException {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(putInGallery(image)));
        idle();
    }

    /** Taps the view under root that shows the text, or the row holding it that takes the tap. */
    public static void clickText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            throw new AssertionError("no view shows " + text);
        }
        View view = found.get(0);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** Android's part when an activity started for a result has finished: the result goes to its caller. */
    public static void deliverResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }
}
