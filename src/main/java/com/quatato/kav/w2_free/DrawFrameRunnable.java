/*
 * Wraps a call to the engine's drawFrame in a Runnable so that a frame can be drawn as a scheduled
 * or posted task.
 */
package com.quatato.kav.w2_free;

class DrawFrameRunnable implements Runnable {

    final ClockWallpaperEngine target;

    DrawFrameRunnable(ClockWallpaperEngine t) {
        target = t;
    }

    @Override
    public void run() {
        target.drawFrame();
    }

}
