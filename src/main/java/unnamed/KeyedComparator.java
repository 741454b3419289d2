package unnamed;

import java.util.Comparator;

import kotlin.Pair;

/** Orders AppWidgetUtils.describe's map entries (Pairs of descriptions) by key. */
public final class KeyedComparator implements Comparator<Object> {
    public KeyedComparator(int kind) {
    }

    @Override
    public int compare(Object first, Object second) {
        return ((String) ((Pair) first).getFirst()).compareTo((String) ((Pair) second).getFirst());
    }
}
