package codec.galois;

import app.dispatch2.MultiTypeHolder;

/**
 * This class contains precalculated values used in Galois and extended Galois fields arithmetic.
 */
public final class GaloisField {
    public final int primitivePolynomial;
    public final int size;
    public final int firstRoot;
    public final int[] expTable;
    public final int[] logTable;
    public final MultiTypeHolder zeroPoly;
    public final MultiTypeHolder onePoly;

    public static final GaloisField GF256;

    // Fields with their primitive polynomials; only GF(256) is kept
    static {
        new GaloisField(0x1069, 0x1000, 1);
        new GaloisField(0x409, 0x400, 1);
        new GaloisField(0x43, 0x40, 1);
        new GaloisField(0x13, 0x10, 1);
        GF256 = new GaloisField(0x11d, 0x100, 0);
        new GaloisField(0x12d, 0x100, 1);
    }

    /**
     * Constructs finite-field
     *
     * @param primitivePolynomial - polynomial that reduces powers of 2 that reach the field size
     * @param size                - number of elements in the field
     * @param log2FirstRoot       - stored as {@link #firstRoot}
     */
    public GaloisField(int primitivePolynomial, int size, int log2FirstRoot) {
        this.primitivePolynomial = primitivePolynomial;
        this.size = size;
        this.firstRoot = log2FirstRoot;
        this.expTable = new int[size];
        this.logTable = new int[size];
        // Fills expTable[i] with 2^i reduced by the polynomial. For GF(16) with 0x13 it starts 1,
        // 2, 4, 8, then 16 becomes (16 ^ 0x13) & 15 = 3.
        int powerOfTwoMod = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = powerOfTwoMod;
            powerOfTwoMod *= 2;
            if (powerOfTwoMod >= size) {
                // The XOR clears the bit worth size, and the mask keeps the value within
                // 0..size-1.
                powerOfTwoMod = (powerOfTwoMod ^ primitivePolynomial) & (size - 1);
            }
        }

        // Stops at size-2 so the last entry, which is 1 again for a primitive polynomial, cannot
        // overwrite logTable[1] = 0. logTable[0] is left meaningless, so callers must handle zero
        // first.
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
        zeroPoly = new MultiTypeHolder(this, new int[]{0});
        onePoly = new MultiTypeHolder(this, new int[]{1});
    }

    /**
     * Returns an inverse element for a given one - i.e. such p, that a * p = 1
     *
     * @param a - some element of the field
     * @return - inverse element
     */
    public int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        // Uses a^-1 = 2^(size-1-log a). In GF(16), a = 2 gives expTable[14], since 2 * 2^14 = 2^15
        // = 1.
        int inverse = size - logTable[a] - 1;
        return expTable[inverse];
    }


    /**
     * Zero has no logarithm, so it is answered before the lookup. Exponents wrap modulo size-1,
     * the cycle length of the nonzero elements.
     */
    public int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        int power = (logTable[a] + logTable[b]) % (size - 1);
        return expTable[power];
    }

    @Override
    public String toString() {
        return "GF(0x" + Integer.toHexString(primitivePolynomial) + ',' + size + ')';
    }
}
