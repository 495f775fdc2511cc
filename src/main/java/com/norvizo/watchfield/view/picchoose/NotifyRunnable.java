package com.norvizo.watchfield.view.picchoose;

/**
 * a runnable to get the bitmap to ui thread
 *
 */
class NotifyRunnable implements Runnable {
    final LoadThread loadThread;

    NotifyRunnable(LoadThread loadThread) {
        this.loadThread = loadThread;
    }

    @Override
    public void run() {
        // Reads the bitmap this loader set before posting. It passes the thumb path as the extra
        // parameter, matching the cache-hit path.
        loadThread.callback.onImageLoaded(
                loadThread.imageView,
                loadThread.bitmap,
                loadThread.thumbPathOriginal
        );
    }
}
