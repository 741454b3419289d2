/*
 * Forwards alpha, translation, duration, listener and cancel calls to a View's property animator
 * without keeping the view alive. Each method fetches the view from a weak reference and does
 * nothing once the view has been collected.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import java.lang.ref.WeakReference;

public final class ViewAnimatorWrapper {

  /**
   * Weak so that the wrapper does not keep the view, and the context it references, in memory.
   */
  public final WeakReference viewRef;

  public ViewAnimatorWrapper(View view) {
    viewRef = new WeakReference<>(view);
  }

  public final void setAlpha(float alpha) {
    View view = (View) viewRef.get();
    if (view != null) {
      view.animate().alpha(alpha);
    }
  }

  public final void cancel2() {
    View view = (View) viewRef.get();
    if (view != null) {
      view.animate().cancel();
    }
  }

  public final void setDuration2(long duration) {
    View view = (View) viewRef.get();
    if (view != null) {
      view.animate().setDuration(duration);
    }
  }

  public final void setListener2(ViewPropertyAnimatorListener listener) {
    View view = (View) viewRef.get();
    if (view != null) {
      // A non-null listener goes through ViewCompat, which adapts it to the platform animator; a
      // null listener is cleared on the platform animator directly.
      if (listener != null) {
        ViewCompat.animate(view).setListener(listener);
      } else {
        view.animate().setListener(null);
      }
    }
  }

  public final void setTranslationY(float y) {
    View view = (View) viewRef.get();
    if (view != null) {
      view.animate().translationY(y);
    }
  }
}
