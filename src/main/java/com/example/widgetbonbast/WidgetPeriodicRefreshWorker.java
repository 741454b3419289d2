package com.example.widgetbonbast;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import unnamed.Continuation;
import unnamed.SuccessResult;
import unnamed.WidgetRefreshHelper;

public final class WidgetPeriodicRefreshWorker extends CoroutineWorker {
    @Override
    public final Object doWork(Continuation continuation) {
        // Refreshes every placed widget, whatever its provider.
        WidgetRefreshHelper.refreshAll(getApplicationContext());
        // Success is returned whenever refreshAll returns, so WorkManager does not retry this run.
        return new SuccessResult();
    }

    public WidgetPeriodicRefreshWorker(Context context, WorkerParameters params) {
        super(context, params);
    }
}
