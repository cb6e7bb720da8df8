package com.quatato.kav.w2_free;

class ForwardRunnable implements Runnable {

    final ClockWallpaperEngine target;

    ForwardRunnable(ClockWallpaperEngine t) {
        target = t;
    }

    @Override
    public void run() {
        // Lets drawFrame be posted or scheduled as a Runnable; each run draws once.
        target.drawFrame();
    }

}
