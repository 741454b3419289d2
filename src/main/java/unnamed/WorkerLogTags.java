/*
 * Holds one WorkManager log tag, built with Logger.tagWithPrefix once at class load.
 */
package unnamed;

import androidx.work.Logger;

public abstract class WorkerLogTags {
    public static final String TAG;
    static {
        String tag;
        tag = Logger.tagWithPrefix("WorkForegroundRunnable");
        TAG=tag;
    }
}
