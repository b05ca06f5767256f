/*
 * Stand-in for io.appmetrica.analytics.profile.NumberAttribute of the AppMetrica analytics SDK,
 * which no registry that this build reaches serves: a custom number attribute.
 */
package io.appmetrica.analytics.profile;

public final class NumberAttribute {

    private final String key;

    NumberAttribute(String key) {
        this.key = key;
    }

    public UserProfileUpdate withValue(double value) {
        return new UserProfileUpdate(key, value, false);
    }
}
