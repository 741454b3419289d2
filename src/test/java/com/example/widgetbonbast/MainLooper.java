package com.example.widgetbonbast;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;

/** Waits (bounded) for work the main screen does on worker threads, running the main looper meanwhile. */
public final class MainLooper {
    private MainLooper() {
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Ends the activity, as the host does, when a test is over: a refresh its worker thread posts
     * after the test then finds it destroyed instead of drawing in the next test.
     */
    public static void destroy(ActivityController<? extends ComponentActivity> controller) {
        Lifecycle.State state = controller.get().getLifecycle().getCurrentState();
        if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause();
        if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop();
        if (state.isAtLeast(Lifecycle.State.CREATED)) controller.destroy();
    }
}
