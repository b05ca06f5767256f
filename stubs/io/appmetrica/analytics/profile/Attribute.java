/*
 * Stand-in for io.appmetrica.analytics.profile.Attribute of the AppMetrica analytics SDK, which no
 * registry that this build reaches serves: the factory of the custom profile attributes that the
 * app sets (number, counter, string, boolean).
 */
package io.appmetrica.analytics.profile;

public final class Attribute {

    private Attribute() {
    }

    public static NumberAttribute customNumber(String key) {
        return new NumberAttribute(key);
    }

    public static CounterAttribute customCounter(String key) {
        return new CounterAttribute(key);
    }

    public static StringAttribute customString(String key) {
        return new StringAttribute(key);
    }

    public static BooleanAttribute customBoolean(String key) {
        return new BooleanAttribute(key);
    }
}
