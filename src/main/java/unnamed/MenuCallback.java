/*
 * A callback told when a menu closes or when one of its items is selected.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuBuilder;
import android.view.MenuItem;

public interface MenuCallback {
    public void onMenuClosed(MenuBuilder menu);

    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);
}
