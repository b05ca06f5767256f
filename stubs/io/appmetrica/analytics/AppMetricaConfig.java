/*
 * Stand-in for io.appmetrica.analytics.AppMetricaConfig of the AppMetrica analytics SDK, which no
 * registry that this build reaches serves. It holds what the app configures (the API key and
 * whether location tracking is on), as the app's calls build it; AppMetrica keeps the config it
 * was activated with.
 */
package io.appmetrica.analytics;

public final class AppMetricaConfig {

    public final String apiKey;
    public final boolean locationTracking;

    AppMetricaConfig(String apiKey, boolean locationTracking) {
        this.apiKey = apiKey;
        this.locationTracking = locationTracking;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static final class Builder {
        private final String apiKey;
        private boolean locationTracking;

        Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withLocationTracking(boolean enabled) {
            this.locationTracking = enabled;
            return this;
        }

        public AppMetricaConfig build() {
            return new AppMetricaConfig(apiKey, locationTracking);
        }
    }
}
