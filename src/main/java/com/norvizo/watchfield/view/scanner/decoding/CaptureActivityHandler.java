/*
 * Drives live scanning between the main thread and a dedicated decode thread. The constructor sets
 * up the reader, starts the decode thread and the preview, and asks for one frame and one focus.
 * Each frame goes to decodeHandler, which rotates it, decodes the framing square and posts success
 * or failure back to this main-thread handler. A failure asks for the next frame and every focus
 * result asks for another focus, so both loops run only while state is PREVIEW. The first success,
 * or quitSynchronously, ends them, and CameraManager.init must have run before construction.
 */
package com.norvizo.watchfield.view.scanner.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norvizo.watchfield.activity.MipcaCaptureActivity;
import com.norvizo.watchfield.view.scanner.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫码流程：预览帧交给解码线程，解不出就取下一帧，解出后交给MipcaCaptureActivity.onDecodeSuccess
 */
public final class CaptureActivityHandler extends Handler {

    private static final int AUTO_FOCUS = 1;
    private static final int DECODE = 2;
    private static final int DECODE_SUCCEEDED = 3;
    private static final int DECODE_FAILED = 4;
    private static final String BARCODE_BITMAP = "barcode_bitmap";

    /**
     * PREVIEW keeps both loops going, SUCCESS stops them after the first result, and DONE follows
     * quitSynchronously. Nothing here sets PREVIEW again after construction.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final MipcaCaptureActivity activity;
    /**
     * Used only on the decode thread once the constructor has set its hints, and reset after every
     * frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    public CaptureActivityHandler(MipcaCaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Bound to the main looper whatever thread builds it, so the activity calls in
        // handleMessage run on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
        // A null or empty format list falls back to these common 2D and 1D formats.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
            decodeFormats.add(BarcodeFormat.DATA_MATRIX);
            decodeFormats.add(BarcodeFormat.EAN_13);
            decodeFormats.add(BarcodeFormat.EAN_8);
            decodeFormats.add(BarcodeFormat.UPC_A);
            decodeFormats.add(BarcodeFormat.UPC_E);
            decodeFormats.add(BarcodeFormat.CODE_39);
            decodeFormats.add(BarcodeFormat.CODE_128);
        }
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // The hints are fixed here. decodeWithState reuses them for every frame without setting
        // them again.
        reader.setHints(hints);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // The decode thread's handler reacts only to DECODE. arg1 and arg2 are the landscape
        // frame's width and height, as sent by CameraManager.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };

        state = State.PREVIEW;
        CameraManager.get().startPreview();
        // Frames go straight to the decode thread, while focus results come to this handler.
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
        activity.drawViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // Focus again and again while scanning.
                if (state == State.PREVIEW) {
                    // Not renewed once state leaves PREVIEW, which ends the focus loop.
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                // Ignores a late success that arrives after another success or after quitting.
                if (state == State.PREVIEW) {
                    state = State.SUCCESS;
                    // A thumbnail of the decoded square, built on the decode thread.
                    Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
                    activity.onDecodeSuccess((Result) message.obj, barcode);
                }
                break;
            case DECODE_FAILED:
                if (state == State.PREVIEW) {
                    // At most one frame request is outstanding at a time, so frames never pile up
                    // waiting for decoding.
                    CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                }
                break;
            default:
                break;
        }
    }

    public void quitSynchronously() {
        // Set first, so messages still in flight are ignored by handleMessage.
        state = State.DONE;
        CameraManager.get().stopPreview();
        // quit drops unhandled DECODE messages, and join waits up to 0.5 s for a decode in
        // progress. The removeMessages calls then clear any result it posted before that.
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(AUTO_FOCUS);
    }

    /**
     * Runs on the decode thread. The frame comes landscape and is turned to portrait first.
     */
    private void decode(byte[] data, int width, int height) {
        // Only the first width*height bytes, the luminance plane, are copied, since that is all
        // the luminance source reads.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Rotates 90° clockwise: source pixel (x, y) goes to row x, column height-1-y of a
                // frame that is height wide. In a 4x3 frame, pixel (0,0) goes to index 2, the
                // top-right of the 3-wide result.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // Width and height are swapped for the portrait frame, which matches
        // getFramingRectInPreview.
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotated, height, width);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // nothing found in this frame
        } finally {
            // Clears the reader's per-frame state whether or not decoding threw.
            reader.reset();
        }
        if (result != null) {
            // obtainMessage on this handler targets the main thread, so the result crosses threads
            // here.
            Message message = obtainMessage(DECODE_SUCCEEDED, result);
            Bundle bundle = new Bundle();
            int[] pixels = source.renderThumbnail();
            int thumbWidth = source.getThumbnailWidth();
            int thumbHeight = source.getThumbnailHeight();
            bundle.putParcelable(BARCODE_BITMAP,
                    Bitmap.createBitmap(pixels, 0, thumbWidth, thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }
}
