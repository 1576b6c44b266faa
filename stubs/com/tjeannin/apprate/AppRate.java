/*
 * init reads the minimums and the dialog when it runs, so the setters must come first. For
 * example, setMinDaysUntilPrompt(3) requires 259,200,000 ms since the first stored launch.
 */
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

/**
 * Stand-in for the rating prompt library (not served by a registry): counts launches and the
 * days since the first launch, and shows the given dialog once, when both minimums are met.
 * With setShowIfAppHasCrashed(false) a crash recorded by init's exception handler keeps it away.
 */
public class AppRate {
    static final String PREFS = "apprate", LAUNCHES = "launches", FIRST = "first_launch",
            SHOWN = "shown", CRASHED = "crashed";
    private final Activity activity;
    private final SharedPreferences prefs;
    private AlertDialog.Builder dialog;
    private boolean showIfCrashed = true;
    private long minDays, minLaunches;

    public AppRate(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences(PREFS, 0);
    }

    public AppRate setCustomDialog(AlertDialog.Builder builder) {
        dialog = builder;
        return this;
    }

    public AppRate setShowIfAppHasCrashed(boolean show) {
        showIfCrashed = show;
        return this;
    }

    public AppRate setMinDaysUntilPrompt(long days) {
        minDays = days;
        return this;
    }

    public AppRate setMinLaunchesUntilPrompt(long launches) {
        minLaunches = launches;
        return this;
    }

    public void init() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (!(previous instanceof CrashRecorder))
            Thread.setDefaultUncaughtExceptionHandler(new CrashRecorder(previous));
        long now = System.currentTimeMillis();
        long launches = prefs.getLong(LAUNCHES, 0) + 1;
        long first = prefs.getLong(FIRST, now);
        prefs.edit().putLong(LAUNCHES, launches).putLong(FIRST, first).commit();
        if (prefs.getBoolean(SHOWN, false) || dialog == null) return;
        if (!showIfCrashed && prefs.getBoolean(CRASHED, false)) return;
        if (launches >= minLaunches && now - first >= minDays * 24L * 60 * 60 * 1000) {
            prefs.edit().putBoolean(SHOWN, true).commit();
            dialog.show();
        }
    }

    private class CrashRecorder implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler next;

        CrashRecorder(Thread.UncaughtExceptionHandler next) {
            this.next = next;
        }

        public void uncaughtException(Thread thread, Throwable error) {
            prefs.edit().putBoolean(CRASHED, true).commit();
            if (next != null) next.uncaughtException(thread, error);
        }
    }
}
