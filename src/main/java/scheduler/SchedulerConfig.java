/*
 * Holds a clock and a per-key table of ConfigValue entries and turns them into retry delays.
 * computeDelay reads the current time from the clock, looks up the key's delta and
 * maxAllowedDelay, and multiplies the delay by three per attempt. Construction rejects a null
 * clock or a null table, and equality and hashing cover both fields.
 */
package scheduler;

import java.util.Map;

public final class SchedulerConfig {
    public final u3.a_2 clock;
    public final Map<k3.c_2, ConfigValue> values;

    public SchedulerConfig(final u3.a_2 clock, final Map<k3.c_2, ConfigValue> values) {
        if (clock == null) {
            throw new NullPointerException("Null clock");
        }
        this.clock = clock;
        if (values == null) {
            throw new NullPointerException("Null values");
        }
        this.values = values;
    }

    /**
     * Backoff grows with the attempt number and the configured delta; the result is never below
     * the time left until {@code time} and never above the maximum allowed delay.
     */
    public final long computeDelay(final k3.c_2 backendKey, final long time, final int i) {
        // minDelay is negative when time has already passed, and then the growth term alone sets
        // the lower bound.
        final long minDelay = time - ((u3.b_2) this.clock).a();
        // The key must have an entry: a missing one leaves configValue null, and reading delta
        // throws NullPointerException.
        final ConfigValue configValue = this.values.get(backendKey);

        final long delta = configValue.delta;
        final int i2 = i - 1;
        final long base = delta > 1 ? delta : 2;
        // Example with delta 30000: attempt 1 gives i2 of 0, log(0) is negative infinity, so the
        // factor is 1 and the result is 30000; attempt 2 gives 3 * 30000 * max(1, log 10000 / log
        // 30000) = 90000. With delta 1 the base is 2, so attempt 2 gives 3 * 13.29, truncated to
        // 39.
        final double pow = Math.pow(3.0d, (double) i2) * ((double) delta) * Math.max(1.0d, Math.log(10000.0d) / Math.log(base * i2));

        // The cap is applied last, so when minDelay exceeds maxAllowedDelay, the cap wins.
        return Math.min(Math.max((long) pow, minDelay), configValue.maxAllowedDelay);
    }

    @Override
    public final boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof SchedulerConfig) {
            final SchedulerConfig schedulerConfig = (SchedulerConfig) object;
            final u3.a_2 clock = schedulerConfig.clock;
            return this.clock.equals(clock) && this.values.equals(schedulerConfig.values);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return (this.clock.hashCode() ^ 1000003) * 1000003 ^ this.values.hashCode();
    }

    @Override
    public final String toString() {
        final String valueOf = String.valueOf(this.clock);
        final String valueOf2 = String.valueOf(this.values);
        final StringBuilder sb = new StringBuilder(valueOf.length() + 36 + valueOf2.length());
        sb.append("SchedulerConfig{clock=");
        sb.append(valueOf);
        sb.append(", values=");
        sb.append(valueOf2);
        sb.append("}");
        return sb.toString();
    }
}
