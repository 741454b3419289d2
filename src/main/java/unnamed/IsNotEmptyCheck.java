package unnamed;

/**
 * Function reference for isNotEmpty. Invoking it with null or a non-String throws.
 */
public final class IsNotEmptyCheck extends FunctionReferenceBase
implements BooleanConsumer {
    public static final IsNotEmptyCheck INSTANCE = new IsNotEmptyCheck(1, StringUtils2.class, "isNotEmpty", "isNotEmpty(Ljava/lang/CharSequence;)Z", 1);

    @Override
    public final Object invoke(Object value) {
        String text = (String) value;
        return text.length() > 0;
    }

    public IsNotEmptyCheck(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
