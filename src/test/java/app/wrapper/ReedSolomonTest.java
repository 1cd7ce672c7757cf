/*
 * Checks TypedHolder.decodeReedSolomon against codewords built here. Data is encoded
 * systematically, chosen symbols are altered, and the decoder must restore the word in place. With
 * ec check symbols at most ec/2 errors are correctable, so three errors pass with 6 and fail with
 * 4. The cases vary the field's primitive polynomial, generator base and size.
 */
package app.wrapper;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import decoder.DecodeException;
import decoder.GaloisField;

public class ReedSolomonTest {

    // data, then the remainder of data * x^ec by the generator polynomial
    private static int[] encode(GaloisField f, int[] data, int ec) {
        // g is the product of (x + α^(base+i)) over the ec roots, with coefficients from the
        // highest degree down; in GF(2^m) minus equals plus. For example, with ec = 1 and base 0
        // the root is α^0 = 1, giving g = {1, 1}, which is x + 1.
        int[] g = {1};
        for (int i = 0; i < ec; i++) {
            int root = f.expTable[i + f.generatorBase];
            int[] n = new int[g.length + 1];
            for (int j = 0; j < g.length; j++) {
                n[j] ^= g[j];
                n[j + 1] ^= f.multiply(g[j], root);
            }
            g = n;
        }
        int[] word = Arrays.copyOf(data, data.length + ec);
        int[] rem = word.clone();
        // This is long division: at step i, rem[i] is the leading coefficient. Since g[0] is 1, j
        // starts at 1. Only the tail of rem, which is the remainder, is copied into the word,
        // making the word a multiple of g.
        for (int i = 0; i < data.length; i++) {
            for (int j = 1; j < g.length; j++) {
                rem[i + j] ^= f.multiply(g[j], rem[i]);
            }
        }
        System.arraycopy(rem, data.length, word, data.length, ec);
        return word;
    }

    private static void assertCorrects(GaloisField field, int[] data, int ec, int... errorPositions) throws DecodeException {
        int[] word = encode(field, data, ec);
        int[] received = word.clone();
        for (int p : errorPositions) {
            // The flip value 1 + p % (size − 1) is never zero and stays inside the field, so every
            // listed symbol really changes. For example, p = 14 in GF(256) is XORed with 15.
            received[p] ^= 1 + p % (field.size - 1);
        }
        new TypedHolder(15, field).decodeReedSolomon(received, ec);
        assertArrayEquals(word, received);
    }

    @Test(timeout = 9000)
    public void reedSolomonCorrects() throws DecodeException {
        int[] data = {0, 32, 91, 11, 120, 209, 114, 220, 77, 67};
        GaloisField qr = new GaloisField(0x011D, 256, 0);
        assertCorrects(qr, data, 6);
        assertCorrects(qr, data, 6, 1, 7, 14);
        assertCorrects(new GaloisField(0x012D, 256, 1), data, 6, 0, 9, 15);
        assertCorrects(new GaloisField(0x13, 16, 0), new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9}, 4, 3);
    }

    @Test(timeout = 9000)
    public void reedSolomonTooManyErrors() {
        GaloisField field = new GaloisField(0x011D, 256, 0);
        int[] received = encode(field, new int[] {32, 91, 11, 120, 209, 114, 220, 77, 67, 64}, 4);
        received[0] ^= 5;
        received[4] ^= 9;
        received[8] ^= 77;
        // Four check symbols correct at most two errors, so three errors must raise
        // DecodeException.
        assertThrows(DecodeException.class, () -> new TypedHolder(15, field).decodeReedSolomon(received, 4));
    }
}
