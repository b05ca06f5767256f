/*
 * Stand-in for io.appmetrica.analytics.profile.UserProfileUpdate of the AppMetrica analytics SDK,
 * which no registry that this build reaches serves: one change to one custom profile attribute,
 * either a new value or (for a counter) a delta added to the current value.
 */
package io.appmetrica.analytics.profile;

import java.util.Map;

public final class UserProfileUpdate {

    public final String key;
    public final Object value;
    public final boolean isDelta;

    UserProfileUpdate(String key, Object value, boolean isDelta) {
        this.key = key;
        this.value = value;
        this.isDelta = isDelta;
    }

    /** Applies this change to a profile's attributes (key -> value). */
    public void applyTo(Map<String, Object> attributes) {
        if (isDelta) {
            Object current = attributes.get(key);
            double base = current instanceof Number ? ((Number) current).doubleValue() : 0d;
            attributes.put(key, base + ((Number) value).doubleValue());
        } else {
            attributes.put(key, value);
        }
    }
}
