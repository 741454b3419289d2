package unnamed;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

/**
 * Forwards platform accessibility calls to ViewCompatHelper. An id with no matching wrapper yields
 * null node info.
 */
public class AccessibilityNodeProviderAdapter extends AccessibilityNodeProvider {
    public final ViewCompatHelper provider;

    public AccessibilityNodeProviderAdapter(ViewCompatHelper viewCompatHelper) {
        this.provider = viewCompatHelper;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        AccessibilityNodeWrapper findViewByTag = this.provider.findTabView(virtualViewId);

        if (findViewByTag == null)
            return null;
        else
            return findViewByTag.info;
    }

    @Override
    public final List findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        return null;
    }

    @Override
    public final AccessibilityNodeInfo findFocus(int focus) {
        // The focus type is passed to findItemView unchanged. No match gives null.
        AccessibilityNodeWrapper findViewByTag = this.provider.findItemView(focus);

        if (findViewByTag == null)
            return null;

        return findViewByTag.info;
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
        // The action result comes directly from the helper.
        return this.provider.performAction(virtualViewId, action, arguments);
    }

}
