/*
 * Implements FlagSource as a singleton whose get returns the Boolean behind n5_2.a. The object
 * returned by l5_2.b.a.b() must be an n5_2, or the casts throw.
 */
package app.tasks;

import com.google.android.gms.internal.measurement.m5_2;
import com.google.android.gms.internal.measurement.n5_2;

import java.util.List;

public final class MeasurementFlagB implements FlagSource {
  public final static MeasurementFlagB INSTANCE = new MeasurementFlagB();

  @Override
  public final Object get() {
    // Reading this static field loads and initializes FlagRegistry before the flag is read.
    List list = FlagRegistry.ALL;
    ((n5_2) (m5_2) com.google.android.gms.internal.measurement.l5_2.b.a.b()).getClass();

    Object value = n5_2.a.b();
    return ((Boolean) value).booleanValue();
  }
}
