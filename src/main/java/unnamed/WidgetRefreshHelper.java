/*
 * Turns widget refresh requests into WorkManager jobs for one RateoWidgetRefreshWorker queue, and
 * keeps an hourly periodic job only while some placed widget wants it. refreshWidget,
 * refreshTarget and refreshAll filter their target and pass it to enqueueRefresh. Under the
 * worker's lock, enqueueRefresh raises a stored generation number, packs the target into input
 * data and replaces whatever work is queued under one unique name. scheduleWidgetUpdates gathers
 * the widget ids from four providers and looks up each id's refresh mode in preferences. It then
 * either cancels the periodic job or hands a new periodic request onward. Instances also carry a
 * kind number that gates ProfileInstaller log output, and a static helper builds a two-point Path.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Path;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.example.widgetbonbast.BonbastWidgetProvider;
import com.example.widgetbonbast.HeroWidgetProvider;
import com.example.widgetbonbast.RateoWidgetRefreshWorker;
import com.example.widgetbonbast.SingleTileWidgetProvider;
import com.example.widgetbonbast.WatchlistWidgetProvider;
import com.example.widgetbonbast.WidgetPeriodicRefreshWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public class WidgetRefreshHelper {
    public static WidgetRefreshHelper instance;
    /**
     * Holds the kind passed to a constructor, or 21 from the no-argument one; onResult and
     * logDiagnostic log nothing when it is 2.
     */
    public final int getItemCount;

    public WidgetRefreshHelper(View view, int kind) {
        this.getItemCount = kind;
        switch (kind) {
            case 12:
                if (Build.VERSION.SDK_INT >= 30) {
                    new WidgetRefreshHelper(view, 11);
                } else {
                    new WidgetRefreshHelper(view, 11);
                }
                return;
            default:
                return;
        }
    }

    private final void handle(final int code, Object data) {
    }

    private final void reset() {
    }

    /**
     * Maps a ProfileInstaller result code to its name and logs it unless the kind is 2. Code 9 and
     * codes outside 1..11 have no case, so their message keeps its initial value.
     */
    public void onResult(int code, Object data) {
        switch (this.getItemCount) {
            case 2:
                break;
            default:
                String str = "";
                switch (code) {
                    case 1:
                        str = "RESULT_INSTALL_SUCCESS";
                        break;
                    case 2:
                        str = "RESULT_ALREADY_INSTALLED";
                        break;
                    case 3:
                        str = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case 4:
                        str = "RESULT_NOT_WRITABLE";
                        break;
                    case 5:
                        str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case 6:
                        str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case 7:
                        str = "RESULT_IO_EXCEPTION";
                        break;
                    case 8:
                        str = "RESULT_PARSE_EXCEPTION";
                        break;
                    case 10:
                        str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case 11:
                        str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                }
                // Codes 6, 7 and 8 go to the error log with data as the throwable, so for them
                // data must be a Throwable or null, or the cast throws.
                if (code == 6 || code == 7 || code == 8) {
                    Log.e("ProfileInstaller", str, (Throwable) data);
                    return;
                } else {
                    Log.d("ProfileInstaller", str);
                    return;
                }
        }
    }

    /**
     * Logs the compressed-profile diagnostic only when the kind is not 2.
     */
    public void logDiagnostic() {
        switch (this.getItemCount) {
            case 2:
                break;
            default:
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                break;
        }
    }

    public boolean hasText(CharSequence charSequence) {
        return false;
    }

    public void onScrollProgress(int inputDeviceId, int source, int axis, int deltaInPixels) {
    }

    public void onScrollLimit(int inputDeviceId, int source, int axis, boolean isStart) {
    }

    /**
     * Refreshes one widget of a known kind. For example, mask 24 sets both bits, so snapshotId
     * becomes null and force false whatever was passed.
     */
    public static void refreshWidget(Context context, String targetKind, int widgetId, String snapshotId, boolean force, int mask) {
        String resolvedSnapshotId;
        boolean resolvedForce;
        // Bits 8 and 16 of mask select the defaults for snapshotId and force.
        if ((mask & 8) != 0) {
            resolvedSnapshotId = null;
        } else {
            resolvedSnapshotId = snapshotId;
        }
        if ((mask & 16) != 0) {
            resolvedForce = false;
        } else {
            resolvedForce = force;
        }
        // An id of 0 ends the call without enqueueing; refreshAll is the entry that passes 0.
        if (widgetId == 0) {
            return;
        }
        // Only the four known kinds enqueue, and any other kind, null included, is dropped. The
        // resolved force flag is passed as both expedite and forceRefresh.
        if (ArraysKt.toSet(new String[]{"mini", "strip", "hero", "watchlist"}).contains(targetKind)) {
            enqueueRefresh(context, resolvedSnapshotId, targetKind, widgetId, false, false, resolvedForce, resolvedForce);
        }
    }

    /**
     * Rebuilds the periodic schedule from the widgets currently placed: it collects ids, resolves
     * each one's refresh mode, then cancels the hourly job or submits a new one.
     */
    public static void scheduleWidgetUpdates(Context context) {
        Context applicationContext = context.getApplicationContext();
        AppWidgetManager instance = AppWidgetManager.getInstance(applicationContext);
        List widgetIds = new ArrayList();
        int[] appWidgetIds = instance.getAppWidgetIds(new ComponentName(applicationContext, BonbastWidgetProvider.class));
        widgetIds.addAll(ArraysKt.asList(appWidgetIds));
        int[] appWidgetIds2 = instance.getAppWidgetIds(new ComponentName(applicationContext, SingleTileWidgetProvider.class));
        widgetIds.addAll(ArraysKt.asList(appWidgetIds2));
        int[] appWidgetIds3 = instance.getAppWidgetIds(new ComponentName(applicationContext, HeroWidgetProvider.class));
        widgetIds.addAll(ArraysKt.asList(appWidgetIds3));
        int[] appWidgetIds4 = instance.getAppWidgetIds(new ComponentName(applicationContext, WatchlistWidgetProvider.class));
        widgetIds.addAll(ArraysKt.asList(appWidgetIds4));
        List builtIds = widgetIds;
        // An id returned by more than one provider is counted once, and the set keeps first-seen
        // order.
        Iterable distinctIds = CollectionsKt.toList(CollectionsKt.toMutableSet(builtIds));
        int size = CollectionsKt.collectionSizeOrDefault(distinctIds, 10);
        ArrayList refreshModes = new ArrayList(size);
        for (Object widgetId : distinctIds) {
            int intValue = ((Number) widgetId).intValue();
            String mode = "manual";
            // A missing preference defaults to hourly, and any stored value other than exactly
            // manual is also treated as hourly.
            if (!Intrinsics.areEqual(applicationContext.getSharedPreferences("rateo_widget_refresh_policy_v1", Context.MODE_PRIVATE)
                    .getString("widget_" + intValue, "hourly"), "manual")) {
                mode = "hourly";
            }
            refreshModes.add(mode);
        }
        // Periodic work is kept only while some widget refreshes hourly.
        boolean anyHourly = false;
        // With no placed widgets the list is empty, anyHourly stays false and the periodic job is
        // cancelled below.
        if (!refreshModes.isEmpty()) {
            Iterator modeIterator = refreshModes.iterator();
            while (true) {
                if (!modeIterator.hasNext()) {
                    break;
                } else if ((Intrinsics.areEqual((String) modeIterator.next(), "manual") ? "manual" : "hourly").equals("hourly")) {
                    anyHourly = true;
                    break;
                }
            }
        }
        WorkManager workManager = WorkManager.getInstance(applicationContext);
        if (!anyHourly) {
            // Cancelling the unique name stops periodic refreshes until a later call finds an
            // hourly widget again.
            workManager.cancelUniqueWork("rateo-widget-periodic-refresh");
            return;
        }
        // 3600000 ms is one hour. Clamping 3600000 into 300000..3600000 gives 3600000, so the flex
        // window spans the whole interval. Periodic runs wait for a connected network.
        PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(WidgetPeriodicRefreshWorker.class, 3600000L, TimeUnit.MILLISECONDS, RangesKt.coerceIn(3600000L, 300000L, 3600000L), TimeUnit.MILLISECONDS)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresBatteryNotLow(true).build())
                .addTag("rateo-widget-refresh").build();
        // The built request and the WorkManager are given to a WidgetRefreshTask of kind 5, which
        // is invoked at once; this method does not enqueue the request itself.
        WidgetRefreshTask widgetRefreshTask = new WidgetRefreshTask(5, workManager, periodicWorkRequest);
        widgetRefreshTask.invoke();
    }

    /**
     * Queues a refresh of every widget with id 0, an empty kind and automaticOnly set. Because no
     * snapshot is given, the job needs a connected network and, since automaticOnly is true, a
     * battery that is not low.
     */
    public static void refreshAll(Context context) {
        enqueueRefresh(context, null, "", 0, true, false, false, false);
    }

    /**
     * Id 0 is accepted with any kind, while a nonzero id needs one of the four known kinds.
     * useCurrentSnapshot is true, so this request gets no network or battery constraint and is not
     * expedited.
     */
    public static void refreshTarget(int widgetId, Context context, String targetKind) {
        if (widgetId != 0 && !ArraysKt.toSet(new String[]{"mini", "strip", "hero", "watchlist"}).contains(targetKind)) {
            return;
        }
        enqueueRefresh(context, null, targetKind, widgetId, false, true, false, false);
    }

    public static void enqueueRefresh(Context context, String snapshotId, String targetKind, int widgetId, boolean automaticOnly, boolean useCurrentSnapshot, boolean expedite, boolean forceRefresh) {
        // Holding the worker's lock makes the generation read, write and enqueue one step against
        // other code taking the same lock, so two calls here cannot store the same generation.
        synchronized (RateoWidgetRefreshWorker.LOCK) {
            Context applicationContext = context.getApplicationContext();
            SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("rateo_widget_refresh", Context.MODE_PRIVATE);
            long generation = sharedPreferences.getLong("current_generation", 0);
            // The new generation is above the stored one and follows the clock. For example,
            // stored 1000 with clock 900 gives 1001, and stored 1000 with clock 5000 gives 5000.
            long max = Math.max(System.currentTimeMillis(), generation + 1);
            // commit writes synchronously and returns false on failure; in that case nothing is
            // enqueued, so a job never carries an unsaved generation.
            if (sharedPreferences.edit().putLong("current_generation", max).commit()) {
                OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(RateoWidgetRefreshWorker.class);
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                linkedHashMap.put("refresh_generation", Long.valueOf(max));
                linkedHashMap.put("market_snapshot_id", snapshotId == null ? "" : snapshotId);
                linkedHashMap.put("target_kind", targetKind);
                linkedHashMap.put("target_widget_id", Integer.valueOf(widgetId));
                linkedHashMap.put("automatic_only", Boolean.valueOf(automaticOnly));
                linkedHashMap.put("use_current_snapshot", Boolean.valueOf(useCurrentSnapshot));
                linkedHashMap.put("force_refresh", Boolean.valueOf(forceRefresh));
                Data data = new Data(linkedHashMap);
                // Serialising the input here means an encoding failure throws inside the lock,
                // before anything is enqueued.
                Data.toByteArrayInternal(data);
                workRequestBuilder.setInputData(data);
                workRequestBuilder.addTag("rateo-widget-refresh");
                // Network and battery constraints are added only when the worker has no snapshot
                // to use: no nonblank snapshot id and useCurrentSnapshot false. Battery-not-low is
                // required only for automatic requests.
                if ((snapshotId == null || StringsKt.isBlank(snapshotId)) && !useCurrentSnapshot) {
                    NetworkType networkType = NetworkType.CONNECTED;
                    workRequestBuilder.setConstraints(new Constraints.Builder().setRequiredNetworkType(networkType).setRequiresBatteryNotLow(automaticOnly).build());
                }
                if (expedite) {
                    // Once the expedited quota is spent, the request runs as ordinary work instead
                    // of failing.
                    workRequestBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
                }
                OneTimeWorkRequest oneTimeWorkRequest = workRequestBuilder.build();
                WorkManager workManager = WorkManager.getInstance(applicationContext);
                ExistingWorkPolicy existingWorkPolicy = ExistingWorkPolicy.REPLACE;
                // Every entry point shares this unique name, and REPLACE cancels any pending or
                // running request under it, so the latest request supersedes earlier ones.
                workManager.enqueueUniqueWork("rateo-widget-global-refresh", existingWorkPolicy, oneTimeWorkRequest);
            }
        }
    }

    /**
     * Returns a new Path holding one straight segment from (x1, y1) to (x2, y2).
     */
    public static Path createLinePath(float x1, float y1, float x2, float y2) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        return path;
    }

    public WidgetRefreshHelper(int kind) {
        this.getItemCount = kind;
    }

    public WidgetRefreshHelper() {
        this.getItemCount = 21;
        List list = Collections.EMPTY_LIST;
    }
}
