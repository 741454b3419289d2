/*
 * Touch listener for dragging RecyclerView items, keeping all shared state on the DragHelper: the
 * active pointer id (-1 when none), the last touch position, the velocity tracker and the selected
 * holder. onTouch sees events first and returns true once an item is selected; handleTouch then
 * moves that item on each ACTION_MOVE. In both paths every event goes to the helper's gesture
 * detector and velocity tracker, and ACTION_UP or ACTION_CANCEL clears both the selection and the
 * pointer.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;

public final class DragTouchListener implements TouchHandler {

    public final DragHelper bitmapViewHolder;

    public DragTouchListener(DragHelper bitmapViewHolder) {
        this.bitmapViewHolder = bitmapViewHolder;
    }

    @Override
    public final boolean onTouch(MotionEvent event) {
        DragHelper viewHolder = this.bitmapViewHolder;
        ((GestureDetector) viewHolder.gestureHelper.detector).onTouchEvent(event);
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            viewHolder.activePointerId = event.getPointerId(0);
            viewHolder.lastX = event.getX();
            viewHolder.lastY = event.getY();

            // Each new gesture starts with a fresh velocity tracker, and the previous one is
            // recycled first.
            VelocityTracker velocityTrack = viewHolder.velocityTracker;
            if (velocityTrack != null) {
                velocityTrack.recycle();
            }

            viewHolder.velocityTracker = VelocityTracker.obtain();
            // With nothing selected, a touch on an item still listed in recoverCandidates takes
            // that item back instead of starting a new gesture.
            if (viewHolder.selected == null) {
                ArrayList<Candidate> recoverCandidates = viewHolder.recoverCandidates;

                if (!recoverCandidates.isEmpty()) {
                    View view = viewHolder.findChildView(event);

                    Candidate candidate = null;
                    // Scans from the end, so the most recently added candidate for this view wins.
                    for (int i = recoverCandidates.size() - 1; i >= 0; i--) {
                        Candidate temp = recoverCandidates.get(i);
                        if (temp.holder.itemView == view) {
                            candidate = temp;
                            break;
                        }
                    }

                    if (candidate != null) {
                        ItemViewHolder candInfo = candidate.holder;

                        // Moves the recorded start point back by the candidate's offset; for
                        // example, lastX 200 with dx 30 becomes 170.
                        viewHolder.lastX -= candidate.dx;
                        viewHolder.lastY -= candidate.dy;
                        viewHolder.releaseView(candInfo, true);

                        // clearView runs only if the view was still waiting in pendingRecoveries.
                        boolean removed = viewHolder.pendingRecoveries.remove(candInfo.itemView);
                        if (removed) {
                            viewHolder.callback.clearView(viewHolder.recyclerView, candInfo);
                        }

                        viewHolder.select(candInfo, candidate.actionState);
                        // Offsets are recomputed from pointer index 0, the only pointer present in
                        // an ACTION_DOWN.
                        viewHolder.updateDxDy(viewHolder.directionFlags, 0, event);
                    }
                }
            }
        } else if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) {
            int activePointerId = viewHolder.activePointerId;

            // Moves and extra pointers are handled only while a tracked pointer exists and is
            // still present in this event.
            if (activePointerId != -1) {
                int index = event.findPointerIndex(activePointerId);
                if (index >= 0) {
                    viewHolder.processPointer(action, index, event);
                }
            }
        } else {
            viewHolder.activePointerId = -1;
            viewHolder.select(null, 0);
        }

        // This is added after the branches, so the new tracker obtained on ACTION_DOWN also
        // records that down event.
        VelocityTracker velocityTrack = viewHolder.velocityTracker;
        if (velocityTrack != null) {
            velocityTrack.addMovement(event);
        }

        // True only while an item is selected, which includes an item just taken back from
        // recoverCandidates.
        return viewHolder.selected != null;
    }

    @Override
    public final void handleTouch(MotionEvent event) {
        DragHelper viewHolder = this.bitmapViewHolder;
        ScheduleFrameRunnable x = viewHolder.frameRunnable;

        ((GestureDetector) viewHolder.gestureHelper.detector).onTouchEvent(event);
        VelocityTracker velocityTrack = viewHolder.velocityTracker;

        if (velocityTrack != null) {
            velocityTrack.addMovement(event);
        }

        if (viewHolder.activePointerId == -1) return;

        int action = event.getActionMasked();
        int index = event.findPointerIndex(viewHolder.activePointerId);

        if (index >= 0) {
            viewHolder.processPointer(action, index, event);
        }

        // Everything below needs a selected item; without one, this event has only updated pointer
        // state.
        ItemViewHolder t = viewHolder.selected;
        int dragFlags;
        if (t == null) return;

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (index >= 0) {
                    viewHolder.updateDxDy(viewHolder.directionFlags, index, event);
                    viewHolder.moveIfNecessary(t);
                    // Any earlier post of the frame runnable is removed before it is run directly,
                    // so that post does not also run for this move.
                    viewHolder.recyclerView.removeCallbacks(x);
                    x.run();
                    viewHolder.recyclerView.invalidate();
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                velocityTrack = viewHolder.velocityTracker;
                if (velocityTrack != null) {
                    velocityTrack.clear();
                }
            }
            // A cancel then ends the drag like ACTION_UP.
            case MotionEvent.ACTION_UP: {
                viewHolder.select(null, 0);
                viewHolder.activePointerId = -1;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                dragFlags = event.getActionIndex();
                // Only lifting the active pointer matters here; tracking moves to index 0, or to
                // index 1 when index 0 was the one lifted.
                if (event.getPointerId(dragFlags) == viewHolder.activePointerId) {
                    viewHolder.activePointerId = event.getPointerId(dragFlags == 0 ? 1 : 0);
                    viewHolder.updateDxDy(viewHolder.directionFlags, dragFlags, event);
                }
                break;
            }
        }
    }

    @Override
    public final void setLocked(boolean isLocked) {
        // Only a true value releases the selection; false is ignored.
        if (!isLocked) {
            return;
        }

        DragHelper workerParams = this.bitmapViewHolder;
        workerParams.select(null, 0);
    }
}
