/*
 * Immutable value pairing two JSON strings, latest and charts, with a flag saying whether they
 * came from a cache; equals, hashCode and toString all cover the three fields, so the flag counts
 * toward identity.
 */
package unnamed;

public final class JsonPair {
    public final String charts;
    public final boolean fromCache;
    public final String latest;

    public JsonPair(String latest, String charts, boolean fromCache) {
        this.latest = latest;
        this.charts = charts;
        this.fromCache = fromCache;
    }

    /**
     * Keeps both strings but forces fromCache to false, so the copy never equals a cached original
     * that holds the same JSON.
     */
    public static JsonPair copyUncached(JsonPair other) {
        return new JsonPair(other.latest, other.charts, false);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof JsonPair) && this.latest.equals(((JsonPair) other).latest) && this.charts.equals(((JsonPair) other).charts) && this.fromCache == ((JsonPair) other).fromCache;
    }

    @Override
    public final int hashCode() {
        int result = HashUtils.addHash(this.charts, this.latest.hashCode() * 31, 31);
        return Boolean.hashCode(this.fromCache) + result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = HashUtils.concatToBuilder("JsonPair(latest=", this.latest, ", charts=", this.charts, ", fromCache=");
        builder.append(this.fromCache);
        builder.append(")");
        return builder.toString();
    }
}
