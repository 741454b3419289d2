package unnamed;

import java.util.Collections;
import java.util.Set;

public final class CoroutineScopes {
    private CoroutineScopes() {
    }

    /** The pulse regions whose state belongs to tab: the tab itself. */
    public static Set<ActivityTab> forTab(ActivityTab tab) {
        return Collections.singleton(tab);
    }
}
