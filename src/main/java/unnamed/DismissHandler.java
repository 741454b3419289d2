package unnamed;

import android.content.DialogInterface;

import com.example.widgetbonbast.StoryViewer;

/**
 * Dismiss listener of the story dialog (kind 2): the viewer stops playback and reports the stories
 * as seen.
 */
public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ((StoryViewer) this.target).onDismissed();
    }
}
