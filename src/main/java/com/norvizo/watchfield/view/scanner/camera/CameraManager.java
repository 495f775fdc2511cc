/*
 * Owns the camera used for scanning. init makes a process-wide instance that records the screen
 * size, openDriver opens and configures the camera, startPreview and stopPreview track whether
 * frames flow, and closeDriver releases it. Frames and focus results are each delivered once to a
 * Handler the caller names, so whoever handles the message must renew the request. The framing
 * square is computed in screen pixels and scaled into preview coordinates, which assume the
 * landscape frame is rotated to portrait before decoding.
 */
package com.norvizo.watchfield.view.scanner.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机：竖屏预览、自动对焦、按需取一帧预览数据。
 * The framing rect (the square the user aims at) is in screen coordinates; getFramingRectInPreview
 * maps it onto a preview frame rotated to portrait.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

    /**
     * Null until init runs, so get returns null before then; ViewfinderView checks for this.
     */
    private static CameraManager cameraManager;

    /**
     * Taken once at construction, from the display metrics of the first context passed to init.
     */
    private final Point screenResolution;
    private Point cameraResolution;
    private Camera camera;
    private Rect framingRect;
    private Rect framingRectInPreview;
    /**
     * Guards start and stop, so repeated calls do nothing, and frame or focus requests are made
     * only while frames flow.
     */
    private boolean previewing;

    private CameraManager(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenResolution = new Point(dm.widthPixels, dm.heightPixels);
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // A second call while the camera is open does nothing, so the holder from the first call
        // stays the preview surface.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            configure();
        }
    }

    private void configure() {
        Camera.Parameters parameters = camera.getParameters();
        // Preview sizes are landscape; pick the one closest to the screen turned sideways.
        int wantW = Math.max(screenResolution.x, screenResolution.y);
        int wantH = Math.min(screenResolution.x, screenResolution.y);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // The distance of a size is the sum of its width and height differences, and the
                // first of equal distances wins. For a 1080x1920 screen the target is 1920x1080,
                // so a 1920x1080 size wins over 1280x720.
                if (best == null || Math.abs(size.width - wantW) + Math.abs(size.height - wantH)
                        < Math.abs(best.width - wantW) + Math.abs(best.height - wantH)) {
                    best = size;
                }
            }
        }
        // If the camera lists no sizes, its default preview size stays.
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        }
        // Read back after setting, so cameraResolution holds the size the camera actually uses.
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        cameraResolution = new Point(previewSize.width, previewSize.height);
        // Rotates only the on-screen preview. Data in preview callbacks stays landscape, which is
        // why the decode step rotates every frame.
        camera.setDisplayOrientation(90);
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            // Cleared because it depends on the preview size. framingRect depends only on the
            // screen and is kept.
            framingRectInPreview = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Drops any pending one-shot frame request, so no frame is delivered after stopping.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 取下一帧预览：message的arg1/arg2是帧的宽高（横向），obj是YUV数据
     */
    public void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null && previewing) {
            // One-shot: only the next frame is delivered, and each new request replaces the
            // previous callback.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    handler.obtainMessage(message, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                }
            });
        }
    }

    /**
     * 对焦完成1.5秒后发出message，以便再次对焦
     */
    public void requestAutoFocus(final Handler handler, final int message) {
        if (camera != null && previewing) {
            // autoFocus throws on cameras that cannot focus. No message is ever sent then, so the
            // caller's refocus loop simply never starts.
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera cam) {
                        // success travels as obj, and the message is sent even when focusing
                        // failed, so the loop keeps going.
                        handler.sendMessageDelayed(handler.obtainMessage(message, success), 1500L);
                    }
                });
            } catch (RuntimeException e) {
                // no auto focus on this camera
            }
        }
    }

    /**
     * 扫描框：屏幕中间的正方形
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            // The side is five eighths of the shorter screen side, and the square is centred. A
            // 1080x1920 screen gives side 675, left 202, top 622, so the rect is
            // (202,622)-(877,1297).
            int side = Math.min(screenResolution.x, screenResolution.y) * 5 / 8;
            int left = (screenResolution.x - side) / 2;
            int top = (screenResolution.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    public Rect getFramingRectInPreview() {
        // Stays null until configure has set cameraResolution, so buildLuminanceSource needs
        // openDriver to have run first.
        if (framingRectInPreview == null && cameraResolution != null) {
            Rect rect = new Rect(getFramingRect());
            // The portrait frame is cameraResolution.y wide and cameraResolution.x high.
            rect.left = rect.left * cameraResolution.y / screenResolution.x;
            // Each coordinate is multiplied before dividing, and the integer division rounds down.
            // Continuing the example with a 1280x720 preview, x scales by 720/1080 and y by
            // 1280/1920, giving (134,414)-(584,864).
            rect.right = rect.right * cameraResolution.y / screenResolution.x;
            rect.top = rect.top * cameraResolution.x / screenResolution.y;
            rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * 预览帧（已转为竖屏）中扫描框部分的亮度数据
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // The rect is in rotated-frame coordinates, so width and height must be the portrait size,
        // which is the preview's height and width swapped. false means the image is not mirrored.
        Rect rect = getFramingRectInPreview();
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}
