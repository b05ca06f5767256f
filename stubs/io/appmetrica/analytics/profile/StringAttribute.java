/*
 * Stand-in for io.appmetrica.analytics.profile.StringAttribute of the AppMetrica analytics SDK,
 * which no registry that this build reaches serves: a custom string attribute.
 */
package io.appmetrica.analytics.profile;

public final class StringAttribute {

    private final String key;

    StringAttribute(String key) {
        this.key = key;
    }

    public UserProfileUpdate withValue(String value) {
        return new UserProfileUpdate(key, value, false);
    }
}
