package io.agora.rtc.video;

import android.view.View;

/**
 * Stand-in for Agora's video canvas: the view a user's video would be drawn in. Nothing is drawn
 * here.
 */
public class VideoCanvas {

    /**
     * The arguments are dropped here; Agora's VideoCanvas keeps view, renderMode and uid as public
     * fields.
     */
    public VideoCanvas(View view, int renderMode, int uid) {
    }
}
