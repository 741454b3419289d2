package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.example.widgetbonbast.StoryViewer;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One class serving two roles: a builder task (runTask) and a window-insets listener
 * (applyInsets). target and payload are cast differently for each role, so they must match the
 * role in use.
 */
public final class MultiTaskCallback implements BuilderFunction, InsetsListener {
    public final int kind;
    public final Object target;
    public final Object payload;
    public MultiTaskCallback(int kind,Object target,Object payload){
        this.kind=kind;
        this.target=target;
        this.payload=payload;
    }
@Override
public final Object runTask(BuilderState builderState) {
    int i = this.kind;
    Object executor = this.target;
    Object o = this.payload;
    // Kind 0 runs a Finisher and returns a label. Any other kind runs a CancelAction2 and returns
    // ResultUnit.INSTANCE.
    switch (i){
        case 0:{
            Finisher finisher=(Finisher) o;
            Executor executor1=(Executor) executor;
            AtomicBoolean atomicBoolean = new AtomicBoolean(false);
            DefaultHandler defaultHandler = DefaultHandler.INSTANCE;
            CompletionCallback completionCallback = new CompletionCallback(atomicBoolean,0);
            // The same flag goes to the cancellation listener and to the runnable, so both share
            // one state. With no cancellation future, only the runnable sees it.
            Listener2 listener2 = builderState.cancellationFuture;
            if (listener2 != null) {
                listener2.addListener(completionCallback, defaultHandler);
            }
            executor1.execute(new StoryRunnable(atomicBoolean, builderState, finisher, 2));
            return "setForegroundAsync";
        }
        default:{
            CancelAction2 function0 = (CancelAction2) o;
            Executor executor3=(Executor) executor;
            AtomicBoolean atomicBoolean2 = new AtomicBoolean(false);
            DefaultHandler defaultHandler2 = DefaultHandler.INSTANCE;
            CompletionCallback completionCallback2 = new CompletionCallback(atomicBoolean2,1);
            Listener2 listener22 = builderState.cancellationFuture;
            if (listener22 != null) {
                listener22.addListener(completionCallback2, defaultHandler2);
            }
            executor3.execute(new StoryRunnable(atomicBoolean2, builderState, function0, 9));
            return ResultUnit.INSTANCE;
        }
    }
}

    @Override
    public Provider applyInsets(View view, Provider provider) {
        LinearLayout linearLayout=(LinearLayout) this.target;
        StoryViewer dialogStoryController=(StoryViewer) this.payload;
        // These getClass() calls act as null checks, so a null view or null insets throws here.
        view.getClass();
        EdgeInsets insets = provider.impl.getInsets(647);
        insets.getClass();
        ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        FrameLayout.LayoutParams layoutParams2 = null;
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            layoutParams2 = (FrameLayout.LayoutParams) layoutParams;
        }
        // Margins change only when the row sits in a FrameLayout; otherwise the view is left as
        // is. Each margin is the inset plus 12dp. For example, a 24px top inset where dpToPx(12)
        // is 36 gives a 60px top margin.
        if (layoutParams2 != null) {
            layoutParams2.topMargin = insets.top + dialogStoryController.dpToPx(12);
            layoutParams2.leftMargin = insets.left + dialogStoryController.dpToPx(12);
            layoutParams2.rightMargin = insets.right + dialogStoryController.dpToPx(12);
            linearLayout.setLayoutParams(layoutParams2);
        }
        return provider;
    }
}
