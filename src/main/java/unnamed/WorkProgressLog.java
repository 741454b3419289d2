/*
 * Builds a WorkManager log tag for progress updates when the class loads.
 */
package unnamed;

import androidx.work.Logger;

public final class WorkProgressLog {
    static {
        Logger.tagWithPrefix("WorkProgressUpdater");
    }
}
