/*
 * Receives analytics startup parameters and stores a non-empty device id hash under
 * appmetrica_device_id. A null result, an empty hash or a request error leaves the stored value
 * unchanged.
 */
package fenromex.msearch;

import android.content.SharedPreferences;

import io.appmetrica.analytics.StartupParamsCallback;

import fenromex.msearch.util.helpers.StringUtils;

public final class StartupParamsReceiver implements StartupParamsCallback {
  public final SharedPreferences prefs;

  public StartupParamsReceiver(SharedPreferences prefs) {
    this.prefs = prefs;
  }

  @Override
  public final void onReceive(Result result) {
    if (result != null) {
      String deviceIdHash = result.deviceIdHash;
      if (!StringUtils.isEmpty(deviceIdHash)) {
        prefs.edit().putString("appmetrica_device_id", deviceIdHash).apply();
      }
    }
  }

  @Override
  public final void onRequestError(Reason reason, Result result) {}
}
