/*
 * Test helpers that play the device, its user and the system around the app under Robolectric.
 * startServer must run before the application object exists. It starts the local backend, writes
 * its address into the app's preferences file, and makes requests run inline. The other helpers
 * drive screens as Android would: they start activities from intents, pass results back, tap past
 * the app's double-tap guards, and idle the main looper after each step so effects show at once.
 * Others supply camera pictures, gallery content, location, sounds, broadcasts and started
 * services.
 */
package com.norvizo.watchfield;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.login.LoginActivity;
import com.norvizo.watchfield.activity.open.OpenDoorActivity;
import com.norvizo.watchfield.util.ClickUtil;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.dialog.ConfirmDialog;
import com.norvizo.watchfield.view.picchoose.PictureRepository;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
        // Port 0 lets the server pick a free port, which getPort then reports.
        BackendServer server = BackendServer.start(0);
        // The file goes in the shared_prefs folder of the package's data directory under
        // Robolectric's temp directory.
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.drarivik.watchfield-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        String xml = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "<string name=\"kServerIP\">http://127.0.0.1:" + server.getPort() + "</string>\n</map>\n";
        // Written in the SharedPreferences XML layout, so the app finds kServerIP as a string
        // preference when it first reads pre_config_file.
        Files.write(prefs.resolve("pre_config_file.xml"), xml.getBytes(StandardCharsets.UTF_8));
        // Requests run where they are made, so a test sees their answers once the looper is idle.
        LookdoorApi.executor = Runnable::run;
        // Resets the static state that earlier tests in the same JVM left behind.
        freshProcess();
        return server;
    }

    /** Static state that a new process would start without (Robolectric keeps classes between tests). */
    private static void freshProcess() {
        lastClickLongAgo();
        // An empty door list, as a new process would start with.
        OpenDoorActivity.doorList = new ArrayList<>();
    }

    /**
     * A user's tap after a moment's reading: the app ignores taps within a second of the last one
     * (ClickUtil, on the wall clock), which a test would otherwise hit at once.
     */
    public static void click(View view) {
        // Setting ClickUtil's last tap time to 0 makes every tap count, because the wall clock is
        // far past it.
        lastClickLongAgo();
        view.performClick();
        idle();
    }

    private static void lastClickLongAgo() {
        try {
            Field lastClick = ClickUtil.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            // The field is static, hence the null target.
            lastClick.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity the manifest names as LAUNCHER. */
    public static Activity launch() {
        // If the manifest has no launcher activity, the intent is null and start fails.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts an activity from an intent, as Android would, and lets its main looper settle. */
    public static Activity start(Intent intent) {
        // setup runs create, start, post-create, resume and visible, as in a normal launch.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
        idle();
        return controller.get();
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static Activity next(Activity from) {
        // getNextStartedActivity also removes the intent from the shadow's queue, so each call
        // moves on to the next started activity.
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
        // The fields are filled directly, without key events.
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_user_input)).setText(phone);
        ((EditText) login.findViewById(R.id.login_psw_input)).setText(password);
        click(login.findViewById(R.id.login_btn));
        // Only a ConfirmDialog that is still showing is treated as the agreement; otherwise login
        // went on without one.
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement instanceof ConfirmDialog && agreement.isShowing()) {
            click(agreement.findViewById(R.id.tv_confirm));
        }
        // Throws AssertionError when the login started no activity.
        return next(login);
    }

    /** The seeded resident of community 1001 (stubs/server/data/seed.json), logged in. */
    public static MainActivity logInResident() {
        // The cast fails if the login leads anywhere other than the main screen.
        return (MainActivity) logIn("13800000001", "Resident123");
    }

    /** Runs everything queued on the main looper, delayed messages included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name its component; an implicit intent has no component and fails
            // here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host's part for the location: the device's last known fix, which the AMap stand-in reports. */
    public static void standAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Stamped with the current time, as a real fix would be.
        here.setTime(System.currentTimeMillis());
        // Becomes the GPS provider's last known location and is delivered to registered listeners.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
    }

    /** Hands the result that a finished screen set to the screen that started it for a result. */
    public static void returnResult(Activity from, Activity to) {
        // Uses from's own intent as the request, along with the result code and data that from
        // set.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** Taps what shows the given text: the text itself or the nearest clickable view around it. */
    public static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /** Taps what shows the given text inside a view (a dialog's: dialog.getWindow().getDecorView()). */
    public static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the string, ignoring case.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            throw new AssertionError("no view shows " + text);
        }
        // The first match in tree order is used, and later matches are ignored.
        View view = found.get(0);
        // Climbs the parents until it reaches a clickable view, so a label inside a clickable row
        // taps the row. If none is clickable, the topmost view is tapped.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /**
     * The host's camera: the photo that the camera screen (stubs/sdk CameraActivity) takes next, with
     * the fields of the ID card it shows (key=value lines; null for no card).
     */
    public static void putPhoto(String cardText) throws Exception {
        // Photos go in the public Pictures folder, which MediaStoreProvider below lists.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        // A running counter keeps the names unique across calls in one JVM.
        File photo = new File(folder, "photo" + (++photos) + ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each photo's modified time is one second later per photo number, so photo 3 gets now +
        // 3000 ms and always sorts after photo 2.
        photo.setLastModified(System.currentTimeMillis() + photos * 1000L);
        if (cardText != null) {
            // The card fields go in a sibling file named after the photo plus ".txt".
            Files.write(Paths.get(photo.getPath() + ".txt"), cardText.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Static, so numbering continues across tests.
     */
    private static int photos;

    /** Signs on the signature screen that the given one started, and returns the signature to it. */
    public static void sign(Activity from) {
        // next takes the signature screen that from started.
        Activity pad = next(from);
        View overlay = pad.findViewById(R.id.layview_sign);
        long t = SystemClock.uptimeMillis();
        // A down at (10,60), moves every 20 px up to x=220 along y=60 at times t+20 to t+220, and
        // an up at t+300 together draw one horizontal stroke.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 60, 0));
        for (int x = 20; x <= 220; x += 20) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 60, 0));
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 220, 60, 0));
        click(pad.findViewById(R.id.btn_finish));
        // The pad's result goes back to the screen that started it.
        returnResult(pad, from);
    }

    /** Taps the list's row at the position (an XListView's first data row is at 1, below its header). */
    public static void pickItem(AdapterView<?> list, int position) {
        // No row view is passed, only the position and the adapter's id for it.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Photographs both sides of an ID card on a screen with fl_side1 and fl_side2; cardText: the front's fields. */
    public static void photographIdCard(Activity screen, String cardText) throws Exception {
        // A photo is put in place before each tap, and the back side gets no card fields.
        putPhoto(cardText);
        click(screen.findViewById(R.id.fl_side1));
        returnResult(next(screen), screen);
        putPhoto(null);
        click(screen.findViewById(R.id.fl_side2));
        returnResult(next(screen), screen);
    }

    /**
     * The system's media provider, the host's part: a scan that a camera intent asks for
     * (Android 15) answers the file's own Uri, and an image query lists the pictures in the
     * public Pictures folder.
     */
    public static void mediaStore() {
        // Registered under the MediaStore authority, so the app's MediaStore queries and calls
        // reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, android.provider.MediaStore.AUTHORITY);
    }

    public static class MediaStoreProvider extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            // arg is a file path, and the answer carries that file's Uri under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns follow the requested projection, and unknown ones stay null.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            java.io.File[] files = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).listFiles();
            // Any other Uri, or a missing Pictures folder, gives an empty cursor with the
            // requested columns.
            if (!uri.equals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || files == null) {
                return cursor;
            }
            for (int i = 0; i < files.length; i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        // Ids are positions from 1 in listFiles order, which is not sorted, and
                        // the requested order is ignored.
                        case android.provider.MediaStore.Images.Media._ID: row[c] = i + 1; break;
                        case android.provider.MediaStore.Images.Media.DATA: row[c] = files[i].getAbsolutePath(); break;
                        case android.provider.MediaStore.Images.Media.DISPLAY_NAME: row[c] = files[i].getName(); break;
                        // Every file is in one bucket named after the Pictures folder.
                        case android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[c] = android.os.Environment.DIRECTORY_PICTURES; break;
                        default: break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Inserts, deletes and updates change nothing: the provider returns a null Uri and
            // zero rows.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A tap a moment after the screen's last one, on a screen that also ignores taps within a
     * second of its own last tap (BaseActivity.isNotFastClick).
     */
    public static void clickLater(View view) {
        Context context = view.getContext();
        // Unwraps context wrappers until it reaches the activity, for a view inflated with a
        // wrapped context.
        while (!(context instanceof BaseActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // A view not inside a BaseActivity just gets a normal click.
        if (context instanceof BaseActivity) {
            try {
                Field lastClick = BaseActivity.class.getDeclaredField("lastClickTime");
                lastClick.setAccessible(true);
                // An instance field on that activity, set to 0 so BaseActivity's guard lets the
                // tap through. click then resets ClickUtil as well.
                lastClick.setLong(context, 0L);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        click(view);
    }

    /** The view under root that shows the given text, as a user finds a button by its label. */
    public static View viewWithText(View root, String text) {
        // Matches the whole text exactly and case-sensitively, unlike clickText's search. Buttons
        // count here, as they extend TextView.
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        // Searches depth-first with children in order, so the first match in tree order wins;
        // gives null when nothing matches.
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The server's stored account with that phone number (live: a change is the platform's own). */
    public static java.util.Map<String, Object> account(BackendServer server, String phone) {
        // Compared with phone.equals, so a loginNumber that is not a string never matches. The map
        // returned is the one the server holds.
        for (java.util.Map<String, Object> account : server.list("accounts")) {
            if (phone.equals(account.get("loginNumber"))) {
                return account;
            }
        }
        throw new AssertionError("no account " + phone);
    }

    /** Lets the app's own worker threads (photo loading and encoding) finish, for up to 10 s. */
    public static void waitUntil(BooleanSupplier done) {
        // The deadline is wall-clock. After 10 s it returns without failing, so the caller must
        // assert afterwards.
        long end = System.currentTimeMillis() + 10000;
        // Idles before the first check and after each 20 ms sleep, so work the worker threads post
        // to the main looper gets to run.
        idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    /** The device as the photo screens need it: camera and storage granted, external storage mounted. */
    public static void cameraReady() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reports external storage as mounted to code that checks its state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A small JPEG picture at the given path, as a camera or a gallery would leave one. */
    public static File writePicture(File file) throws IOException {
        // Creates any missing parent folders; a file with no parent throws here.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 60x40 JPEG at quality 90.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The camera app: takes the picture the screen asked for, where it asked, and answers OK. */
    public static void answerCamera(Activity screen) throws IOException {
        // Takes the last intent started for a result. It must carry EXTRA_OUTPUT as a file Uri,
        // whose path is where the picture is written.
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        writePicture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // RESULT_OK with an empty intent, since the picture is already at EXTRA_OUTPUT.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idle();
    }

    /** An item of the action sheet showing now, counted from the top. */
    public static View actionSheetItem(int index) {
        // The sheet must be the latest dialog, with its items as children of the content's first
        // child.
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    /**
     * Delivers a broadcast, as Android would, to the receivers the manifest declares for it
     * (Robolectric here delivers sendBroadcast only to receivers registered at run time).
     */
    public static void broadcastToManifest(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        // Only receivers declared for this intent are used. Each gets a new instance, and its
        // onReceive runs on the calling thread.
        for (android.content.pm.ResolveInfo declared : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((android.content.BroadcastReceiver) Class.forName(declared.activityInfo.name).newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    /** The user comes back to an activity from the ones it started: it stops and starts again, as Android would. */
    public static void comeBack(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The full pause, stop, restart, start, resume sequence, so code in onRestart and onStart
        // runs as well as onResume.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        idle();
    }

    /**
     * Pictures in the device's gallery, where the app's own picker reads them (MediaStore images,
     * all in the folder "Camera"); returns their paths.
     */
    public static List<String> putInGallery(int count) throws IOException {
        // The files go in a temp folder rather than the public Pictures folder, and Gallery serves
        // them.
        Path dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("gallery");
        Gallery.paths.clear();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
            // Each picture differs in width and colour, so i = 2 is 42x30 with red 60, and they
            // decode as distinct images.
            bitmap.eraseColor(Color.rgb(30 * i % 256, 120, 200));
            File file = dir.resolve("IMG_" + i + ".jpg").toFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Gallery.paths.add(file.getPath());
        }
        // Gallery reads the static list at query time, so it serves whatever paths holds when
        // queried.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        try {
            // A new process starts without the picker's folder list.
            Field instance = PictureRepository.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A copy, so the caller cannot change what Gallery serves.
        return new ArrayList<>(Gallery.paths);
    }

    /** MediaStore's images as the host holds them. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the provider instance that Robolectric creates sees what putInGallery wrote.
         * putInGallery clears it on every call.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any other Uri, such as the thumbnails table, gets an empty cursor, so
            // PictureRepository finds no thumbnails.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (int i = 0; i < paths.size(); i++) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        String column = projection[c];
                        // Ids are the strings "1" to "n" in insertion order. Every column other
                        // than id, data and display name, the bucket included, is "Camera". The
                        // requested order is ignored, so a newest-first query still gets insertion
                        // order.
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

    /** Runs the services the app asked Android to start since the last call, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        int startId = 0;
        // Drains the queue of started services, so a service that another one starts is picked up
        // in the same loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.Service> service =
                        (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
                // Each service is created anew and gets the next startId, counting from 1 within
                // this call, with flags 0.
                Robolectric.buildService(service, intent).create().startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    /** The device plays the app's sounds (ring, beep): each one ten minutes long, ready at once. */
    public static void soundsPlay() {
        // Every media source reports a 600000 ms duration and no preparation delay.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /** Plays the gallery: puts an image in MediaStore, as a camera would, and returns its address. */
    public static android.net.Uri putInGallery(java.io.File image) throws java.io.IOException {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.content.ContentValues values = new android.content.ContentValues();
        // The RELATIVE_PATH entry puts the image under Pictures.
        values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, image.getName());
        values.put(android.provider.MediaStore.Images.Media.RELATIVE_PATH, android.os.Environment.DIRECTORY_PICTURES);
        // insert must give a Uri; Gallery and MediaStoreProvider above return null, so this suits
        // runs that did not register them.
        android.net.Uri uri = resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (java.io.OutputStream out = resolver.openOutputStream(uri)) {
            // Copies the file's bytes into the new entry, and the stream is closed before the Uri
            // is returned.
            Files.copy(image.toPath(), out);
        }
        return uri;
    }

    /** Plays the gallery's picker: answers the picker that the activity started last with the image. */
    public static void pickImage(Activity activity, java.io.File image) throws java.io.IOException {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picked image's Uri goes back as the result's data with RESULT_OK.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(putInGallery(image)));
        idle();
    }
}
