package com.norvizo.watchfield.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norvizo.watchfield.util.StorageDirs;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 小视频录制：相机预览 + 录制进度条
 * record() writes an mp4 into the user's video folder, counting seconds; at the maximum time it
 * stops by itself and calls the callback. The camera preview opens when the surface is created.
 */
@SuppressWarnings("deprecation")
public class MovieRecorderView extends LinearLayout implements SurfaceHolder.Callback, MediaRecorder.OnErrorListener {

    private static final int RECORD_MAX_TIME = 10; // seconds
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;

    private SurfaceHolder surfaceHolder;
    private ProgressBar progressBar;
    private MediaRecorder mediaRecorder;
    private Camera camera;
    // Unlocked while a recorder uses the camera.
    private boolean cameraUnlocked;
    private Timer timer;
    private RecordCallback recordCallback;
    private int timeCount;
    private File mRecordFile;

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(RECORD_MAX_TIME);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            initCamera();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }

    /**
     * 打开相机并开始预览（竖屏）
     */
    public void initCamera() throws IOException {
        freeCamera();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            return;
        }
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(surfaceHolder);
        camera.startPreview();
    }

    /**
     * 开始录制；到最长时间自动停止并回调
     */
    public void record(RecordCallback callback) {
        recordCallback = callback;
        try {
            if (camera == null) {
                initCamera();
            }
            File dir = new File(StorageDirs.getInstance().getVideoDir(getContext()));
            mRecordFile = File.createTempFile("recording", ".mp4", dir);
            initRecorder();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            return;
        }
        timeCount = 0;
        progressBar.setProgress(0);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeCount++;
                progressBar.setProgress(timeCount);
                if (timeCount >= RECORD_MAX_TIME) {
                    stop();
                    if (recordCallback != null) {
                        recordCallback.onRecordFinish();
                    }
                }
            }
        }, 1000, 1000);
    }

    private void initRecorder() throws IOException {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setOnErrorListener(this);
        if (camera != null) {
            camera.unlock();
            cameraUnlocked = true;
            mediaRecorder.setCamera(camera);
        }
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
        mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
        mediaRecorder.setOrientationHint(90);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
        mediaRecorder.prepare();
        mediaRecorder.start();
    }

    /**
     * 停止录制并释放相机；可重复调用
     */
    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stopped before any data was written
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        freeCamera();
    }

    private void freeCamera() {
        if (camera != null) {
            if (cameraUnlocked) {
                camera.lock();
                cameraUnlocked = false;
            }
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        stop();
    }

    public int getTimeCount() {
        return timeCount;
    }

    public File getmRecordFile() {
        return mRecordFile;
    }

    public interface RecordCallback {
        void onRecordFinish();
    }
}
