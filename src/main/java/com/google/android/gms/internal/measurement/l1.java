/*
 * Builds one shared default instance at class load, registers it through l3_2.l and exposes it via
 * n(). m answers numbered requests with fixed values or new objects.
 */
package com.google.android.gms.internal.measurement;

public final class l1 extends l3_2 {
    private static final l1 zze;
    private s3_2 zza;

    static {
        l1 defaultInstance = new l1();
        zze = defaultInstance;
        l3_2.l(l1.class, defaultInstance);
    }

    public l1() {
        this.zza = s4_2.d;
    }

    @Override
    public final Object m(int method) {
        // Requests count from 1: 1 gives byte 1, 3 a t4_2 over the default instance, 4 a new l1, 5
        // a u, 6 the default instance; 2 and others give null.
        switch ((method - 1)) {
            case 0: {
                return Byte.valueOf((byte) 1);
            }
            case 1: {
                return null;
            }
            case 2: {
                return new t4_2(zze, "", new Object[] { "", m1_2.class });
            }
            case 3: {
                return new l1();
            }
            case 4: {
                return new u(3, 0);
            }
            case 5: {
                break;
            }
            default: {
                return null;
            }
        }
        return zze;
    }

    public static l1 n() {
        return zze;
    }
}
