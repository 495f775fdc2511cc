/*
 * Builds the settings screen: initViews wires each settings row to onClick, which either opens
 * another screen or shows a confirmation dialog whose button runs the action. Clearing the cache
 * empties two stores on the calling thread and deletes files from two video folders on a
 * background thread. Switching servers chains the other actions in a fixed order: store the new
 * URL, clear the cache, delete the user's database, log out, then point the running API client at
 * the new URL. loadingDialog, inherited from BaseActivity, is shared and overwritten by both the
 * clear-cache and the logout dialog.
 */
package com.norvizo.watchfield.activity.setting;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.CircleVideoCache;
import app.cache.MomentInfoStore;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.login.AgreementActivity;
import com.norvizo.watchfield.activity.login.LoginActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.AppConstants;
import com.norvizo.watchfield.util.CustomDialog;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ServerConfig;
import com.norvizo.watchfield.util.StorageDirs;
import com.norvizo.watchfield.util.ToastUtils;

import java.io.File;

/**
 * Settings screen.
 */
public class SettingActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Title bar text view, looked up and filled in initListeners.
     */
    private TextView tv_title;
    /**
     * Kept so that a new server dialog can dismiss the one before it; null until the dialog is
     * first shown.
     */
    private CustomDialog serverDialog;


    /**
     * Asks for confirmation before clearing the local cache.
     */
    private void showClearCacheDialog() {
        String string = "确定要清理本地缓存吗？";
        // Assigning the inherited loadingDialog field replaces whatever dialog it held before,
        // including a logout dialog.
        loadingDialog = new MessageDialog(this,
                R.style.Dialog_LoadingDiaglog, "", string);
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(true);
        // The button with id cancel runs clearCache and then closes the dialog, while the enter
        // button below only closes it.
        Button left_button = (Button) loadingDialog
                .findViewById(R.id.cancel);
        left_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearCache();
                loadingDialog.dismiss();
            }

        });
        Button right_button = (Button) loadingDialog
                .findViewById(R.id.enter);
        right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Deletes the local database named after the stored user id.
     */
    private void clearDatabase() {
        // Reads a stored id and Base64-decodes it, and the decoded text becomes the database file
        // name.
        String userid = PreferenceUtil.getString2(SettingActivity.this, "", "");
        String string = new String(Base64.decode(userid, Base64.DEFAULT));
        // The app's open database handle is closed before its file is deleted.
        App.getInstance().closeDatabase();
        File file = new File("data/data/com.drarivik.watchfield/databases/" + string + "");
        // SQLiteDatabase.deleteDatabase exists only from API level 16, so on older devices no file
        // is removed here.
        if (Build.VERSION.SDK_INT >= 16) {
            App.getInstance().getDatabase();
            SQLiteDatabase.deleteDatabase(file);
        }
    }

    /**
     * The moment store and circle video cache are emptied on the calling thread and the video
     * folders on a background thread. The success toast appears at once, before that thread has
     * finished.
     */
    private void clearCache() {
        MomentInfoStore m = new MomentInfoStore(App.getInstance());
        CircleVideoCache cache = new CircleVideoCache(App.getInstance());
        cache.delete();
        m.delete();
        new Thread() {
            @Override
            public void run() {
                deleteFilesIn(StorageDirs.getInstance()
                        .getVideoCacheDir(SettingActivity.this));
                deleteFilesIn(StorageDirs.getInstance()
                        .getVideoDir(SettingActivity.this));
            }
        }.start();
        ToastUtils.showShort(this, "清除缓存文件成功");
    }

    /**
     * Confirms logout. The cancel-id button calls logout and closes the dialog, and the right
     * button set through setRightButton only closes it. Like the cache dialog, it overwrites
     * loadingDialog.
     */
    private void showLogoutDialog() {
        String string = "确定要退出当前账号吗？";
        loadingDialog = new MessageDialog(this,
                R.style.Dialog_LoadingDiaglog, "", string);
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(true);
        Button left_button = (Button) loadingDialog
                .findViewById(R.id.cancel);
        left_button.setBackgroundResource(R.drawable.circle_dialog_left_bg_selector);
        left_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logout();
                loadingDialog.dismiss();
            }

        });
        loadingDialog
                .setRightButton(
                        0,
                        "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingDialog.dismiss();
                            }
                        });
    }

    /**
     * Lets the user choose between the production and the default server.
     */
    private void showServerDialog() {
        // Dismissing any earlier server dialog first means repeated taps leave only one dialog on
        // screen.
        if (serverDialog != null) {
            serverDialog.dismiss();
            serverDialog = null;
        }
        // With no stored server, this falls back to the API client's current base URL. The
        // production option is shown as selected only on an exact string match.
        String apiUrl = PreferenceUtil.getString2(this, "kServerIP",
                LookdoorApi.apiBaseUrl);
        boolean isCorrectApi = apiUrl.equals("https://api.doorentry.example");
        serverDialog = new CustomDialog(this,
                R.style.Dialog_LoadingDiaglog,
                R.layout.dialog_server_select20150626);

        serverDialog.show();
        serverDialog.setCanceledOnTouchOutside(true);
        final ImageView iv_test = (ImageView) serverDialog.findViewById(R.id.iv_test);
        final ImageView iv_correct = (ImageView) serverDialog.findViewById(R.id.iv_correct);
        iv_test.setSelected(!isCorrectApi);
        iv_correct.setSelected(isCorrectApi);
        // Each image acts as a toggle: a tap flips both selections, and switchServer receives
        // iv_correct's new state. Example: on the default server iv_test is selected, and tapping
        // it gives iv_correct true and iv_test false, so isChecked = !false = true and the
        // production URL is stored.
        iv_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_correct.setSelected(v.isSelected());
                iv_test.setSelected(!v.isSelected());
                boolean isChecked = !v.isSelected();
                switchServer(isChecked);
                serverDialog.dismiss();
            }
        });
        // This tap flips iv_correct and passes its new state on. If it was selected, it becomes
        // unselected and switchServer(false) stores ServerConfig's default URL.
        iv_correct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_test.setSelected(v.isSelected());
                iv_correct.setSelected(!v.isSelected());
                switchServer(v.isSelected());
                serverDialog.dismiss();
            }
        });
    }

    /**
     * Called from initViews. It sets the title text and sends back-arrow taps to onClick.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        tv_title = (TextView) findViewCompat(R.id.tv_title_middle);
        tv_title.setText(R.string.setting_txt);
        findViewCompat(R.id.iv_title_back_left).setOnClickListener(this);
    }

    /**
     * Logs the current user out and opens the login screen.
     */
    public void logout() {
        // A fresh AppConstants helper is installed and the session is reset before the stored
        // entries change.
        App.getInstance().setHelper(new AppConstants());
        App.getInstance().resetSession();
        // Stores a PASSWORD_ERROR marker, removes circle_not_care along with another stored entry,
        // then opens LoginActivity. This activity is not finished here.
        PreferenceUtil.putString(this, "PASSWORD_ERROR", "PASSWORD_ERROR");
        PreferenceUtil.remove2(this, "");
        PreferenceUtil.remove2(this, "circle_not_care");

        Intent i = new Intent(App.getContext(), LoginActivity.class);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Handles every row registered in initViews plus the back arrow. Analytics events are sent
        // only for the feedback and logout rows.
        switch (v.getId()) {
            case R.id.rl_setting_item_unregister:
                ListUtils.onEvent( this, "set_feedback");
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.rl_setting_item_logout:
                ListUtils.onEvent( this, "set_logout");
                showLogoutDialog();
                break;
            case R.id.rl_setting_item_clear_cache:
                showClearCacheDialog();
                break;
            case R.id.rl_setting_item_about:
                startActivity(new Intent(SettingActivity.this,
                        AboutActivity.class));
                break;
            case R.id.iv_title_back_left:
                finish();
                break;
            case R.id.rl_setting_item_faq:
                startActivity(new Intent(SettingActivity.this,
                        FaqActivity.class));
                break;
            case R.id.rl_setting_item_permission:
                // The permission screen receives LOGINFLAG set to true in its bundle.
                Bundle bundle = new Bundle();
                bundle.putBoolean("LOGINFLAG", true);
                openActivity(AccessPermissionActivity.class, bundle, false);
                break;
            case R.id.rl_setting_item_server:
                showServerDialog();
                break;
            case R.id.rl_setting_item_user_xieyi:
                // Agreement URLs come from stored preferences and are empty when nothing has been
                // stored.
                String user_url = PreferenceUtil.getStringOrEmpty(this, "KEY_PRO_USER");
                AgreementActivity.start(this, getResources().getString(R.string.setting_user_xieyi), user_url);
                break;
            case R.id.rl_setting_item_yinsi_xieyi:
                String pri_url = PreferenceUtil.getStringOrEmpty(this, "KEY_PRO_PRIVATE");
                AgreementActivity.start(this, getResources().getString(R.string.setting_yinsi_txt), pri_url);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up the row views in it.
        setContentView(R.layout.activity_setting);
        initViews();
    }

    /**
     * These three overrides only call through to the superclass and add no state of their own.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // initListeners runs first, so the title and back arrow are ready before the rows get
        // their listeners.
        initListeners();
        findViewCompat(R.id.rl_setting_item_unregister).setOnClickListener(this);
        findViewCompat(R.id.rl_setting_item_clear_cache).setOnClickListener(this);
        findViewCompat(R.id.rl_setting_item_about).setOnClickListener(this);
        findViewCompat(R.id.rl_setting_item_logout).setOnClickListener(this);
        findViewCompat(R.id.rl_setting_item_faq).setOnClickListener(this);

        findViewCompat(R.id.rl_setting_item_permission).setOnClickListener(this);
        findViewCompat(R.id.rl_setting_item_user_xieyi).setOnClickListener(this);
        findViewCompat(R.id.rl_setting_item_yinsi_xieyi).setOnClickListener(this);

        // The server switch entry is hidden
        findViewCompat(R.id.rl_setting_item_server).setVisibility(View.GONE);
        // The hidden row still gets a listener, so making it visible is enough to reach
        // showServerDialog again.
        findViewCompat(R.id.rl_setting_item_server).setOnClickListener(this);

    }

    /**
     * isChecked true selects the production URL, false ServerConfig's default. The URL is stored
     * first, then cache, database and session are cleared so the next login starts empty against
     * the new server. The static apiBaseUrl is reloaded from the stored value at the end.
     */
    private void switchServer(boolean isChecked) {
        PreferenceUtil.putString(SettingActivity.this, "kServerIP",
                (isChecked? "https://api.doorentry.example" : ServerConfig.defaultServerUrl));
        clearCache();
        clearDatabase();
        logout();
        // The running app calls the chosen server from now on, not only after a new start.
        LookdoorApi.apiBaseUrl = PreferenceUtil.getString2(this, "kServerIP", LookdoorApi.apiBaseUrl);
        ListUtils.reset(this);
    }

    /**
     * Only the direct children of folder are handled. listFiles returns null when the path is not
     * a directory or cannot be read, and then nothing is deleted.
     */
    private void deleteFilesIn(String folder) {
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            File fTarget = new File(f.getAbsolutePath());
            if (fTarget.exists()) {
                // File.delete returns false for a non-empty subfolder and the result is ignored,
                // so nested content stays on disk.
                fTarget.delete();
            }
        }
    }

}
