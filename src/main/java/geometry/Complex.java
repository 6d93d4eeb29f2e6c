/*
 * Immutable pair of doubles with value equality, a matching hash and a text form that includes the
 * modulus.
 */
package geometry;

import java.util.Objects;

public final class Complex {
    public final double real, imaginary;

    public Complex(double real, double imaginary) {
        this.real = real;
        this.imaginary = imaginary;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) return false;

        if (Complex.class != o.getClass()) return false;

        final Complex other = (Complex) o;

        return real == other.real && imaginary == other.imaginary;
    }

    @Override
    public final int hashCode() {
        // Objects.hash boxes both parts and combines them in order, covering the same two fields
        // that equals compares.
        return Objects.hash(real, imaginary);
    }

    @Override
    public final String toString() {
        // Math.hypot computes the square root of real squared plus imaginary squared without
        // intermediate overflow; for 3 and 4 the text begins "hypot: 5.0".
        double modulus = Math.hypot(real, imaginary);

        return "hypot: " + modulus + ", complex: " + real + "+" + imaginary + "i";
    }
}
