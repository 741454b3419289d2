package unnamed;

import android.content.Context;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Runnable whose work depends on kind. Kind 6 runs when the side menu's closing animation ends:
 * it hides the overlay of the drawer in first, ends the transition and then runs the action the
 * close was asked for (second, opening a hub page), if any. Kind 7 asks the analytics server to
 * delete the data of the install id in first (context in second); on a 2xx answer the pending id
 * is cleared. The sending flag is always released.
 */
public final class DrawerCloseAction implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DrawerCloseAction(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        if (kind == 6) {
            NavigationDrawer drawer = (NavigationDrawer) this.first;
            WidgetRefreshTask afterClose = (WidgetRefreshTask) this.second;
            drawer.overlay.setVisibility(View.GONE);
            drawer.isTransitioning = false;
            if (afterClose != null) {
                afterClose.invoke();
            }
        }
        if (kind == 7) {
            try {
                JSONObject request = new JSONObject().put("install_id", (String) first);
                if (Analytics.postJson(ApiHosts.resolve("https://api.quotes.example/analytics/delete"), request)) {
                    synchronized (Analytics.lock) {
                        ((Context) second).getSharedPreferences("rateo_anonymous_analytics", Context.MODE_PRIVATE).edit().remove("pending_delete_id").apply();
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            } finally {
                Analytics.sending.set(false);
            }
        }
    }
}
