/*
 * Picks the shared random source once, at class load: FastRandomSource when the SDK level is
 * unknown or 34 and up, otherwise RandomGaloisField.
 */
package codec.random;

import fastrandom.FastRandomSource;
import platform.SdkVersion;

public abstract class GaloisFieldHolder {
    public static final ZeroHolder ZERO = new ZeroHolder(0);
    public static final RandomSource FIELD;

    static {
        Integer sdkInt = SdkVersion.sdkInt;
        FIELD = sdkInt == null || sdkInt >= 34
                ? new FastRandomSource()
                : new RandomGaloisField();
    }
}
