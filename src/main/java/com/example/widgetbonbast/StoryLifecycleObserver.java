/*
 * Ties a StoryViewer's playback to a lifecycle owner by reading and writing that viewer's fields
 * directly. On pause it cancels scheduled callbacks and the load and preload jobs, pauses a
 * running progress animation and sets pendingResume. On resume it continues only when a resume is
 * pending, the viewer is not dismissed and its dialog is showing. It then either resumes the
 * animation or re-shows the current story. Destroy dismisses the dialog.
 */
package com.example.widgetbonbast;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlinx.coroutines.Job;

public final class StoryLifecycleObserver implements DefaultLifecycleObserver {
    public final StoryViewer storyViewer;

    public StoryLifecycleObserver(StoryViewer storyViewer) {
        this.storyViewer = storyViewer;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
    }

    @Override
    public void onStart(LifecycleOwner owner) {
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        // isResumed is set before any check, so it becomes true even when nothing else happens.
        this.storyViewer.isResumed = true;
        if (this.storyViewer.pendingResume && !this.storyViewer.isDismissed) {
            Dialog newDialog = this.storyViewer.dialog;
            if (newDialog != null && newDialog.isShowing()) {
                // The pending flag is cleared only once the dialog is showing; otherwise it stays
                // set and a later onResume tries again.
                this.storyViewer.pendingResume = false;
                if (this.storyViewer.useAnimation) {
                    Animator progressAnimator = this.storyViewer.progressAnimator;
                    // The animator is resumed only if it is currently paused and the viewer's own
                    // paused flag is off.
                    if (progressAnimator != null && progressAnimator.isPaused() && !this.storyViewer.paused) {
                        ValueAnimator animator = this.storyViewer.progressAnimator;
                        if (animator != null) {
                            animator.resume();
                        }
                    }

                    // resumeAnimation is called whether or not the animator was resumed just
                    // above.
                    this.storyViewer.resumeAnimation();
                } else {
                    // Without animation, the story at currentIndex is shown again, with false as
                    // its second argument.
                    this.storyViewer.showStory(this.storyViewer.currentIndex, false);
                }

            }
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        // Cancel scheduled work and running jobs, then pause the progress animation
        this.storyViewer.isResumed = false;
        this.storyViewer.pendingResume = true;
        // Removing scheduledRunnable keeps a queued step from firing while the owner is paused.
        this.storyViewer.handler.removeCallbacks(this.storyViewer.scheduledRunnable);
        this.storyViewer.paused = false;
        Job loadJob = this.storyViewer.loadJob;
        if (loadJob != null) {
            // Both jobs are cancelled and their fields nulled, so later code sees no job in
            // flight.
            loadJob.cancel(null);
        }
        this.storyViewer.loadJob = null;
        Job preloadJob = this.storyViewer.preloadJob;
        if (preloadJob != null) {
            preloadJob.cancel(null);
        }
        this.storyViewer.preloadJob = null;
        ValueAnimator progressAnimator = this.storyViewer.progressAnimator;
        // Only a running animator is paused; an ended or never-started one is left as is. onResume
        // then relies on isPaused to detect this pause.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            ValueAnimator runningAnimator = this.storyViewer.progressAnimator;
            if (runningAnimator != null) {
                runningAnimator.pause();
            }
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        Dialog dialog = this.storyViewer.dialog;
        if (dialog != null) {
            // The dialog field is not cleared here, only the dialog dismissed.
            dialog.dismiss();
        }

    }
}
