/*
 * Stand-in for io.appmetrica.analytics.profile.CounterAttribute of the AppMetrica analytics SDK,
 * which no registry that this build reaches serves: a custom counter attribute, changed by a delta
 * that is added to its current value.
 */
package io.appmetrica.analytics.profile;

public final class CounterAttribute {

    private final String key;

    CounterAttribute(String key) {
        this.key = key;
    }

    public UserProfileUpdate withDelta(double delta) {
        return new UserProfileUpdate(key, delta, true);
    }
}
