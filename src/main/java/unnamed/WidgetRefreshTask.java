/*
 * Runs one of three deferred UI or scheduling actions chosen by kind, casting target and argument
 * to the types that action needs, and returns Unit. Kind 2 enables a toggle and shows an up arrow.
 * Kind 3 opens RateoHubActivity at a destination with a fade. Every other kind schedules periodic
 * widget refresh work.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.example.widgetbonbast.RateoHubActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class WidgetRefreshTask implements Function0<Object> {
    public final int kind;
    public final Object target;
    public final Object argument;

    public WidgetRefreshTask(int kind, Object target, Object argument) {
        super();
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        Unit result = null;
        switch (this.kind) {
            case 2: {
                BooleanHolder holder = (BooleanHolder) this.target;
                TextView toggle = (TextView) this.argument;
                // The holder is flagged before the toggle is enabled again; the new text is an
                // up-pointing triangle.
                holder.value = true;
                toggle.setEnabled(true);
                toggle.setText("\u25B2");
                result = Unit.INSTANCE;
                break;
            }
            case 3: {
                NavigationDrawer drawer = (NavigationDrawer) this.target;
                String destination = (String) this.argument;
                DrawerLauncher launcher = drawer.launcher;
                Activity activity = drawer.activity;
                // The intent carries the destination and a true rateo.return_to_drawer flag. It is
                // started through the drawer's launcher, not through the activity directly.
                Intent openIntent = new Intent(activity, RateoHubActivity.class).putExtra("rateo.destination", destination)
                        .putExtra("rateo.return_to_drawer", true);
                launcher.launch(openIntent);
                // This call comes right after the launch so that the fade replaces the default
                // transition.
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                result = Unit.INSTANCE;
                break;
            }
            default: {
                // Enqueues the periodic refresh work when it is missing or finished and keeps its schedule otherwise
                // (the UPDATE policy for an unchanged request; work-runtime 2.7.1 has no UPDATE policy).
                WorkManager workManager = (WorkManager) this.target;
                PeriodicWorkRequest request = (PeriodicWorkRequest) this.argument;
                // The fixed unique name makes repeated calls share one periodic job.
                workManager.enqueueUniquePeriodicWork("rateo-widget-periodic-refresh", ExistingPeriodicWorkPolicy.KEEP, request);
                result = Unit.INSTANCE;
                break;
            }
        }
        return result;
    }
}
