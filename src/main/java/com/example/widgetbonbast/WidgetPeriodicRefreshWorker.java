/*
 * Calls WidgetRefreshHelper.refreshAll on the application context for each WorkManager run and
 * reports success once that call returns, so WorkManager never retries because of the result.
 */
package com.example.widgetbonbast;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import androidx.work.ListenableWorker;

import kotlin.coroutines.Continuation;

import unnamed.WidgetRefreshHelper;

public final class WidgetPeriodicRefreshWorker extends CoroutineWorker {
    @Override
    public final Object doWork(Continuation<? super ListenableWorker.Result> continuation) {
        WidgetRefreshHelper.refreshAll(getApplicationContext());
        return ListenableWorker.Result.success();
    }

    public WidgetPeriodicRefreshWorker(Context context, WorkerParameters params) {
        super(context, params);
    }
}
