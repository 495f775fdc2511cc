/*
 * Runs a hold-to-record video screen: pressing the record button starts the recorder, releasing it
 * either returns the recorded file's path to the caller or throws the take away, and sliding the
 * finger up while holding arms a cancel. The touch listener and the recorder's finish callback
 * both route completion through recordHandler, so finishRecording runs on the main thread. startY
 * and cancelRecord carry gesture state between touch events and are reset on every release.
 * returnResult is cleared by onSaveInstanceState and set again by onResume, so a recording that
 * finishes while the screen is being torn down closes it without setting a result.
 */
package com.norvizo.watchfield.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.util.ScreenUtil;
import com.norvizo.watchfield.util.StatusBarHelper;
import com.norvizo.watchfield.view.MovieRecorderView;

import java.io.IOException;

@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class RecordVideoActivity extends BaseActivity {

    private ImageButton backButton;
    private MovieRecorderView recordView;
    private TextView recordButton;
    private TextView hintView;
    private LinearLayout topBar;
    private TextView slideUpHint;
    private TextView cancelHint;
    // Y position of the first move event of the current press; 0 means it has not been captured
    // yet, and it goes back to 0 on release.
    private float startY;
    private boolean cancelRecord = false;

    // Gate for handing the file path back: false between onSaveInstanceState and the next
    // onResume.
    private boolean returnResult = true;

    // Any message closes the screen; both the recorder's finish callback and a long-enough release
    // send what 1 here, which moves completion onto the main thread.
    private Handler recordHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            finishRecording();
        }
    };

    private void finishRecording() {
        // When returnResult is false the recorder was already stopped in onSaveInstanceState, so
        // only finish is called and no result is set.
        if (returnResult) {
            recordView.stop();
            Intent intent = new Intent();
            Log.d("TAG", recordView.getmRecordFile().getAbsolutePath());
            // The caller reads the file under the "path" extra together with RESULT_OK.
            intent.putExtra("path", recordView.getmRecordFile().getAbsolutePath());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void initStatusBar() {
        // The translucent status flag exists from KitKat on; the tint calls below still run on
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);
        }
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintColor(ContextCompat.getColor(this,R.color.common_top_bar_color));
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setNavigationBarTintColor(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_video_view);

        recordView = (MovieRecorderView) findViewCompat(R.id.record_view);
        hintView = (TextView) findViewCompat(R.id.text_title);
        topBar = (LinearLayout) findViewCompat(R.id.top_bar);
        topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.record_top_bar_color));
        hintView.setText(R.string.hint_unsupport_record_video);
        slideUpHint = (TextView) findViewCompat(R.id.tv_slideup_hint);
        cancelHint = (TextView) findViewCompat(R.id.tv_cancel_hint);
        backButton = (ImageButton) findViewCompat(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recordButton = (TextView) findViewCompat(R.id.record_button);
        // square record button sized to the space left below the top bar and the camera preview
        int screenHeight = ScreenUtil.getScreenHeight(this);
        double topBarHeight = topBar.getHeight();
        double cameraViewHeight = ScreenUtil.getScreenWidth(this) * 1.4;
        // Side of the square button is screen height minus top bar height minus the preview height
        // of 1.4 times the screen width; for a 1080x1920 screen with a 100 px bar that is 1920 -
        // (100 + 1512) = 308 px for both width and height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenHeight - (int) (topBarHeight + cameraViewHeight), screenHeight - (int) (topBarHeight + cameraViewHeight));
        params.gravity = Gravity.CENTER;
        recordButton.setLayoutParams(params);
        recordButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Pressing starts recording; if the recorder finishes by itself, the callback
                    // sends what 1 so finishRecording runs on the main thread.
                    recordView.record(new MovieRecorderView.RecordCallback() {
                        @Override
                        public void onRecordFinish() {
                            recordHandler.sendEmptyMessage(1);
                        }
                    });
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A cancelled take deletes the file, stops the recorder and reopens the camera
                    // so the screen can record again without being restarted.
                    if (cancelRecord) {
                        if (recordView.getmRecordFile() != null) {
                            recordView.getmRecordFile().delete();
                        }
                        recordView.stop();
                        try {
                            recordView.initCamera();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (recordView.getTimeCount() > 1) {
                        recordHandler.sendEmptyMessage(1);
                    } else {
                        if (recordView.getmRecordFile() != null) {
                            recordView.getmRecordFile().delete();
                        }
                        recordView.stop();
                        try {
                            recordView.initCamera();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(RecordVideoActivity.this, "视频录制时间太短", Toast.LENGTH_SHORT).show();
                    }
                    // Whichever branch ran, the hints and gesture state go back to their idle
                    // values so the next press starts clean.
                    slideUpHint.setVisibility(View.VISIBLE);
                    cancelHint.setVisibility(View.GONE);
                    cancelRecord = false;
                    startY = 0;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The first move of a press becomes the reference point, since startY is 0
                    // until then.
                    if (startY == 0) {
                        startY = event.getY();
                    }
                    // Moving up more than 50 px from that point arms cancel, and moving back
                    // within 50 px disarms it; for example startY 800 and current y 740 gives 60,
                    // so cancel is armed.
                    if (startY - event.getY() > 50) {
                        slideUpHint.setVisibility(View.GONE);
                        cancelHint.setVisibility(View.VISIBLE);
                        cancelRecord = true;
                    } else {
                        slideUpHint.setVisibility(View.VISIBLE);
                        cancelHint.setVisibility(View.GONE);
                        cancelRecord = false;
                    }
                }
                // Consuming every event keeps the UP and MOVE events of the gesture coming to this
                // listener.
                return true;
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        returnResult = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stops the recorder and blocks the result, so a finish message that arrives after this
        // point only closes the screen.
        returnResult = false;
        recordView.stop();
    }
}
