/*
 * Counts started activities to tell when the app comes to the foreground and when it leaves it,
 * and drives analytics from those moments. When the first activity starts, it records an open and
 * tries to send a report if consent is present. Without consent, it zeroes the stored timestamp
 * and calls sendPendingDelete instead. When the count falls to zero, it posts pendingStop to run
 * after 750 ms unless another activity starts first.
 */
package com.example.widgetbonbast;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import unnamed.Analytics;
import unnamed.AppDispatchRunnable;

public final class RateoApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public final AppDispatchRunnable pendingStop;
    /**
     * Never negative, because onActivityStopped clamps it at zero.
     */
    public int startedActivities;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public RateoApplication() {
        pendingStop = new AppDispatchRunnable(13, this);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        Analytics.sendPendingDelete(this, false);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        activity.getClass();
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        activity.getClass();
        // Cancelling the delayed stop first means switching activities within 750 ms does not
        // count as leaving and reopening the app.
        handler.removeCallbacks(pendingStop);
        startedActivities++;
        // Only the transition from zero to one started activity counts as an app open.
        if (startedActivities == 1) {
            if (!Analytics.hasConsent(this)) {
                Analytics.consentSetAtMs = 0L;
                Analytics.sendPendingDelete(this, false);
                return;
            } else {
                Analytics.consentSetAtMs = SystemClock.elapsedRealtime();
                Analytics.addToCounter(this, "opens", 1L);
                Analytics.trySendReport(this, false);
            }
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        activity.getClass();
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        activity.getClass();
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        activity.getClass();
        int i = startedActivities - 1;
        if (i < 0) {
            i = 0;
        }
        startedActivities = i;
        if (i == 0) {
            Handler handler = this.handler;
            AppDispatchRunnable runnable = pendingStop;
            // The stop work is delayed rather than run at once so that a quick return can cancel
            // it in onActivityStarted.
            handler.postDelayed(runnable, 750L);
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        activity.getClass();
        bundle.getClass();
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        activity.getClass();
    }
}
