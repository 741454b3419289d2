package unnamed;

public final class CoroutineHelpers {
    private CoroutineHelpers() {
    }

    /**
     * The key a drawn market pulse region is known by: its data signature with everything else
     * that changes the drawing. Blank while there is no data signature, so nothing counts as drawn.
     */
    public static String buildPulseKey(String signature, String language, String chartRange, String cacheKey, ActivityTab scope) {
        if (signature == null || signature.trim().isEmpty()) {
            return "";
        }
        return scope.name() + "|" + language + "|" + chartRange + "|" + cacheKey + "|" + signature;
    }
}
