/*
 * Immutable value holding a delay delta, a maximum allowed delay and a set of JobConstraint flags,
 * with value-based equality; SchedulerConfig.computeDelay reads delta and maxAllowedDelay from it.
 */
package scheduler;

import java.util.Set;

public final class ConfigValue {
    public final long delta;
    public final Set<JobConstraint> flags;
    public final long maxAllowedDelay;

    public ConfigValue(final long delta, final long maxAllowedDelay, final Set<JobConstraint> flags) {
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = flags;
    }

    @Override
    public final boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof ConfigValue) {
            final ConfigValue configValue = (ConfigValue) object;
            final long delta = configValue.delta;
            // All three fields must match, and flags are compared with Set equality, so the order
            // of constraints does not matter.
            if (this.delta == delta && this.maxAllowedDelay == configValue.maxAllowedDelay && this.flags.equals(configValue.flags)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        final long delta = this.delta;
        final long maxAllowedDelay = this.maxAllowedDelay;
        // Each long is folded into an int by XORing its high and low halves, then mixed with the
        // 1000003 multiplier; it uses the same three fields as equals, so equal values hash alike.
        return (((((int) (delta ^ (delta >>> 32)) ^ 1000003) * 1000003) ^ ((int) (maxAllowedDelay ^ (maxAllowedDelay >>> 32)))) * 1000003) ^ this.flags.hashCode();
    }

    @Override
    public final String toString() {
        final long delta = this.delta;
        final long maxAllowedDelay = this.maxAllowedDelay;
        final String valueOf = String.valueOf(this.flags);
        // The capacity only presizes the builder for the fixed text plus the flags string, and the
        // builder grows if the numbers need more room.
        final StringBuilder sb = new StringBuilder(valueOf.length() + 88);
        sb.append("ConfigValue{delta=");
        sb.append(delta);
        sb.append(", maxAllowedDelay=");
        sb.append(maxAllowedDelay);
        sb.append(", flags=");
        sb.append(valueOf);
        sb.append("}");
        return sb.toString();
    }
}
