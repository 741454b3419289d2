/*
 * Touch contract with a boolean-returning onTouch, a lock toggle and a void handleTouch for motion
 * events.
 */
package unnamed;

import android.view.MotionEvent;

public interface TouchHandler {
    boolean onTouch(MotionEvent event);

    void setLocked(boolean locked);

    void handleTouch(MotionEvent event);
}
