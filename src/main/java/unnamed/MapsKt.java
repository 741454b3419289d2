/*
 * Kotlin-style map helpers: a lookup that tells a missing key apart from a null value, a capacity
 * calculation for LinkedHashMap, and builders that turn pairs into insertion-ordered maps.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import kotlin.Pair;

public abstract class MapsKt extends CoroutineHelpers {
    public static Object getOrThrow(LinkedHashMap map, Object obj) {
        map.getClass();
        Object obj2 = map.get(obj);
        // A key that maps to null is returned as null; only a key that is absent throws.
        if (obj2 != null || map.containsKey(obj)) {
            return obj2;
        }
        throw new NoSuchElementException("Key " + obj + " is missing in the map.");
    }

    /**
     * Sizes a hash map so that i entries fit under the 0.75 load factor. For example, 2 gives 3
     * and 12 gives 17. Negative input is returned unchanged, and from 2^30 upward the result is
     * Integer.MAX_VALUE.
     */
    public static int calculateCapacity(int i) {
        if (i < 0) {
            return i;
        }
        if (i < 3) {
            return i + 1;
        }
        if (i < 1073741824) {
            return (int) ((i / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    public static Map mapOf(Pair... pairArr) {
        if (pairArr.length > 0) {
            // Duplicate keys keep the last value but stay at the position of their first
            // insertion.
            Map map = new LinkedHashMap<>(calculateCapacity(pairArr.length));
            for (Pair pair : pairArr) {
                map.put(pair.getFirst(), pair.getSecond());
            }
            return map;
        }
        // Empty input gives Kotlin's shared empty map rather than a new mutable map.
        return kotlin.collections.MapsKt.emptyMap();
    }

    public static Map mapFromList(ArrayList list) {
        int size = list.size();
        if (size != 0) {
            if (size != 1) {
                Map map = new LinkedHashMap<>(calculateCapacity(list.size()));
                int size2 = list.size();
                for (int i = 0; i < size2; i++) {
                    Object obj = list.get(i);
                    map.put(((Pair) obj).getFirst(), ((Pair) obj).getSecond());
                }
                return map;
            }
            Pair pair = (Pair) list.get(0);
            pair.getClass();
            // One pair gives an immutable singleton map, while two or more give a mutable
            // LinkedHashMap.
            Map mapSingletonMap = Collections.singletonMap(pair.getFirst(), pair.getSecond());
            mapSingletonMap.getClass();
            return mapSingletonMap;
        }
        return kotlin.collections.MapsKt.emptyMap();
    }
}
