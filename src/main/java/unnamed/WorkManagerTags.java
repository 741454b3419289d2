/*
 * Holds the WorkerFactory log tag, built once by Logger.tagWithPrefix in the static initializer.
 */
package unnamed;

import androidx.work.Logger;

public abstract class WorkManagerTags {
    public static final String TAG;

    static {
        String g2 = Logger.tagWithPrefix("WorkerFactory");
        TAG = g2;
    }
}
