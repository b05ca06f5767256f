/*
 * Stand-in for io.appmetrica.analytics.profile.UserProfile of the AppMetrica analytics SDK, which
 * no registry that this build reaches serves: the profile changes that the app applies with the
 * builder, in order; AppMetrica.reportUserProfile applies them to the profile it keeps.
 */
package io.appmetrica.analytics.profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UserProfile {

    public final List<UserProfileUpdate> updates;

    UserProfile(List<UserProfileUpdate> updates) {
        this.updates = Collections.unmodifiableList(updates);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<UserProfileUpdate> updates = new ArrayList<>();

        Builder() {
        }

        public Builder apply(UserProfileUpdate update) {
            updates.add(update);
            return this;
        }

        public UserProfile build() {
            return new UserProfile(new ArrayList<>(updates));
        }
    }
}
