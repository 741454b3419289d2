/*
 * Abstract coroutine context element with one static WidgetRefreshHelper shared by all users.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public abstract class TextCacheHolder implements CoroutineContext.Element {

    public static final WidgetRefreshHelper cache = new WidgetRefreshHelper(15);
}
