/*
 * Application subclass that sets up the app process. onCreate stores the application context,
 * applies a saved server address, opens the per-user SQLite database, sets the static instance,
 * registers a logout broadcast receiver and, when conditions are met, starts the push, ad and
 * debugging SDKs. Screens register through addActivity and removeActivity. That shared list drives
 * isCallRunning, logout, resetSession and exitApp, which finish every tracked activity. The
 * database handle is shared state behind synchronized methods: initDatabase opens it,
 * closeDatabase nulls it, and getDatabase reopens it lazily.
 */
package com.norvizo.watchfield.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import app.db.DatabaseHelper;

import cn.jpush.android.api.JPushInterface;

import com.beizi.fusion.BeiZis;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.facebook.stetho.Stetho;
import com.google.gson.Gson;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.login.LoginActivity;
import com.norvizo.watchfield.activity.signaling.CallActivity;
import com.norvizo.watchfield.activity.signaling.VideoCallActivity;
import com.norvizo.watchfield.util.AppConstants;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.PreferenceUtil;

import java.util.LinkedList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class App extends MultiDexApplication {
    public static boolean logEnabled;
    /**
     * Starts true and is never changed in this class.
     */
    public static boolean debugMode = true;
    /**
     * Set at the start of onCreate; getContext returns null if called before then.
     */
    private static Context appContext;
    /**
     * Assigned to this in onCreate, after the database is opened. getInstance constructs a
     * separate App if it is called earlier.
     */
    private static App instance;
    private static Gson gson;
    /**
     * Despite its name, onCreate fills this with the package version name from getVersionName.
     */
    public static String processName;
    /**
     * Activities registered through addActivity, kept in insertion order. Duplicates are allowed,
     * and remove drops only the first match. Nothing here removes finished activities after logout
     * or resetSession.
     */
    private List<Activity> activities = new LinkedList<Activity>();
    /**
     * Changes only through setForeground; this class never sets it itself.
     */
    private boolean foreground = false;
    private AppConstants helper = new AppConstants();
    /**
     * 数据库
     */
    public SQLiteDatabase database = null;
    /**
     * Replaced on every initDatabase call, even when the database field stays unchanged.
     */
    private DatabaseHelper dbHelper;
    /*
     * 登录状态
     */
    public boolean loggedIn = false;


    /**
     * 根据pid获取运行时的进程名.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = mActivityManager
                .getRunningAppProcesses();
        // getRunningAppProcesses may return null. That case yields null, the same result as when
        // no entry matches the pid.
        if (runningAppProcessInfoList == null) return null;
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * 全局Context
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * Starts the SDKs only when a non-empty pro-user value is stored and the running process name
     * equals the fixed main-process name, so other processes of the app skip this set-up. The
     * local processName shadows the static field.
     */
    private void initThirdPartySdks() {
        //判断是否是专业版并且是否登录
        String username = PreferenceUtil.getString2(this, "KEY_PRO_USER_VERSION", "");
        String processName = getProcessName(this, android.os.Process.myPid());
        if (!username.equals("") && processName != null) {
            if (processName.equals("com.drarivik.watchfield")) {
                //初始化各种第三方
                ListUtils.initSdk(appContext);
                //极光
                JPushInterface.init(App.getInstance());
                BeiZis.init(this, "YOUR_BEIZI_APP_ID");
                //初始化Stetho
                Stetho.initializeWithDefaults(this);
            }
        }
    }

    /**
     * Returns the context captured in onCreate. Only while that is still null does it build a new
     * App and ask it for its application context.
     */
    public static synchronized Context getAppContext() {
        if (appContext == null) {
            appContext = new App().getApplicationContext();
        }
        return appContext;
    }

    public static App getInstance() {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Registered in onCreate for the ACTION_LOGIN_OUT_STRING action, so any such broadcast runs
     * the full logout flow.
     */
    BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logout();
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate runs, so classes outside the main dex
        // can be loaded.
        MultiDex.install(this);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 获取数据库连接池
     */
    public synchronized SQLiteDatabase getDatabase() {
        // Reopens the database after closeDatabase has nulled it. The name is derived the same way
        // as in onCreate: the Base64-decoded kUa preference.
        if (database == null) {
            //获取数据库名；kUa表示id
            String db = new String(Base64.decode(PreferenceUtil.getString2(appContext, "kUa", ""), Base64.DEFAULT));
            initDatabase(db);
        }
        return database;
    }

    public String getPushRegId() {
        String regId = JPushInterface.getRegistrationID(this);
        Log.i("devvvvv", "device_id regId" + regId);
        // Prefers the live registration id and caches it. When the id is empty, it falls back to
        // the last cached value, so the result is empty only if no id was ever saved.
        if (TextUtils.isEmpty(regId)) {
            //id为空的情况下取出原来保存的id
            regId = PreferenceUtil.getString2(this, "pushregId", "");
        } else {
            //保存Id
            PreferenceUtil.putString(this, "pushregId", regId);
        }
        return regId;
    }

    public AppConstants getHelper() {
        return helper;
    }

    public synchronized void clearCache() {
        // Only clears the DatabaseHelper singleton; the database field held here is left open and
        // unchanged.
        DatabaseHelper.setInstance(null);
    }

    /**
     * Returns true at the first tracked CallActivity or VideoCallActivity. This works only if
     * those screens register through addActivity.
     */
    public boolean isCallRunning() {
        for (Activity activity : activities) {
            if (activity instanceof CallActivity) {
                LogUtils.logDebug("MainApplication", "callActivity is running");
                return true;
            } else if (activity instanceof VideoCallActivity) {
                LogUtils.logDebug("MainApplication", "VideoCallActivity is running");
                return true;
            }
        }
        return false;
    }

    public boolean isForeground() {
        return foreground;
    }

    /**
     * Closes the database, finishes all tracked activities, clears the login flag and the kUP
     * preference, then opens LoginActivity with a LogOut extra.
     */
    public void logout() {
        //关闭数据库
        App.getInstance().closeDatabase();
        //关闭app中的所有activity
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
        loggedIn = false;
        PreferenceUtil.remove2(this, "kUP");
        Intent backLogin = new Intent();
        // Needed because the activity is started from the application context rather than from an
        // activity.
        backLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        backLogin.putExtra("LogOut", "LogOut");
        backLogin.setClass(App.this, LoginActivity.class);
        startActivity(backLogin);
    }

    /**
     * Tears down like logout, but first calls the server logout and only prints any exception. It
     * does not clear kUP or open LoginActivity. new Handler() requires a Looper on the calling
     * thread.
     */
    public void resetSession() {
        try {
            LookdoorApi.logout(new Handler());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //关闭数据库
        App.getInstance().closeDatabase();
        //关闭app中的所有activity
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
        loggedIn = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because the preference, database and SDK calls below read appContext.
        appContext = getApplicationContext();
        LogUtils.logInfo("MainApplication", "watchfield.app onCreate");
        //设置里切换的服务器地址
        String serverUrl = PreferenceUtil.getString2(appContext, "kServerIP", "");
        // A server address saved in settings overrides the API base URL. An empty value keeps the
        // existing one.
        if (!TextUtils.isEmpty(serverUrl)) {
            LookdoorApi.apiBaseUrl = serverUrl;
        }
        ListUtils.init(appContext);
        PreferenceUtil.putBoolean(appContext, "kNAS", true);
        //获取数据库名；kUa表示id
        String db = new String(Base64.decode(PreferenceUtil.getString2(appContext, "kUa", ""), Base64.DEFAULT));
        initDatabase(db);
        instance = this;
        //获取apk自身版本号
        processName = getVersionName(appContext);
        initThirdPartySdks();
        IntentFilter logoutFilter = new IntentFilter();
        logoutFilter.addAction("ACTION_LOGIN_OUT_STRING");
        registerReceiver(logoutReceiver, logoutFilter);
        //设置默认的VmPolicy
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= 18) {
            builder.detectFileUriExposure();
        }
    }

    /**
     * System.exit kills the process immediately after the activities finish, so nothing after this
     * call runs.
     */
    public void exitApp() {
        // 结束保存的Activity并退出
        for (Activity activity : activities) {
            activity.finish();
        }
        System.exit(0);
    }

    public GlideUrl buildGlideUrl(String part) {
        // A null or empty part is replaced by the literal text url, so GlideUrl always receives a
        // non-empty string.
        if (TextUtils.isEmpty(part)) {
            Log.e("jdoe", "url is null");
            part = "url";
        }
        // The saved Set-Cookie value is sent as a Cookie header, so image requests carry the same
        // session as API calls.
        String cookie = PreferenceUtil.getStringOrEmpty(this, "Set-Cookie");
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        builder.addHeader("Cookie", cookie);
        LazyHeaders headers = builder.build();
        return new GlideUrl(part, headers);
    }

    /**
     * @param userId 初始化数据库
     */
    public synchronized void initDatabase(String userId) {
        dbHelper = DatabaseHelper.getInstance(getApplicationContext(), userId + ".db");
        if (database == null) {
            dbHelper.onOpen(database);
            dbHelper.openDatabase();
            database = dbHelper.getDatabase();
        }
    }

    /**
     * Used for paths without "http". Memory and disk caches are both off, and banner_bg shows
     * while loading.
     */
    private void loadLocalImage(Context context, String part, ImageView iv_shop_pic) {
        DrawableTypeRequest<String> load = Glide.with(context)
                .load(part);
        load.skipMemoryCache(true);
        load.diskCacheStrategy(DiskCacheStrategy.NONE);
        load.placeholder(context.getResources().getDrawable(R.drawable.banner_bg));
        load.into(iv_shop_pic);
    }

    public void loadImageWithPlaceholder(Context context, String part, ImageView iv_shop_pic, int placeholder, int errorImage) {
        if (!TextUtils.isEmpty(part) && !part.contains("http")) {
            loadLocalImage(context, part, iv_shop_pic);
        } else {
            GlideUrl url = App.getInstance().buildGlideUrl(part);
            DrawableTypeRequest<GlideUrl> load = Glide.with(context)
                    .load(url);
            load.diskCacheStrategy(DiskCacheStrategy.NONE);
            load.placeholder(context.getResources().getDrawable(placeholder));
            load.error(context.getResources().getDrawable(errorImage));
            load.into(iv_shop_pic);
        }
    }

    public void loadImage(Context context, String part, ImageView iv_shop_pic) {
        // Uses the same routing as loadImageWithPlaceholder. Its remote branch also skips the
        // memory cache, always shows banner_bg and sets no error image.
        if (!TextUtils.isEmpty(part) && !part.contains("http")) {
            loadLocalImage(context, part, iv_shop_pic);
        } else {
            GlideUrl url = App.getInstance().buildGlideUrl(part);
            DrawableTypeRequest<GlideUrl> load = Glide.with(context)
                    .load(url);
            load.skipMemoryCache(true);
            load.diskCacheStrategy(DiskCacheStrategy.NONE);
            load.placeholder(context.getResources().getDrawable(R.drawable.banner_bg));
            load.into(iv_shop_pic);
        }
    }

    /**
     * 关闭数据库
     */
    public synchronized void closeDatabase() {
        // Nulling the field after close lets getDatabase and initDatabase open it again later.
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package manager cannot find this package, "1.0" is returned instead of the
            // real versionName.
            return "1.0";
        }
        return packInfo.versionName;
    }

    public void addActivity(Activity activity) {
        // Does not check for duplicates; an activity added twice is finished twice.
        activities.add(activity);
    }

    public void setHelper(AppConstants helper) {
        this.helper = helper;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }
}
