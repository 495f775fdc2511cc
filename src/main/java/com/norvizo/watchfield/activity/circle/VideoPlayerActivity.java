/*
 * Plays the video at the PATH extra in a looping VideoView, with save and delete buttons that act
 * according to the TYPE extra. In CIRCLE mode the buttons are hidden. If ISUPLOAD is "FALSE", a
 * background thread also downloads the video into a cache file named after INFOID and records that
 * file's location through MomentInfoStore. In SAVE mode, save records the path in
 * CircleVideoCache. In other modes, save and delete report back to the caller through setResult.
 * Playback is prepared in onResume: a loading animation shows until the player is prepared, and
 * start is delayed by a second. Any playback error shows a dialog whose every exit finishes the
 * activity.
 */
package com.norvizo.watchfield.activity.circle;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import app.cache.CircleVideoCache;
import app.cache.MomentInfoStore;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.StatusBarHelper;
import com.norvizo.watchfield.util.StorageDirs;
import com.norvizo.watchfield.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 视频播放页
 */
@SuppressLint("ClickableViewAccessibility")
public class VideoPlayerActivity extends BaseActivity implements OnClickListener {

    private TextView titleView;// 标题
    private ImageButton backButton;// 返回按钮
    private VideoView videoView;// 视频播放组件
    private ImageView closeView;// 关闭按钮
    private ImageView saveView;// 保存按钮
    private ImageView deleteView;// 删除按钮
    private ImageView loadingView;// 加载效果
    private LinearLayout rootLayout;

    /**
     * Used both as a playback URI and, in the delete branch, as a local file path; empty or null
     * means onResume skips playback entirely.
     */
    private String path;// 视频播放的URL
    private String type;// 打开类型：SAVE、CIRCLE
    private String infoId;// 朋友圈动态ID
    private String isUpload;// 是否已上传
    /**
     * Assigned by getCacheFile and then read by downloadTask after writing, so it only holds a
     * value once a download has begun.
     */
    private File cacheFile;// 视频缓存文件

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        // 获取传递参数
        type = getIntent().getStringExtra("TYPE");
        path = getIntent().getStringExtra("PATH");
        infoId = getIntent().getStringExtra("INFOID");
        isUpload = getIntent().getStringExtra("ISUPLOAD");
        // 关闭按钮
        closeView = (ImageView) findViewCompat(R.id.img_close);
        closeView.setOnClickListener(this);
        // 保存按钮
        saveView = (ImageView) findViewCompat(R.id.img_save);
        saveView.setOnClickListener(this);
        // 删除按钮
        deleteView = (ImageView) findViewCompat(R.id.img_delete);
        deleteView.setOnClickListener(this);
        // 加载效果与视频播放组件
        loadingView = (ImageView) findViewCompat(R.id.loading_image);
        videoView = (VideoView) findViewCompat(R.id.video_view);
        // The animation starts before any playback setup and is stopped only in onPrepared, so it
        // stays visible if preparation never finishes.
        setLoading(true);
        // Any touch on the video closes the player; returning false leaves the event unconsumed.
        videoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
        // CIRCLE mode is view-only: all three buttons are hidden, so onClick is never reached in
        // this mode.
        if (type != null && type.equals("CIRCLE")) {
            saveView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
            // Only the exact string "FALSE" starts the download; null or any other value leaves
            // the video uncached.
            if (isUpload != null && isUpload.equals("FALSE")) {
                new Thread(downloadTask).start();
            }
        } else {
            // The save icon shows the pressed favourites drawable in SAVE mode and the normal one
            // in every other non-CIRCLE mode.
            if (type != null && type.equals("SAVE")) {
                saveView.setImageResource(R.drawable.common_favorites_pressed);
            } else {
                saveView.setImageResource(R.drawable.common_favorites_normal);
            }
        }

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        titleView = (TextView) findViewCompat(R.id.title);
        // The view with id layout_loading is given a black background behind the video.
        rootLayout = (LinearLayout) findViewCompat(R.id.layout_loading);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        backButton = (ImageButton) findViewCompat(R.id.bt_back);
        titleView.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);
        }

        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintColor(ContextCompat.getColor(this, R.color.app_theme_color));
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setNavigationBarTintColor(0);
    }

    /**
     * Builds a file named after infoId inside the video cache directory and creates it empty if
     * absent; a null infoId yields the name "null", and a failed createNewFile is only logged, so
     * the returned File may not exist.
     */
    public File getCacheFile() {
        String str = StorageDirs.getInstance().getVideoCacheDir(this);
        cacheFile = new File(str + "/" + infoId);
        if (!cacheFile.exists()) {
            try {
                cacheFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cacheFile;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_close) {// 关闭
            videoView.stopPlayback();
            finish();
        } else if (id == R.id.img_save) {// 保存
            // In SAVE mode the path is added to CircleVideoCache unless already there, and the
            // player stays open; otherwise the path is handed back to the caller with RESULT_OK
            // and the player closes.
            if (type != null && type.equals("SAVE")) {
                CircleVideoCache circleVideoCache = new CircleVideoCache(App.getInstance());
                boolean exists = circleVideoCache.exists(path);
                if (exists) {
                    ToastUtils.showShort(this, "该视频已保存");
                } else {
                    circleVideoCache.insert(path);
                    ToastUtils.showShort(this, "保存成功");
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("path", path);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (id == R.id.img_delete) {// 删除
            CircleVideoCache circleVideoCache = new CircleVideoCache(App.getInstance());
            Intent intent = new Intent();
            // In SAVE mode the result is "DELETE" only when the path is not in CircleVideoCache,
            // otherwise "NODELETE"; no file or record is touched in this branch.
            if (type != null && type.equals("SAVE")) {
                boolean exists = circleVideoCache.exists(path);
                if (!exists) {// 该视频不在保存记录中
                    intent.putExtra("TYPE", "DELETE");
                    ToastUtils.showShort(this, "删除成功");
                } else {
                    intent.putExtra("TYPE", "NODELETE");
                }
            } else {
                // In other modes the cache record and the local file at path are both removed, but
                // the caller still receives "NODELETE".
                intent.putExtra("TYPE", "NODELETE");
                File file = new File(path);
                circleVideoCache.delete(path);
                if (file.exists()) {
                    file.delete();
                }
                ToastUtils.showShort(this, "删除成功");
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is set up on every resume, so coming back to the screen reloads the URI and
        // restarts from the beginning.
        if (path != null && path.length() > 0) {
            MediaController mediaController = new MediaController(this);
            // The controller is attached but made invisible, so no playback controls appear.
            mediaController.setVisibility(View.INVISIBLE);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(Uri.parse(path));
            // The start is posted one second (1000 ms) later on the Handler created here, while
            // the loading animation shows until the player reports it is prepared.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.start();
                }
            }, 1000);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // After the first pass the player is restarted and looping is switched on, so
                    // later passes repeat without calling this listener again.
                    mp.start();
                    mp.setLooping(true);
                }
            });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    setLoading(false);
                }
            });
            videoView.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The player is stopped and reset, then the message depends on whether any
                    // network is available; returning true marks the error handled, so VideoView
                    // neither shows its own error dialog nor calls the completion listener.
                    mp.stop();
                    mp.reset();
                    if (!NetworkUtil.isNetworkAvailable(VideoPlayerActivity.this)) {
                        showErrorDialog("网络连接失败，无法加载该视频。");
                    } else {
                        showErrorDialog("无法加载该视频。");
                    }
                    return true;
                }
            });
        }
    }

    // 下载视频到本地缓存
    Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Runs on a plain thread started from initViews, so the network and disk work
                // stays off the UI thread; it streams the URL into the file returned by
                // getCacheFile.
                HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                InputStream inputStream = connection.getInputStream();
                OutputStream outputStream = new FileOutputStream(getCacheFile());
                int bytesRead = 0;
                // 1024 * 3 = 3072 bytes are copied per read; read returns -1 at end of stream,
                // which ends the loop.
                byte[] buffer = new byte[1024 * 3];
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                inputStream.close();
                outputStream.close();
                // cacheFile was set by the getCacheFile call above; the stored location is only
                // updated when there is an infoId to key it by.
                if (cacheFile.exists() && infoId != null) {
                    MomentInfoStore momentInfoStore = new MomentInfoStore(App.getInstance());
                    momentInfoStore.updateVideoPath(cacheFile.getAbsolutePath(), infoId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    protected void showErrorDialog(String msg) {
        // Uses the inherited loadingDialog field; outside touches do not dismiss it, but a cancel
        // (such as Back) still finishes the activity.
        loadingDialog = new MessageDialog(this, R.style.Dialog, getString(R.string.common_tips), msg);
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        // 0 is View.VISIBLE, so only the left button shows; it dismisses the dialog and closes the
        // player, and the right button is hidden with View.GONE.
        loadingDialog.setLeftButton(0, getString(R.string.common_know), new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
                finish();
            }
        });
        loadingDialog.setRightButton(View.GONE, null, null);
    }

    // 设置加载中
    private void setLoading(boolean loading) {
        // The loading view's background must be an AnimationDrawable; any other drawable makes
        // these casts throw.
        if (loading) {
            loadingView.setVisibility(ImageView.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getBackground();
            animationDrawable.start();
        } else {
            loadingView.setVisibility(ImageView.GONE);
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getBackground();
            animationDrawable.stop();
        }
    }
}
