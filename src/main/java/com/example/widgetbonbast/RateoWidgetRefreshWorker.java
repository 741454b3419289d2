package com.example.widgetbonbast;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import unnamed.WidgetRefreshCoroutine;

/**
 * Renders the placed widgets from a market snapshot; enqueued by WidgetRefreshHelper.enqueueRefresh. Its body is
 * WidgetRefreshCoroutine kind 3.
 */
public final class RateoWidgetRefreshWorker extends CoroutineWorker {
    /** Guards the refresh generation: bumping it, enqueueing, and publishing a render. */
    public static final Object LOCK = new Object();
    public final Context context;
    public final WorkerParameters params;

    public RateoWidgetRefreshWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
        this.params = params;
    }

    @Override
    public Object doWork(Continuation<? super ListenableWorker.Result> continuation) {
        return new WidgetRefreshCoroutine(this, (Continuation) continuation, 3).invokeSuspend(Unit.INSTANCE);
    }

    public int[] getWidgetIds(AppWidgetManager manager, Class<?> providerClass) {
        return manager.getAppWidgetIds(new ComponentName(context, providerClass));
    }
}
