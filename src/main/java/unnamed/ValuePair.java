package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Two values; mapOfPairs keeps the pairs' order, a later key replacing an earlier one. */
public final class ValuePair {
    public final Object first;
    public final Object second;

    public ValuePair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public static Map mapOfPairs(ValuePair[] pairs) {
        Map map = new LinkedHashMap<>();
        for (ValuePair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
