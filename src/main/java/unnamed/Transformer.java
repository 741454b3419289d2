/*
 * Turns one element into text by a kind fixed at construction, so a single instance formats every
 * element of one join the same way.
 */
package unnamed;

import java.io.IOException;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

/** AppWidgetUtils.digest/describe's element formats: 2 a byte as two hex digits, 3 an element's description, 4 a Pair as "key=value". */
public final class Transformer implements Function1<Object, CharSequence> {
    private final int kind;

    public Transformer(int kind) {
        this.kind = kind;
    }

    @Override
    public CharSequence invoke(Object item) {
        switch (kind) {
            case 2:
                // Masking with 255 keeps a negative byte in 0..255, so (byte) -1 prints "ff"
                // instead of a sign-extended value.
                return String.format("%02x", ((Byte) item).byteValue() & 255);
            case 3:
                try {
                    return AppWidgetUtils.describe(item);
                } catch (IOException e) {
                    // Function1.invoke cannot throw a checked exception, so describe's IOException
                    // is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            // Every kind other than 2 or 3 lands here and casts the item to Pair.
            default:
                return ((Pair) item).getFirst() + "=" + ((Pair) item).getSecond();
        }
    }
}
