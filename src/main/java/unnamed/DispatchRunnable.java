/*
 * One Runnable whose run() chooses a job by the int given at construction and casts the stored
 * target to the type that job needs. The largest jobs recreate an activity (through reflection
 * below API 28), step every registered spring animation by one frame and post a new frame
 * callback, and load an emoji font and report the outcome to a callback. The smaller jobs poke
 * lifecycle, side-sheet, popup, layout and button objects. A target whose type does not match its
 * value fails with ClassCastException at the cast.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Choreographer;
import android.view.ViewGroup;

import com.example.widgetbonbast.MainActivity;
import com.example.widgetbonbast.RateoApplication;
import com.example.widgetbonbast.StoryViewer;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects which case of run() executes; each case expects target to be of a different type.
     */
    public final int value;
    /**
     * The object the selected job acts on; value 8 is the only case that checks it for null.
     */
    public final Object target;

    public DispatchRunnable(int value, Object target) {
        this.value = value;
        this.target = target;
    }

    @Override
    public final void run() {
        int eventCount = this.value;
        Object data = this.target;
        switch (eventCount) {
            case 0 -> {
                Activity activity = (Activity) data;
                // An activity that is already finishing is left alone.
                if (!activity.isFinishing()) {
                    Handler mainHandler = ActivityRecreateHelper.mainHandler;
                    Method relaunchMethod = ActivityRecreateHelper.relaunchMethod;
                    int sdk = Build.VERSION.SDK_INT;
                    // API 28 and later go straight to the public recreate.
                    if (sdk >= 28) {
                        activity.recreate();
                    } else {
                        // Below API 28 the activity is relaunched through the ActivityThread; any failure falls back to a plain recreate
                        fallback: {
                            // On API 26 and 27 the reflected relaunch method must exist. Every
                            // level below 28 also needs at least one of the two stop methods;
                            // otherwise control drops to the plain recreate at the end.
                            if ((sdk != 26 && sdk != 27 || relaunchMethod != null)
                                    && (ActivityRecreateHelper.stopMethod != null || ActivityRecreateHelper.stopMethodLegacy != null)) {
                                try {
                                    // The token and the ActivityThread are read through reflected
                                    // fields, and a null for either breaks out of the labelled
                                    // block to the plain recreate.
                                    Object token = ActivityRecreateHelper.tokenField.get(activity);
                                    if (token == null) {
                                        break fallback;
                                    }
                                    Object activityThread = ActivityRecreateHelper.mainThreadField.get(activity);
                                    if (activityThread == null) {
                                        break fallback;
                                    }
                                    Application application = activity.getApplication();
                                    RecreateCallbacks callbacks = new RecreateCallbacks(activity);
                                    // The callbacks are registered before the relaunch call, so
                                    // they are already in place for the lifecycle events that call
                                    // produces.
                                    application.registerActivityLifecycleCallbacks(callbacks);
                                    // Queued on mainHandler rather than run now, so it runs only
                                    // after this run() has returned.
                                    mainHandler.post(new RecreateTask(callbacks, token, 1, false));
                                    try {
                                        // API 26 and 27 relaunch through the reflected
                                        // ActivityThread method; lower levels call recreate
                                        // between the two posted tasks.
                                        if (sdk == 26 || sdk == 27) {
                                            Integer zero = 0;
                                            Boolean no = Boolean.FALSE;
                                            relaunchMethod.invoke(activityThread, token, null, null, zero, no, null, null, no, no);
                                        } else {
                                            activity.recreate();
                                        }
                                    } finally {
                                        // Because this is in finally, the second task is queued
                                        // even if invoke throws; that exception then reaches the
                                        // catch below, and the plain recreate also runs.
                                        mainHandler.post(new RecreateTask(application, callbacks, 2, false));
                                    }
                                    // A successful reflective path returns here and skips the
                                    // fallback recreate.
                                    return;
                                } catch (Throwable ignored) {
                                }
                            }
                        }
                        // Reached after a break from the labelled block, after a failed
                        // precondition, or after any Throwable in the reflective path.
                        activity.recreate();
                    }
                }
            }

            case 1 -> {
                // The scheduler that gets stepped is the one held in the dispatcher delegate of
                // the passed object, not the passed object itself.
                Scheduler scheduler = (Scheduler) ((Scheduler) data).dispatcher.delegate;
                // now becomes each animation's new lastFrameTime, while frameStart is the cutoff
                // for delays; both are read from uptimeMillis.
                long now = SystemClock.uptimeMillis();
                ArrayList animationHandlers = scheduler.callbacks;
                long frameStart = SystemClock.uptimeMillis();
                // size() is re-read on every pass. Finished animations are set to null in place
                // rather than removed, so the indexes do not shift during this loop.
                for (int index = 0; index < animationHandlers.size(); index++) {
                    SpringAnimator springAnimation = (SpringAnimator) animationHandlers.get(index);
                    if (springAnimation != null) {
                        StringKeyMap delays = scheduler.delays;
                        Long delayUntil = (Long) delays.get(springAnimation);

                        if (delayUntil != null) {
                            // Still delayed: skip this frame
                            if (delayUntil >= frameStart) {
                                continue;
                            }
                            // Once an animation's delay has passed, its entry is dropped so later
                            // frames no longer look it up.
                            delays.remove(springAnimation);
                        }

                        long lastFrameTime = springAnimation.lastFrameTime;
                        // A lastFrameTime of 0 marks a first frame: only the time is recorded and
                        // the current value is published again, with no physics step.
                        if (lastFrameTime == 0L) {
                            springAnimation.lastFrameTime = now;
                            springAnimation.setValue(springAnimation.value);
                        } else {
                            springAnimation.lastFrameTime = now;
                            float durationScale = SpringAnimator.getScheduler().durationScale;
                            // Elapsed time is divided by the duration scale. For example, 16 ms at
                            // scale 0.5 becomes 32 ms. A scale of 0 turns the step into
                            // Integer.MAX_VALUE ms.
                            long deltaTime = durationScale == 0.0f ? 2147483647L : (long) ((now - lastFrameTime) / durationScale);
                            boolean endRequested = springAnimation.endRequested;
                            float pending = springAnimation.pendingFinalPosition;
                            boolean finished;

                            // An end request skips the physics step. Any pending target is applied
                            // first, and then the value snaps to the final position with zero
                            // velocity.
                            if (endRequested) {
                                if (pending != Float.MAX_VALUE) {
                                    springAnimation.spring.finalPosition = pending;
                                    springAnimation.pendingFinalPosition = Float.MAX_VALUE;
                                }
                                springAnimation.value = (float) springAnimation.spring.finalPosition;
                                springAnimation.velocity = 0.0f;
                                springAnimation.endRequested = false;
                                finished = true;
                            } else {
                                SpringModel spring = springAnimation.spring;
                                float currentValue = springAnimation.value;
                                float currentVelocity = springAnimation.velocity;
                                float newValue;

                                // With a new target pending, the step is split in half. The first
                                // half moves toward the old final position, the target is then
                                // switched, and the second half continues from the intermediate
                                // value and velocity. For example, 33 ms gives two halves of 16
                                // ms.
                                if (pending != Float.MAX_VALUE) {
                                    long halfDelta = deltaTime / 2L;

                                    Motion motion = spring.updateValues(currentValue, currentVelocity, halfDelta);
                                    SpringModel pendingSpring = springAnimation.spring;
                                    pendingSpring.finalPosition = springAnimation.pendingFinalPosition;
                                    springAnimation.pendingFinalPosition = Float.MAX_VALUE;
                                    Motion secondHalf = pendingSpring.updateValues(motion.value, motion.velocity, halfDelta);
                                    newValue = secondHalf.value;
                                    springAnimation.value = newValue;
                                    springAnimation.velocity = secondHalf.velocity;
                                } else {
                                    Motion motion = spring.updateValues(currentValue, currentVelocity, deltaTime);
                                    newValue = motion.value;
                                    springAnimation.value = newValue;
                                    springAnimation.velocity = motion.velocity;
                                }
                                // Keeps the value within -Float.MAX_VALUE to Float.MAX_VALUE, so
                                // an infinite result becomes the nearest finite bound.
                                float clamped = springAnimation.value = Math.min(springAnimation.value = Math.max(newValue, -3.4028235E38F), Float.MAX_VALUE);
                                float velocity = springAnimation.velocity;
                                SpringModel current = springAnimation.spring;
                                current.getClass();
                                // The spring counts as settled only when the speed is below
                                // velocityThreshold and the distance to the final position is
                                // below valueThreshold. It is then pinned exactly to the target.
                                if (Math.abs(velocity) < current.velocityThreshold && Math.abs(clamped - (float) current.finalPosition) < current.valueThreshold) {
                                    springAnimation.value = (float) springAnimation.spring.finalPosition;
                                    springAnimation.velocity = 0.0f;
                                    finished = true;
                                } else {
                                    finished = false;
                                }
                            }
                            // In every frame after the first, finished or not, the value is
                            // clamped again and published through setValue.
                            springAnimation.setValue(springAnimation.value = Math.max(springAnimation.value = Math.min(springAnimation.value, Float.MAX_VALUE), -3.4028235E38F));

                            if (finished) {
                                ArrayList endListeners = springAnimation.endListeners;

                                // Stopping takes several steps: clear running, drop any pending
                                // delay, set the animation's slot to null, and reset
                                // lastFrameTime.
                                springAnimation.running = false;
                                Scheduler instance = SpringAnimator.getScheduler();

                                instance.delays.remove(springAnimation);
                                ArrayList callbacks = instance.callbacks;

                                int indexOf = callbacks.indexOf(springAnimation);

                                if (indexOf >= 0) {
                                    // The slot is set to null instead of being removed, so the
                                    // indexes of the outer loop stay valid. listDirty marks the
                                    // list for compaction.
                                    callbacks.set(indexOf, null);
                                    instance.listDirty = true;
                                }
                                // Resetting to 0 means that if the animation is started again, its
                                // first frame takes the timestamp-only path above.
                                springAnimation.lastFrameTime = 0L;

                                for (int i3 = 0; i3 < endListeners.size(); i3++) {
                                    if (endListeners.get(i3) != null) {
                                        endListeners.get(i3).getClass();
                                        RuntimeHelpers.fail();
                                        return;
                                    }
                                }
                                // Walks backwards so that each removal shifts only indexes that
                                // have already been visited.
                                for (int i4 = endListeners.size() - 1; i4 >= 0; i4--) {
                                    if (endListeners.get(i4) == null) {
                                        endListeners.remove(i4);
                                    }
                                }
                            }
                        }
                    }
                }
                // The null slots left by finished animations are removed here, after the loop and
                // in reverse order.
                if (scheduler.listDirty) {
                    for (int size = animationHandlers.size() - 1; size >= 0; size--) {
                        if (animationHandlers.get(size) == null) {
                            animationHandlers.remove(size);
                        }
                    }
                    // When no animations remain, on API 33 and later the duration-scale listener
                    // is unregistered and its delegate is set to null.
                    if (animationHandlers.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        Listener scaleListener = scheduler.scaleListener;

                        ValueAnimator.unregisterDurationScaleChangeListener((DurationScaleListener) scaleListener.delegate);
                        scaleListener.delegate = null;
                    }
                    scheduler.listDirty = false;
                }
                // A new frame callback is posted only while animations remain, so the frame loop
                // stops by itself once the list is empty.
                if (animationHandlers.size() > 0) {
                    Listener choreographerHolder = scheduler.choreographer;
                    DispatchRunnable frameTask = scheduler.frameTask;

                    ((Choreographer) choreographerHolder.delegate).postFrameCallback(
                            new FrameCallback(frameTask)
                    );
                }
            }
            case 2 -> ((CarouselLayoutManager) data).r0();
            case 3 -> ((AnimatorOwner) data).refreshState(true);
            case 4 -> {
                PendingRunnable pendingRunnable = (PendingRunnable) data;
                Runnable runnable = pendingRunnable.pending;

                // A null pending makes this a no-op.
                if (runnable != null) {
                    runnable.run();
                    // pending is cleared only after it has run, so a later dispatch does nothing
                    // unless pending is set again.
                    pendingRunnable.pending = null;
                }
            }
            case 5 -> Blinker.blink((Blinker) data);
            case 6 -> {
                PopupHolder popupHolder = (PopupHolder) data;
                boolean popupShowing = popupHolder.autoCompleteView.isPopupShowing();

                // popupShowing is stored after the update call, so during that call the field
                // still holds the previously recorded state.
                popupHolder.updatePopupState(popupShowing);
                popupHolder.popupShowing = popupShowing;
            }
            case 7 -> {
                FontLoader fontLoader = (FontLoader) data;
                Throwable th;

                synchronized (fontLoader.lock) {
                    // Loading is skipped when no callback is set. The lock is released before the
                    // fetch, so the load runs unlocked.
                    if (fontLoader.callback == null) {
                        return;
                    }
                }

                try {
                    FontInfo fontRequest = fontLoader.fetchFont();
                    int resultCode = fontRequest.resultCode;

                    if (resultCode == 2) {
                        synchronized (fontLoader.lock) {
                        }
                    }
                    // Any nonzero result code is thrown, and the outer catch reports it through
                    // onFailed.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    ExecutorHolder metadataRepo;
                    try {
                        int traceId = WidgetUpdaterKt.traceId;
                        // The outer trace section wraps typeface creation, file mapping and
                        // metadata parsing.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = fontLoader.context;
                        FontInfo[] elements = {fontRequest};
                        WidgetPrefsHelper typefaceImpl = TypefaceCompatHolder.impl;

                        Trace.beginSection(
                                TileUtils.truncateTo127("TypefaceCompat.createFromFontInfo")
                        );
                        Typeface typeface;

                        try {
                            typeface = TypefaceCompatHolder.impl.createFromFontInfo(context, elements, 0);
                        } finally {
                            Trace.endSection();
                        }

                        MappedByteBuffer byteBuffer = FontFiles.mapFile(
                                fontLoader.context,
                                fontRequest.uri
                        );
                        // A file that cannot be mapped or a typeface that could not be created
                        // fails the whole load.
                        if (byteBuffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }

                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            // The typeface and the metadata read from the mapped buffer are
                            // combined into the object that is later passed to onLoaded.
                            metadataRepo = new ExecutorHolder(typeface, FontCallback.readMetadata(byteBuffer));
                        } catch (Throwable th3) {
                            int innerTraceId = WidgetUpdaterKt.traceId;
                            Trace.endSection();

                            throw th3;
                        }
                        Trace.endSection();
                    } catch (Throwable th3) {
                        int traceId = WidgetUpdaterKt.traceId;
                        Trace.endSection();

                        throw th3;
                    }
                    Trace.endSection();
                    synchronized (fontLoader.lock) {
                        // callback is read again under the lock because the load ran without it;
                        // if it is null by now, the result is dropped.
                        FontCallback onLoaderCallback = fontLoader.callback;
                        if (onLoaderCallback != null) {
                            onLoaderCallback.onLoaded(metadataRepo);
                        }
                    }
                    // cleanUp runs after both success and failure.
                    fontLoader.cleanUp();
                    return;
                } catch (Throwable th11) {
                    th = th11;
                }

                synchronized (fontLoader.lock) {
                    FontCallback failureCallback = fontLoader.callback;

                    if (failureCallback != null) {
                        failureCallback.onFailed(th);
                    }
                }

                fontLoader.cleanUp();
            }
            case 8 -> {
                CurrentValue currentValue = (CurrentValue) data;
                // A null target is skipped; otherwise the value is reset to null.
                if (currentValue != null) {
                    currentValue.setValue(null);
                }
            }
            case 10 -> {
                MaterialButton materialButton = (MaterialButton) data;
                int[] iArr = MaterialButton.G;
                materialButton.e();
            }
            case 11 -> {
                LifecycleTracker tracker = (LifecycleTracker) data;
                androidx.lifecycle.a registry = tracker.registry;
                // ON_PAUSE goes out when no tracked activity is resumed. ON_STOP requires
                // pauseSent, so it is never sent unless a pause was sent here or in an earlier
                // run.
                if (tracker.resumedCount == 0) {
                    tracker.pauseSent = true;
                    registry.d(LifecycleEvent.ON_PAUSE);
                }
                if (tracker.startedCount == 0 && tracker.pauseSent) {
                    registry.d(LifecycleEvent.ON_STOP);
                    tracker.stopSent = true;
                }
            }

            case 12 -> {
                RadialLayout radialLayout = (RadialLayout) data;

                radialLayout.updateContent();
            }
            case 15 -> {
                SideSheetRunnable sideSheetRunnable = (SideSheetRunnable) data;
                // posted is cleared first, so it already reads false if schedule is called below.
                sideSheetRunnable.posted = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) sideSheetRunnable.behavior;
                DragHelper dragHelper = sideSheetBehavior.i;

                // While the drag helper is still settling, the runnable is scheduled again for the
                // same target state.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    sideSheetRunnable.schedule(sideSheetRunnable.targetState);
                } else if (sideSheetBehavior.h == 2) {
                    sideSheetBehavior.w(sideSheetRunnable.targetState);
                }
            }
            // Any value without its own case, including 9, 13 and 14, treats target as a
            // TextInputLayout.
            default -> {
                TextInputLayout textInputLayout = (TextInputLayout) data;
                int[][] iArr2 = TextInputLayout.E0;
                textInputLayout.f.requestLayout();
            }
        }
    }
}
