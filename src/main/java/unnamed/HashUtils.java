package unnamed;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Helpers for the value classes' hashCode/toString, and the content hash of saved snapshots. */
public final class HashUtils {
    private HashUtils() {
    }

    /** (acc + hash of value, 0 for null) * multiplier: one step of a data class hashCode. */
    public static int mixHash(Object value, int acc, int multiplier) {
        return (acc + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    public static int addHash(Object value, int acc, int multiplier) {
        return mixHash(value, acc, multiplier);
    }

    public static int combine(Object value, int acc, int multiplier) {
        return mixHash(value, acc, multiplier);
    }

    public static int mixString(String value, int acc, int multiplier) {
        return mixHash(value, acc, multiplier);
    }

    public static int mixInt(int value, int acc, int multiplier) {
        return (acc + value) * multiplier;
    }

    public static int mixIntHash(int value, int acc, int multiplier) {
        return mixInt(value, acc, multiplier);
    }

    public static StringBuilder newBuilder(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }

    public static StringBuilder concatToBuilder(Object... parts) {
        return newBuilder(parts);
    }

    /** SHA-256 hex of the parts' text, each part followed by a NUL separator. */
    public static String digest(Object... parts) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (Object part : parts) {
            digest.update(String.valueOf(part).getBytes(StandardCharsets.UTF_8));
            digest.update((byte) 0);
        }
        return String.format("%064x", new BigInteger(1, digest.digest()));
    }
}
