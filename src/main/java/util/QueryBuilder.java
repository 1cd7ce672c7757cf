/*
 * Formats a query with String.format in the default locale.
 */
package util;

public final class QueryBuilder {

    public static String format(String query, Object... args) {
        return String.format(query, args);
    }
}
