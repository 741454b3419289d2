package unnamed;

import android.graphics.Typeface;

import kotlin.jvm.functions.Function0;

/**
 * Kind 5 loads the side menu's base typeface.
 */
public final class Initializer implements Function0 {
    public final int kind;
    public final Object target;

    public Initializer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }
}
