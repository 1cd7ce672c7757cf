/*
 * Stateless static helpers; for example decode("a") returns "a", and both methods may be called
 * from any thread.
 */
package app.bootstrap;

/**
 * Stands for the hidden-string decoder: each call hands its argument back unchanged.
 */
public final class StringDecoder {

    public static String decodeUrl(String text) {
        return text;
    }

    public static String decode(String text) {
        return text;
    }
}
