/*
 * Represents polynomials over a GaloisField for error-correction arithmetic. The constructor
 * strips leading zeros, so the degree is always the array length minus one, and the zero
 * polynomial is the single coefficient 0. Every operation returns a new polynomial through that
 * constructor.
 */
package math;

import decoder.GaloisField;

/** A polynomial over a {@link GaloisField}; coefficients from the highest degree down, without leading zeros. */
public final class Polynomial {

    public final GaloisField field;
    public final int[] coefficients;

    public Polynomial(GaloisField field, int[] coefficients) {
        this.field = field;
        int first = 0;
        while (first < coefficients.length - 1 && coefficients[first] == 0) {
            first++;
        }
        // Copies the array, so later changes to the caller's array do not reach this polynomial.
        // An all-zero input keeps only its last element.
        this.coefficients = java.util.Arrays.copyOfRange(coefficients, first, coefficients.length);
    }

    public int getDegree() {
        return coefficients.length - 1;
    }

    public boolean isZero() {
        // Because leading zeros are stripped, the first coefficient is zero only for the zero
        // polynomial.
        return coefficients[0] == 0;
    }

    public int getCoefficient(int degree) {
        // Counts from the end because coefficients are stored from the highest degree down. For
        // [3,0,5], degree 0 gives 5 and degree 2 gives 3.
        return coefficients[coefficients.length - 1 - degree];
    }

    public int evaluateAt(int a) {
        int result = 0;
        for (int coefficient : coefficients) {
            // Applies Horner's rule, with addition done as XOR in a binary field. For [1,1] at a,
            // result goes from 0 to 1, then to a XOR 1.
            result = field.multiply(a, result) ^ coefficient;
        }
        return result;
    }

    public Polynomial addOrSubtract(Polynomial other) {
        int[] longer = coefficients.length >= other.coefficients.length ? coefficients : other.coefficients;
        int[] shorter = longer == coefficients ? other.coefficients : coefficients;
        int[] sum = longer.clone();
        // Aligns the shorter array with the low-degree end. Adding and subtracting are the same
        // XOR, and the constructor trims any leading zeros that cancellation leaves.
        int offset = longer.length - shorter.length;
        for (int i = 0; i < shorter.length; i++) {
            sum[offset + i] ^= shorter[i];
        }
        return new Polynomial(field, sum);
    }

    public Polynomial multiply(int scalar) {
        int[] product = new int[coefficients.length];
        for (int i = 0; i < coefficients.length; i++) {
            // A zero scalar makes every product 0, which the constructor trims down to the zero
            // polynomial.
            product[i] = field.multiply(coefficients[i], scalar);
        }
        return new Polynomial(field, product);
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(coefficients);
    }
}
