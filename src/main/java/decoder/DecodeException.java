/*
 * Checked exception a decoder throws when a received word cannot be corrected.
 */
package decoder;

/** A Reed-Solomon word with more errors than its check symbols can correct. */
public final class DecodeException extends Exception {

    public DecodeException(String message) {
        super(message);
    }
}
