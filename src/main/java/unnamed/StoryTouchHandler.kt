package unnamed

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.example.widgetbonbast.StoryViewer

/**
 * Kind 1: the story dialog's touch listener, built by MainActivityClickHandler as StoryTouchHandler(1, viewer).
 * Holding pauses the story (AppDispatchRunnable 16) and releasing resumes it; a tap on the left half shows the
 * previous story, on the right half the next.
 */
class StoryTouchHandler(private val kind: Int, private val viewer: StoryViewer) : View.OnTouchListener {
    private val pause = AppDispatchRunnable(16, viewer)

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val longPress = ViewConfiguration.getLongPressTimeout().toLong()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> viewer.handler.postDelayed(pause, longPress)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                viewer.handler.removeCallbacks(pause)
                viewer.paused = false
                viewer.progressAnimator?.resume()
                if (event.actionMasked == MotionEvent.ACTION_UP && event.eventTime - event.downTime < longPress) {
                    viewer.showStory(viewer.currentIndex + if (event.x < view.width / 2f) -1 else 1, true)
                }
            }
        }
        return true
    }
}
