/*
 * Stand-in for io.appmetrica.analytics.profile.BooleanAttribute of the AppMetrica analytics SDK,
 * which no registry that this build reaches serves: a custom boolean attribute.
 */
package io.appmetrica.analytics.profile;

public final class BooleanAttribute {

    private final String key;

    BooleanAttribute(String key) {
        this.key = key;
    }

    public UserProfileUpdate withValue(boolean value) {
        return new UserProfileUpdate(key, value, false);
    }
}
