/*
 * Implements FlagSource as a singleton whose get reads the Long behind t5_2.q and returns it as a
 * long, after first touching the instance returned by r5.b.b().
 */
package app.tasks;

import com.google.android.gms.internal.measurement.r5;
import com.google.android.gms.internal.measurement.t5_2;

import java.util.List;

public final class LongFlagSupplier implements FlagSource {
  public final static LongFlagSupplier INSTANCE = new LongFlagSupplier();

  @Override
  public final Object get() {
    List list = FlagRegistry.ALL;
    ((t5_2) r5.b.b()).getClass();

    Object value = t5_2.q.b();
    return ((Long) value).longValue();
  }
}
