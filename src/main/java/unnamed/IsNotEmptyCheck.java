/*
 * A shared function object, exposed as INSTANCE, whose reference metadata names
 * StringsKt.isNotEmpty.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.functions.Function1;

public final class IsNotEmptyCheck extends FunctionReferenceImpl
implements Function1 {
    public static final IsNotEmptyCheck INSTANCE = new IsNotEmptyCheck(1, StringsKt.class, "isNotEmpty", "isNotEmpty(Ljava/lang/CharSequence;)Z", 1);

    @Override
    public final Object invoke(Object value) {
        // The argument is cast to String. A length of 0 gives false, any longer text gives true,
        // and the result is returned boxed.
        String text = (String) value;
        return text.length() > 0;
    }

    public IsNotEmptyCheck(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
