/*
 * Plays a video into a TextureView through one MediaPlayer. The surface texture listener gives the
 * player a Surface when the texture becomes available, and it stops and releases the player when
 * the texture is destroyed. setPlayUrl stores the URL and prepares it asynchronously, muted and
 * looping. Readiness and errors are reported to the PlayerStateListener with the URL, after which
 * callers use start or play. Once the texture is destroyed the player is null until the next
 * setPlayUrl or a new texture creates one.
 */
package com.norvizo.watchfield.view.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

@SuppressLint({"NewApi", "HandlerLeak"})
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaPlayer mediaPlayer = new MediaPlayer();
    //启动播放的地址
    public String playUrl = null;

    PlayerStateListener stateChangeListener;

    public interface PlayerStateListener {
        void onPrepared2(String name);

        void onError(String name);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }

    public synchronized void init() {
        this.setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {
        // A player released by onSurfaceTextureDestroyed is null, so a new one is created to
        // receive the new surface.
        Surface s = new Surface(arg0);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(s);
        } else {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(s);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
        // Returning true lets the TextureView release the SurfaceTexture itself; the player is
        // nulled so the null checks elsewhere skip it until it is recreated.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture arg0) {

    }

    /**
     * 暂停
     */
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }

    }

    public void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void setOnStateChangeListener(PlayerStateListener stateLinstener) {
        stateChangeListener = stateLinstener;
    }

    public void setPlaySource() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (stateChangeListener != null) {
                    stateChangeListener.onPrepared2(playUrl);
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int arg1, int arg2) {
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                if (stateChangeListener != null) {
                    stateChangeListener.onError(playUrl);
                }
                return true;
            }
        });

        try {
            // reset returns a used player to the idle state that setDataSource requires;
            // prepareAsync returns at once and the prepared listener reports readiness.
            mediaPlayer.reset();
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(0.0f, 0.0f);
            mediaPlayer.setDataSource(playUrl);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Failures from setting the source or preparing are handled like player errors: reset,
            // then report with the URL.
            mediaPlayer.reset();
            if (stateChangeListener != null) {
                stateChangeListener.onError(playUrl);
            }
        }
    }

    /**
     * 初始化视频流
     *
     * @param url
     */
    public void setPlayUrl(String url) {
        playUrl = url;
        setPlaySource();
    }

    /**
     * 开始播放
     */
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            // After stop and reset the source is cleared, so playing again needs setPlayUrl.
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }
}
