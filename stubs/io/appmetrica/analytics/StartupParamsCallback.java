/*
 * Stand-in for io.appmetrica.analytics.StartupParamsCallback of the AppMetrica analytics SDK,
 * which no registry that this build reaches serves: the callback of AppMetrica.requestStartupParams,
 * with the result (the device id hash) and the reason of a failed request.
 */
package io.appmetrica.analytics;

public interface StartupParamsCallback {

    void onReceive(Result result);

    void onRequestError(Reason reason, Result result);

    final class Result {
        /** Hash of the device id, set when "appmetrica_device_id_hash" was requested. */
        public final String deviceIdHash;

        Result(String deviceIdHash) {
            this.deviceIdHash = deviceIdHash;
        }
    }

    final class Reason {
        /** The request came before AppMetrica.activate, so there is nothing to answer from. */
        public static final Reason NOT_ACTIVATED = new Reason("NOT_ACTIVATED");

        public final String value;

        Reason(String value) {
            this.value = value;
        }
    }
}
