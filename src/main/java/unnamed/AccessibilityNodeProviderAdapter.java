/*
 * Exposes an AccessibilityNodeProviderCompat through the platform AccessibilityNodeProvider API.
 * Node creation and focus lookup unwrap the compat node into its platform AccessibilityNodeInfo,
 * and actions are forwarded unchanged.
 */
package unnamed;

import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

/**
 * Forwards platform accessibility calls to AccessibilityNodeProviderCompat. An id with no matching wrapper yields
 * null node info.
 */
public class AccessibilityNodeProviderAdapter extends AccessibilityNodeProvider {
    /**
     * Receives each forwarded call except text search.
     */
    public final AccessibilityNodeProviderCompat provider;

    public AccessibilityNodeProviderAdapter(AccessibilityNodeProviderCompat viewCompatHelper) {
        this.provider = viewCompatHelper;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        AccessibilityNodeInfoCompat findViewByTag = this.provider.createAccessibilityNodeInfo(virtualViewId);

        if (findViewByTag == null)
            return null;
        else
            return (AccessibilityNodeInfo) findViewByTag.unwrap();
    }

    @Override
    public final List findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        // Text search is not forwarded to the compat provider, so every call returns null.
        return null;
    }

    @Override
    public final AccessibilityNodeInfo findFocus(int focus) {
        AccessibilityNodeInfoCompat findViewByTag = this.provider.findFocus(focus);

        if (findViewByTag == null)
            return null;

        // unwrap yields the platform node held inside the compat wrapper, and the cast exposes it
        // through the platform return type.
        return (AccessibilityNodeInfo) findViewByTag.unwrap();
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return this.provider.performAction(virtualViewId, action, arguments);
    }

}
