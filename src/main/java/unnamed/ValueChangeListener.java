package unnamed;

/**
 * accepts tells whether a menu is handled; onValueChanged then receives its new boolean value.
 */
public interface ValueChangeListener {

    boolean accepts(MenuModel menu);

    void onValueChanged(MenuModel menu, boolean value);
}
