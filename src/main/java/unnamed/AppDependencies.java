/*
 * Creates and holds four WorkManager constraint trackers, for battery charging, battery not low,
 * network state and storage not low, along with the context it was given. Each tracker is built on
 * the application context and shares the one TaskExecutor, so they all post their work through the
 * same executor. Objects.requireNonNull makes construction fail with a NullPointerException if the
 * context returns no application context.
 */
package unnamed;

import android.content.Context;

import androidx.work.Logger;
import androidx.work.impl.constraints.trackers.BatteryChargingTracker;
import androidx.work.impl.constraints.trackers.BatteryNotLowTracker;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.constraints.trackers.NetworkStateTracker;
import androidx.work.impl.constraints.trackers.StorageNotLowTracker;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.Objects;

public final class AppDependencies {
    public final Context context;
    /**
     * Holds the BatteryChargingTracker, typed as its base class.
     */
    public final ConstraintTracker primaryRepository;
    public final BatteryNotLowTracker secondaryRepository;
    /**
     * Holds the NetworkStateTracker, typed as its base class.
     */
    public final ConstraintTracker remoteRepository;
    /**
     * Holds the StorageNotLowTracker, typed as its base class.
     */
    public final ConstraintTracker tertiaryRepository;

    /**
     * Every repository gets the application context and the same onSuccess. The three Repository
     * instances are the battery-charging, battery-not-low and storage trackers. The given context itself is stored
     * unchanged.
     */
    public AppDependencies(Context context, TaskExecutor onSuccess) {
        BatteryChargingTracker primary = new BatteryChargingTracker(
                Objects.requireNonNull(context.getApplicationContext()),
                onSuccess
        );

        BatteryNotLowTracker secondary = new BatteryNotLowTracker(
                Objects.requireNonNull(context.getApplicationContext()),
                onSuccess
        );

        // Fetched on its own so the network tracker gets the same null check as the other three
        // trackers.
        Context tag = context.getApplicationContext();

        String fileName = Logger.tagWithPrefix("NetworkStateTracker");

        NetworkStateTracker remote = new NetworkStateTracker(Objects.requireNonNull(tag), onSuccess);
        StorageNotLowTracker tertiary = new StorageNotLowTracker(
                Objects.requireNonNull(context.getApplicationContext()),
                onSuccess
        );

        this.context = context;
        this.primaryRepository = primary;
        this.secondaryRepository = secondary;
        this.remoteRepository = remote;
        this.tertiaryRepository = tertiary;
    }
}
