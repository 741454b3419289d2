package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * The drawer's launcher and insets listener. launch() opens a hub page; when the activity resumes
 * after a page opened with rateo.return_to_drawer, the drawer opens again, so back from the page
 * returns to the menu. As the panel's insets listener it keeps the panel's content clear of the
 * status and navigation bars.
 */
public final class DrawerLauncher implements LifecycleEventObserver, OnApplyWindowInsetsListener {
    public final NavigationDrawer drawer;
    public boolean returnToDrawer;

    public DrawerLauncher(NavigationDrawer drawer) {
        this.drawer = drawer;
    }

    public final void launch(Intent intent) {
        this.returnToDrawer = intent.getBooleanExtra("rateo.return_to_drawer", false);
        this.drawer.activity.startActivity(intent);
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME && this.returnToDrawer) {
            this.returnToDrawer = false;
            this.drawer.open();
        }
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(this.drawer.dp(18), this.drawer.dp(22) + bars.top, this.drawer.dp(18), this.drawer.dp(18) + bars.bottom);
        return insets;
    }
}
