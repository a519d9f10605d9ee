package utils;

/**
 * String helpers.
 */
public final class StringUtils {

    /**
     * Throws when the value is null.
     */
    public static void check(Object value) {
        if (value == null) {
            throw new NullPointerException("value == null");
        }
    }

    /**
     * The two joined, a null taken as "".
     */
    public static String concat(String first, String second) {
        return (first == null ? "" : first) + (second == null ? "" : second);
    }
}
