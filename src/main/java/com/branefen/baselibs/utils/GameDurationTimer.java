/*
 * Counts whole minutes of play on the main thread and reports them to every registered timer at
 * that timer's own minute interval. start() zeroes the shared minute counter, and while counting
 * is enabled a one-minute message is queued. Each delivered message adds a minute, notifies all
 * timers and queues the next one. enable() and start() may come in either order, because ticking
 * begins only once both hold. stop() cancels the pending tick and, if enabled, sends each listener
 * the minutes left over since its last report.
 */
package com.branefen.baselibs.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public final class GameDurationTimer {
    private static final String TAG = GameDurationTimer.class.getSimpleName();
    private static final List<GameDurationTimer> timers = new ArrayList<>();

    private static boolean started;
    private static boolean enabled;
    private static boolean inForeground;
    private static int gameDuration;

    /**
     * Report period in minutes. It must be non-zero because it is the modulo divisor in the static
     * notifyGameDuration.
     */
    private final int interval;
    private final OnGameDurationListener listener;

    public GameDurationTimer(int minute, OnGameDurationListener listener) {
        this.interval = minute;
        this.listener = listener;
    }

    private static final int EVENT_GAME_DURATION = 1;
    private static final int DEFAULT_MIN_DELAYED = 60 * 1000;
    private static final int DEFAULT_MIN_INTERVAL = 1;

    private static void notifyGameDuration(boolean end) {
        // Iterates over a copy, so a listener may add or remove timers during its callback without
        // breaking the loop.
        ArrayList<GameDurationTimer> gameDurationTimers = new ArrayList<>(timers);
        for (GameDurationTimer timer : gameDurationTimers) {
            int duration = gameDuration % timer.interval;
            // Take an interval of 5. At minute 10 the remainder 0 becomes 5, which equals the
            // interval and triggers a report; at minute 7 it stays 2 and is skipped. When ending,
            // minute 7 yields 2 leftover minutes, while minute 10 yields 0 and sends nothing,
            // because that block was already reported.
            if (!end && gameDuration > 0 && duration == 0) {
                duration = timer.interval;
            }
            timer.notifyGameDuration(duration, end);
        }
    }

    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (GameDurationTimer.EVENT_GAME_DURATION == msg.what) {
                gameDuration += DEFAULT_MIN_INTERVAL;
                notifyGameDuration(false);
                realStart();
            }
        }
    };

    private void notifyGameDuration(final int duration, boolean end) {
        Logger.i(TAG, "duration:" + duration);
        if (!end) {
            if (duration == this.interval) {
                listener.onGameDuration(duration, gameDuration, inForeground);
            }
        } else if (duration > 0) {
            listener.onGameDuration(duration, gameDuration, inForeground);
        }
    }

    public static void addTimer(GameDurationTimer timer) {
        if (timer != null && !timers.contains(timer)) {
            timers.add(timer);
        }
    }

    public static void removeTimer(GameDurationTimer timer) {
        timers.remove(timer);
    }

    /**
     * Disabling drops the tick already queued, so nothing is counted or told while disabled.
     */
    public static void enable(boolean enable) {
        enabled = enable;
        if (!enable) {
            handler.removeMessages(EVENT_GAME_DURATION);
        }
        if (started) {
            realStart();
        }
    }

    public static void start() {
        // The reset happens only when going from stopped to started, so a second start() while
        // running neither restarts nor clears the count.
        if (!started) {
            started = true;
            gameDuration = 0;
            realStart();
        }
    }

    private static void realStart() {
        if (enabled) {
            // The hasMessages check stops repeated enable(true) or start() calls from stacking
            // several ticks into one minute.
            if (!handler.hasMessages(EVENT_GAME_DURATION)) {
                handler.sendEmptyMessageDelayed(EVENT_GAME_DURATION, DEFAULT_MIN_DELAYED);
            }
        }
    }

    public static void onActivityResume() {
        // This flag is only recorded here and handed to listeners with each report; counting
        // continues while in the background.
        inForeground = true;
    }

    public static void onActivityPause() {
        inForeground = false;
    }

    public static void stop() {
        if (started) {
            started = false;
            handler.removeCallbacksAndMessages(null);
            if (enabled) {
                notifyGameDuration(true);
            }
        }
    }

    public interface OnGameDurationListener {
        void onGameDuration(int duration, int gameDuration, boolean inForeground);
    }
}
