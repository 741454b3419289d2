package unnamed;

import android.view.View;

import com.example.widgetbonbast.MainActivity;

/**
 * Kind 2 is a side-menu row: the drawer closes and then opens the row's hub page. The PulseDetail
 * form (kind 0) is a hero tile of the main screen: it opens that symbol's detail sheet.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public MenuClickListener(int kind, NavigationDrawer drawer, String action) {
        this.kind = kind;
        this.target = drawer;
        this.argument = action;
    }

    public MenuClickListener(PulseDetail item, MainActivity activity) {
        this.kind = 0;
        this.target = item;
        this.argument = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.kind == 0) {
            MainActivity.showDetailSheet((PulseDetail) this.target, (MainActivity) this.argument);
            return;
        }
        NavigationDrawer drawer = (NavigationDrawer) this.target;
        drawer.close(new WidgetRefreshTask(3, drawer, this.argument));
    }
}
