/*
 * Implements FlagSource as a singleton whose get returns the Boolean behind i6_2.b. The casts on
 * g6_2.b.a.b() throw a ClassCastException if that object is not an i6_2.
 */
package app.tasks;

import com.google.android.gms.internal.measurement.g6_2;
import com.google.android.gms.internal.measurement.h6_2;
import com.google.android.gms.internal.measurement.i6_2;

import java.util.List;

public final class MeasurementFlagA implements FlagSource {
  public final static MeasurementFlagA INSTANCE = new MeasurementFlagA();

  @Override
  public final Object get() {
    // Reading this static field loads and initializes FlagRegistry before the flag is read.
    List list = FlagRegistry.ALL;

    ((i6_2) (h6_2) g6_2.b.a.b()).getClass();
    return ((Boolean) i6_2.b.b()).booleanValue();
  }
}
