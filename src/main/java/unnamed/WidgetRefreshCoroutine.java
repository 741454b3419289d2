/*
 * One SuspendLambda class carries four coroutine bodies, chosen by kind. Kind 0 registers a
 * lifecycle scope as an observer or cancels it, and kind 1 loads the current market snapshot for
 * an activity, turning any error into null. Kind 2 loads a snapshot by id only while it is still
 * the current one, and kind 3 runs a widget refresh job for RateoWidgetRefreshWorker. invoke asks
 * create for a fresh instance with the same captured data plus the new receiver, then runs
 * invokeSuspend on it. Kind 3 reads its WorkManager input and drops stale refresh generations kept
 * in shared preferences. It then picks widget ids per provider with selectWidgetIds, loads a
 * snapshot, tries each selected widget, and finally activates and broadcasts the snapshot under
 * RateoWidgetRefreshWorker.LOCK.
 */
package unnamed;

import kotlin.collections.ArraysKt;

import kotlin.collections.CollectionsKt;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LifecycleCoroutineScopeImpl;

import com.example.widgetbonbast.BonbastWidgetProvider;
import com.example.widgetbonbast.HeroWidgetProvider;
import com.example.widgetbonbast.MainActivity;
import com.example.widgetbonbast.RateoWidgetRefreshWorker;
import com.example.widgetbonbast.SingleTileWidgetProvider;
import com.example.widgetbonbast.WatchlistWidgetProvider;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import androidx.lifecycle.Lifecycle;
import androidx.work.Data;
import androidx.work.ListenableWorker;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;

/**
 * Instances are one-shot: create builds a new one per call, so the receiver it sets belongs to
 * that run only.
 */
public final class WidgetRefreshCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Selects the branch in invoke, create and invokeSuspend; 0 to 3 have bodies, and any other
     * kind throws from invokeSuspend.
     */
    public final int kind;
    /**
     * create sets this to the CoroutineScope for kinds 0, 1, 3 and 4. For kind 2 it holds the
     * MainActivity instead, and the scope passed to create is ignored.
     */
    public Object receiver;
    /**
     * Per-kind input: the LifecycleCoroutineScopeImpl, MainActivity, snapshot id string,
     * RateoWidgetRefreshWorker or Function2 for kinds 0 to 4.
     */
    public final Object captured;

    /**
     * Kind 2 constructor, which fixes both the activity and the requested snapshot id so that
     * create can copy them into a fresh instance.
     */
    public WidgetRefreshCoroutine(MainActivity mainActivity, String str, Continuation completion) {
        super(2, completion);
        this.kind = 2;
        this.receiver = mainActivity;
        this.captured = str;
    }

    /**
     * Leaves receiver null until create assigns it.
     */
    public WidgetRefreshCoroutine(Object captured, Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.captured = captured;
    }

    // Picks the widget ids of one provider that this refresh run should update
    public static final int[] selectWidgetIds(int targetWidgetId, String targetKind, boolean automaticOnly,
            RateoWidgetRefreshWorker worker, int[] widgetIds, String providerKind) {
        // A nonzero target means a single-widget refresh, so the id is returned only if targetKind
        // names this provider and the provider owns the id. For example, target 42 of kind "hero"
        // gives [42] for hero ids [7, 42] and an empty array for the mini provider.
        if (targetWidgetId != 0) {
            if (targetKind.equals(providerKind) && ArraysKt.indexOf(widgetIds, targetWidgetId) >= 0) {
                return new int[]{targetWidgetId};
            }
            return new int[0];
        }
        // Automatic runs read each widget's stored policy. Any stored value other than "manual",
        // and a missing key that defaults to "hourly", counts as hourly and keeps the widget.
        if (automaticOnly) {
            ArrayList<Integer> list = new ArrayList<>();
            for (int widgetId : widgetIds) {
                String stored = worker.context.getSharedPreferences("rateo_widget_refresh_policy_v1", Context.MODE_PRIVATE)
                        .getString("widget_" + widgetId, "hourly");
                String policy = "manual";
                if (!Intrinsics.areEqual(stored, "manual")) {
                    policy = "hourly";
                }
                if (policy.equals("hourly")) {
                    list.add(Integer.valueOf(widgetId));
                }
            }
            return CollectionsKt.toIntArray(list);
        }
        // Non-automatic runs with no target refresh every widget of the provider, getting back the
        // same array that was passed in.
        return widgetIds;
    }

    /**
     * The first argument is the coroutine scope and the second the completion, and a new instance
     * from create runs its body at once. Each case returns the body's value, except kind 0, which
     * discards it and returns Unit.
     */
    @Override
    public final Object invoke(Object object, Object object2) {
        int kind = this.kind;
        Unit unitValue = Unit.INSTANCE;
        CoroutineScope scope = (CoroutineScope) object;
        Continuation completion = (Continuation) object2;
        switch (kind) {
            case 0: {
                ((WidgetRefreshCoroutine) this.create(scope, completion)).invokeSuspend(unitValue);
                return unitValue;
            }
            case 1:
                return ((WidgetRefreshCoroutine) this.create(scope, completion)).invokeSuspend(unitValue);
            case 2:
                return ((WidgetRefreshCoroutine) this.create(scope, completion)).invokeSuspend(unitValue);
            case 3:
                return ((WidgetRefreshCoroutine) this.create(scope, completion)).invokeSuspend(unitValue);
            default:
                return ((WidgetRefreshCoroutine) this.create(scope, completion)).invokeSuspend(unitValue);
        }
    }

    /**
     * Copies captured into a new instance of the same kind and stores the scope argument as its
     * receiver. Kind 2 goes through its own constructor instead, copying this.receiver (the
     * activity) and the id.
     */
    @Override
    public final Continuation create(Object object, Continuation completion) {
        int kind = this.kind;
        Object captured = this.captured;
        switch (kind) {
            case 0: {
                WidgetRefreshCoroutine coroutine = new WidgetRefreshCoroutine((LifecycleCoroutineScopeImpl) captured, completion, 0);
                coroutine.receiver = object;
                return coroutine;
            }
            case 1: {
                WidgetRefreshCoroutine coroutine = new WidgetRefreshCoroutine((MainActivity) captured, completion, 1);
                coroutine.receiver = object;
                return coroutine;
            }
            case 2:
                return new WidgetRefreshCoroutine((MainActivity) this.receiver, (String) captured, completion);
            case 3: {
                WidgetRefreshCoroutine coroutine = new WidgetRefreshCoroutine((RateoWidgetRefreshWorker) captured, completion, 3);
                coroutine.receiver = object;
                return coroutine;
            }
            default: {
                WidgetRefreshCoroutine coroutine = new WidgetRefreshCoroutine((Function2) captured, completion, 4);
                coroutine.receiver = object;
                return coroutine;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                // Each body rethrows a failed resume result before doing any work.
                ResultKt.throwOnFailure(result);
                CoroutineScope scope = (CoroutineScope) this.receiver;
                LifecycleCoroutineScopeImpl lifecycleScope = (LifecycleCoroutineScopeImpl) this.captured;
                Lifecycle lifecycle = lifecycleScope.getLifecycle$lifecycle_runtime_ktx_release();
                // DESTROYED orders before INITIALIZED, so only a destroyed lifecycle cancels the
                // scope's job; any later state registers the scope as an observer of that
                // lifecycle.
                if (lifecycle.getCurrentState().compareTo(Lifecycle.State.INITIALIZED) >= 0) {
                    lifecycle.addObserver(lifecycleScope);
                } else {
                    JobKt.cancel(scope.getCoroutineContext(), (CancellationException) null);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                ResultKt.throwOnFailure(result);
                Context activity = (MainActivity) this.captured;
                Object loaded;
                // Any Throwable from loading is wrapped in Result.Failure and then mapped to null,
                // so the caller sees null both for no snapshot and for an error.
                try {
                    MarketDataRepository repository = MarketDataRepository.INSTANCE;
                    Context applicationContext = activity.getApplicationContext();
                    loaded = MarketSnapshotUtils.loadSnapshot(applicationContext, null);
                } catch (Throwable throwable) {
                    loaded = new Result.Failure(throwable);
                }
                return loaded instanceof Result.Failure ? null : loaded;
            }
            case 2: {
                String snapshotId = (String) this.captured;
                ResultKt.throwOnFailure(result);
                MarketDataRepository repository = MarketDataRepository.INSTANCE;
                Context activity = (MainActivity) this.receiver;
                Context applicationContext = activity.getApplicationContext();
                QuoteSnapshot current = MarketSnapshotUtils.loadSnapshot(applicationContext, null);
                QuoteSnapshot snapshot;
                // Returns null unless the loaded current snapshot's id equals the requested one.
                // When both are null, areEqual holds and the second load also runs with a null id.
                if (!Intrinsics.areEqual(current != null ? current.snapshotId : null, snapshotId)) {
                    snapshot = null;
                } else {
                    Context applicationContext2 = activity.getApplicationContext();
                    snapshot = MarketSnapshotUtils.loadSnapshot(applicationContext2, snapshotId);
                }
                return snapshot;
            }
            case 3: {
                ResultKt.throwOnFailure(result);
                RateoWidgetRefreshWorker worker = (RateoWidgetRefreshWorker) this.captured;
                Data generationData = worker.params.getInputData();
                Object defaultGeneration = 0L;
                Object generationValue = generationData.getKeyValueMap().get("refresh_generation");
                // Only a Long stored under refresh_generation is used; a missing key or another
                // type yields 0, which the check below treats as stale.
                long generation = ((Number) (generationValue instanceof Long ? generationValue : defaultGeneration)).longValue();
                String snapshotId = worker.params.getInputData().getString("market_snapshot_id");
                // A missing snapshot id becomes "", which the isBlank checks below treat as no id.
                if (snapshotId == null) {
                    snapshotId = "";
                }
                String targetKindValue = worker.params.getInputData().getString("target_kind");
                String targetKind = targetKindValue == null ? "" : targetKindValue;
                Data widgetData = worker.params.getInputData();
                Object defaultWidgetId = 0;
                Object widgetIdValue = widgetData.getKeyValueMap().get("target_widget_id");
                // Only an Integer is accepted; otherwise the value is 0, meaning no single target,
                // so selectWidgetIds works over whole providers.
                int targetWidgetId = ((Number) (widgetIdValue instanceof Integer ? widgetIdValue : defaultWidgetId)).intValue();
                // automatic_only defaults to true, so a job without that key skips widgets set to
                // manual; the other two flags default to false.
                boolean automaticOnly = worker.params.getInputData().getBoolean("automatic_only", true);
                boolean useCurrentSnapshot = worker.params.getInputData().getBoolean("use_current_snapshot", false);
                boolean forceRefresh = worker.params.getInputData().getBoolean("force_refresh", false);
                Context context = worker.context;
                ListenableWorker.Result workResult;
                // A newer refresh generation makes this run obsolete
                if (generation <= 0L || context.getApplicationContext()
                        .getSharedPreferences("rateo_widget_refresh", Context.MODE_PRIVATE).getLong("current_generation", 0L)
                        != generation) {
                    // A stale or absent generation ends the job with success rather than failure
                    // or retry, so WorkManager does not schedule it again.
                    workResult = ListenableWorker.Result.success();
                } else {
                    // Each provider class is paired with the label that target_kind is compared
                    // against: mini, strip, hero and watchlist.
                    AppWidgetManager manager = AppWidgetManager.getInstance(worker.context);
                    int[] miniIds = selectWidgetIds(targetWidgetId, targetKind, automaticOnly, worker,
                            worker.getWidgetIds(manager, BonbastWidgetProvider.class), "mini");
                    int[] stripIds = selectWidgetIds(targetWidgetId, targetKind, automaticOnly, worker,
                            worker.getWidgetIds(manager, SingleTileWidgetProvider.class), "strip");
                    int[] heroIds = selectWidgetIds(targetWidgetId, targetKind, automaticOnly, worker,
                            worker.getWidgetIds(manager, HeroWidgetProvider.class), "hero");
                    int[] watchlistIds = selectWidgetIds(targetWidgetId, targetKind, automaticOnly, worker,
                            worker.getWidgetIds(manager, WatchlistWidgetProvider.class), "watchlist");
                    // With no widget to redraw, the job can still publish a given snapshot id to
                    // the app's own package, and it then succeeds.
                    if (miniIds.length == 0 && stripIds.length == 0 && heroIds.length == 0 && watchlistIds.length == 0) {
                        if (!StringsKt.isBlank(snapshotId)) {
                            Context lockContext = worker.context;
                            // The generation is checked again while holding
                            // RateoWidgetRefreshWorker.LOCK, so the check and the broadcast form
                            // one step with respect to other code synchronized on that lock.
                            synchronized (RateoWidgetRefreshWorker.LOCK) {
                                if (generation > 0L && lockContext.getApplicationContext()
                                        .getSharedPreferences("rateo_widget_refresh", Context.MODE_PRIVATE)
                                        .getLong("current_generation", 0L) == generation) {
                                    Context broadcastContext = worker.context;
                                    if (!StringsKt.isBlank(snapshotId)) {
                                        broadcastContext.getApplicationContext()
                                                .sendBroadcast(new Intent("rateo.app.MARKET_SNAPSHOT_UPDATED")
                                                .setPackage(broadcastContext.getPackageName())
                                                .putExtra("market_snapshot_id", snapshotId));
                                    }
                                }
                            }
                        }
                        workResult = ListenableWorker.Result.success();
                    } else {
                        QuoteSnapshot snapshot;
                        try {
                            // The snapshot comes from the explicit id if one is given, else from
                            // the current snapshot if use_current_snapshot is set, else from the
                            // repository, which receives force_refresh. For the first two sources,
                            // a missing snapshot returns success at once and no widget is touched.
                            if (!StringsKt.isBlank(snapshotId)) {
                                MarketDataRepository repository = MarketDataRepository.INSTANCE;
                                snapshot = MarketSnapshotUtils.loadSnapshot(worker.context, snapshotId);
                                if (snapshot == null) {
                                    return ListenableWorker.Result.success();
                                }
                            } else if (useCurrentSnapshot) {
                                MarketDataRepository repository = MarketDataRepository.INSTANCE;
                                snapshot = MarketSnapshotUtils.loadSnapshot(worker.context, null);
                                if (snapshot == null) {
                                    return ListenableWorker.Result.success();
                                }
                            } else {
                                snapshot = MarketDataRepository.INSTANCE.loadSnapshot(worker.context, forceRefresh);
                            }
                        } catch (Exception exception) {
                            // A load that throws an Exception does not end the job; the widgets
                            // are still updated, with missingSnapshot set.
                            snapshot = null;
                        }
                        // Loading can take time, so the generation is checked again, and a
                        // superseded job succeeds without touching any widget.
                        Context checkContext = worker.context;
                        if (generation <= 0L || checkContext.getApplicationContext()
                                .getSharedPreferences("rateo_widget_refresh", Context.MODE_PRIVATE)
                                .getLong("current_generation", 0L) != generation) {
                            workResult = ListenableWorker.Result.success();
                        } else {
                            // Passed to every updater along with the possibly null snapshot.
                            boolean missingSnapshot;
                            if (snapshot == null) {
                                missingSnapshot = true;
                            } else {
                                missingSnapshot = false;
                            }
                            // Each widget update is caught on its own, so one failing widget does
                            // not stop the rest; any failure clears allUpdated.
                            boolean allUpdated = true;
                            for (int widgetId : miniIds) {
                                Object outcome;
                                try {
                                    int defaultIndex = BonbastWidgetProvider.DEFAULT_INDEX;
                                    MiniWidgetUpdater.updateWidget(worker.context, manager, widgetId, snapshot, generation, missingSnapshot);
                                    outcome = Unit.INSTANCE;
                                } catch (Throwable throwable) {
                                    outcome = new Result.Failure(throwable);
                                }
                                if (outcome instanceof Result.Failure) {
                                    allUpdated = false;
                                }
                            }
                            for (int widgetId : stripIds) {
                                Object outcome;
                                try {
                                    int invalidWidgetId = SingleTileWidgetProvider.INVALID_WIDGET_ID;
                                    Context widgetContext = worker.context;
                                    CoroutineHelpers.updateTileWidget(widgetContext, manager, widgetId, snapshot, generation,
                                            missingSnapshot, false, SingleTileWidgetProvider.class,
                                            "rateo.app.widget.STRIP_REFRESH");
                                    outcome = Unit.INSTANCE;
                                } catch (Throwable throwable) {
                                    outcome = new Result.Failure(throwable);
                                }
                                if (outcome instanceof Result.Failure) {
                                    allUpdated = false;
                                }
                            }
                            for (int widgetId : heroIds) {
                                Object outcome;
                                try {
                                    int invalidWidgetId = SingleTileWidgetProvider.INVALID_WIDGET_ID;
                                    CoroutineHelpers.updateTileWidget(worker.context, manager, widgetId, snapshot, generation,
                                            missingSnapshot, true, HeroWidgetProvider.class,
                                            "rateo.app.widget.HERO_REFRESH");
                                    outcome = Unit.INSTANCE;
                                } catch (Throwable throwable) {
                                    outcome = new Result.Failure(throwable);
                                }
                                if (outcome instanceof Result.Failure) {
                                    allUpdated = false;
                                }
                            }
                            for (int widgetId : watchlistIds) {
                                Object outcome;
                                try {
                                    int[] defaultIds = WatchlistWidgetProvider.rowIds;
                                    WidgetUtilsKt.updateWatchlistWidget(worker.context, manager, widgetId, snapshot, generation, missingSnapshot);
                                    outcome = Unit.INSTANCE;
                                } catch (Throwable throwable) {
                                    outcome = new Result.Failure(throwable);
                                }
                                if (outcome instanceof Result.Failure) {
                                    allUpdated = false;
                                }
                            }
                            // A loaded snapshot with any failed update asks for a retry and skips
                            // activation, while a missing snapshot succeeds even if updates
                            // failed. For example, three widgets with one throwing give retry when
                            // the snapshot loaded and success when it did not.
                            if (snapshot != null && !allUpdated) {
                                workResult = ListenableWorker.Result.retry();
                            } else {
                                if (snapshot != null) {
                                    if (!allUpdated) {
                                        snapshot = null;
                                    }
                                    if (snapshot != null) {
                                        Context lockContext = worker.context;
                                        synchronized (RateoWidgetRefreshWorker.LOCK) {
                                            // The snapshot is broadcast only if the generation is
                                            // still current and activateSnapshot returns true,
                                            // both under the same lock as the earlier publish
                                            // path.
                                            if (generation > 0L && lockContext.getApplicationContext()
                                                    .getSharedPreferences("rateo_widget_refresh", Context.MODE_PRIVATE)
                                                    .getLong("current_generation", 0L) == generation
                                                    && MarketSnapshotUtils.activateSnapshot(worker.context, snapshot.snapshotId)) {
                                                Context broadcastContext = worker.context;
                                                String publishedId = snapshot.snapshotId;
                                                // A blank id is never broadcast.
                                                if (!StringsKt.isBlank(publishedId)) {
                                                    broadcastContext.getApplicationContext()
                                                            .sendBroadcast(new Intent("rateo.app.MARKET_SNAPSHOT_UPDATED")
                                                            .setPackage(broadcastContext.getPackageName())
                                                            .putExtra("market_snapshot_id", publishedId));
                                                }
                                            }
                                        }
                                    }
                                }
                                workResult = ListenableWorker.Result.success();
                            }
                        }
                    }
                }
                // The WorkManager result for this run; the early returns above also yield success.
                return workResult;
            }
            default:
                // Kind 4 (Room 2.7's runBlockingUninterruptible) is left out: RoomRunBlockingUninterruptible.java.
                throw new IllegalStateException("kind " + kind);
        }
    }

    /**
     * Throws any Throwable, checked ones included, without declaring it: T is inferred as an
     * unchecked type, and the cast is erased at run time.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
