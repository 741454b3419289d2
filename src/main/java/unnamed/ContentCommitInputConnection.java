/*
 * Wraps an input connection so that committed rich content is first offered to a listener, and the
 * call goes on to the wrapped connection only if the listener declines it. The false given to the
 * wrapper constructor marks the wrapper as not mutable.
 */
package unnamed;

import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class ContentCommitInputConnection extends InputConnectionWrapper {
    public final InputConnectionCompat.OnCommitContentListener callback;

    public ContentCommitInputConnection(InputConnection ic, InputConnectionCompat.OnCommitContentListener callback) {
        super(ic, false);
        this.callback = callback;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        // For null content, or below API 25, the listener receives null metadata.
        InputContentInfoCompat metadata = null;

        if (inputContentInfo != null) {
            if (Build.VERSION.SDK_INT >= 25) {
                metadata = InputContentInfoCompat.wrap(inputContentInfo);
            }
        }

        // A true result consumes the commit, and the wrapped connection never sees it.
        if (this.callback.onCommitContent(metadata, flags, opts)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
