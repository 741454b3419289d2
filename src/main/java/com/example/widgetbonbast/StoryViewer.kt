/*
 * Plays a list of image stories one after another in a dialog. showStory cancels what the previous
 * story started, loads the image through StoryImageCache in the activity's lifecycleScope, then
 * starts that story's timer and preloads the next image. The end of each timer calls showStory
 * with the next index, so playback advances until an index past the end dismisses the dialog. The
 * public fields are state shared with StoryLifecycleObserver, which stops this chain on pause and
 * restarts it on resume.
 */
package com.example.widgetbonbast

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.StoryImageCache

/**
 * Full-screen story player. MainActivityClickHandler builds the dialog, the image view and one
 * progress bar per story, then calls showStory(0, true). Each story shows for STORY_DURATION_MS,
 * driven by progressAnimator, or by scheduledRunnable when animators are off. After the last one
 * the dialog is dismissed, and onDismissed calls onFinished once.
 */
class StoryViewer(activity: ComponentActivity, stories: List<String>, private val onFinished: () -> Any?) {
    @JvmField val context: Context = activity
    /**
     * Copied so later changes to the caller's list cannot shift the indexes.
     */
    @JvmField val stories: List<String> = ArrayList(stories)
    @JvmField val lifecycleSource: LifecycleOwner? = activity
    @JvmField val lifecycleObserver = StoryLifecycleObserver(this)
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val progressBars = ArrayList<ProgressBar>()
    @JvmField var dialog: Dialog? = null
    @JvmField var imageView: ImageView? = null
    @JvmField var currentIndex = 0
    @JvmField var paused = false
    @JvmField var finished = false
    @JvmField var isDismissed = false
    @JvmField var isResumed = false
    @JvmField var pendingResume = false
    /**
     * areAnimatorsEnabled exists only from API 26, so older devices always use the animator.
     */
    @JvmField var useAnimation = Build.VERSION.SDK_INT < 26 || ValueAnimator.areAnimatorsEnabled()
    @JvmField var progressAnimator: ValueAnimator? = null
    @JvmField val scheduledRunnable = Runnable { showStory(currentIndex + 1, true) }
    @JvmField var loadJob: Job? = null
    @JvmField var preloadJob: Job? = null

    fun dpToPx(dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /** Shows story [index] with its bar restarted; bars before it are full. Past the last story the dialog closes. */
    fun showStory(index: Int, animate: Boolean) {
        if (isDismissed) return
        if (index >= stories.size) {
            dialog?.dismiss()
            return
        }
        // A negative index shows the first story.
        currentIndex = index.coerceAtLeast(0)
        handler.removeCallbacks(scheduledRunnable)
        progressAnimator?.cancel()
        progressAnimator = null
        // 1000 counts as a full bar: showing index 2 fills bars 0 and 1 and empties the rest.
        progressBars.forEachIndexed { i, bar -> bar.progress = if (i < currentIndex) 1000 else 0 }
        loadJob?.cancel(null)
        preloadJob?.cancel(null)
        val owner = lifecycleSource ?: return
        // Captured so the coroutine works on the story it was launched for, even if currentIndex
        // changes meanwhile.
        val shown = currentIndex
        val metrics = context.resources.displayMetrics
        val cache = StoryImageCache.getInstance(context)
        loadJob = owner.lifecycleScope.launch {
            val bitmap = cache.loadScaledBitmap(stories[shown], metrics.widthPixels, metrics.heightPixels)
            imageView?.let { view ->
                view.setImageBitmap(bitmap)
                if (animate) {
                    view.alpha = 0f
                    view.animate().alpha(1f).setDuration(180L).start()
                }
            }
            // The timer starts only once the image is set, so loading time does not count against
            // the story's five seconds.
            startProgress(shown)
            stories.getOrNull(shown + 1)?.let { next ->
                preloadJob = owner.lifecycleScope.launch {
                    cache.loadScaledBitmap(next, metrics.widthPixels, metrics.heightPixels)
                }
            }
        }
    }

    /** Called after the lifecycle observer resumed a paused animator: a story whose load was cut off is loaded again. */
    fun resumeAnimation() {
        // A non-null animator means the story is already running; null means its load was
        // cancelled before startProgress ran.
        if (progressAnimator == null) showStory(currentIndex, false)
    }

    /** The dialog's dismiss listener: stops playback, and runs onFinished once. */
    fun onDismissed() {
        isDismissed = true
        handler.removeCallbacks(scheduledRunnable)
        progressAnimator?.cancel()
        progressAnimator = null
        loadJob?.cancel(null)
        preloadJob?.cancel(null)
        lifecycleSource?.lifecycle?.removeObserver(lifecycleObserver)
        if (!finished) {
            finished = true
            onFinished()
        }
    }

    private fun startProgress(index: Int) {
        val bar = progressBars.getOrNull(index)
        if (!useAnimation) {
            bar?.progress = 1000
            // Without animation the bar jumps to full and the runnable advances after 5000 ms.
            handler.postDelayed(scheduledRunnable, STORY_DURATION_MS)
            return
        }
        val animator = ValueAnimator.ofInt(0, 1000).setDuration(STORY_DURATION_MS)
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { bar?.progress = it.animatedValue as Int }
        animator.addListener(object : AnimatorListenerAdapter() {
            // An Android animator calls onAnimationEnd after onAnimationCancel, so this flag keeps
            // a cancelled timer from advancing.
            private var cancelled = false
            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                // An animator already replaced by a newer showStory no longer advances playback.
                if (!cancelled && progressAnimator === animator) showStory(index + 1, true)
            }
        })
        progressAnimator = animator
        animator.start()
        // A user pause set while the image was loading takes effect at once.
        if (paused) animator.pause()
    }

    companion object {
        const val STORY_DURATION_MS = 5000L
    }
}
