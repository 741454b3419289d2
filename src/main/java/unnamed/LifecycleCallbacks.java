/*
 * On each activity creation, hands the activity to ReportInjector.inject; a null activity fails at
 * the getClass call.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public final class LifecycleCallbacks extends EmptyActivityCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activity.getClass();
        int i = ActivityReporter.level;
        ReportInjector.inject(activity);
    }
}
