package com.wt.weiutils.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls the listener every delay (1 s unless set) on the main thread, from startThread until
 * stopThread, so the listener may touch the screen.
 */
public class TimingThread {

    public interface ITimingThreadListener {
        void onLoading();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long delayMillis = 1000;
    private ITimingThreadListener listener;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            handler.postDelayed(this, delayMillis);
            if (listener != null) {
                listener.onLoading();
            }
        }
    };

    public void setThreadDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void setLoadListener(ITimingThreadListener listener) {
        this.listener = listener;
    }

    /** Starts ticking; a running timer keeps its pace. */
    public void startThread() {
        if (running) {
            return;
        }
        running = true;
        handler.postDelayed(tick, delayMillis);
    }

    public void stopThread() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
