/*
 * Implements FlagSource as a singleton whose get reads the Long behind t5_2.E and casts it to int,
 * dropping any bits above the low 32.
 */
package app.tasks;

import com.google.android.gms.internal.measurement.r5;
import com.google.android.gms.internal.measurement.t5_2;

import java.util.List;

public final class IntFlagSupplier implements FlagSource {
  public final static IntFlagSupplier INSTANCE = new IntFlagSupplier();

  @Override
  public final Object get() {
    List list = FlagRegistry.ALL;
    ((t5_2) r5.b.b()).getClass();

    Object value = t5_2.E.b();
    return (int) ((Long) value).longValue();
  }
}
