/*
 * Menu listener with a boolean accepts check and a boolean value-change notification.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuBuilder;

public interface ValueChangeListener {

    boolean accepts(MenuBuilder menu);

    void onValueChanged(MenuBuilder menu, boolean value);
}
