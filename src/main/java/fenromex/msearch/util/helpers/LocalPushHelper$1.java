/*
 * Gson type token for AppInfo.LocalNotify; LocalPushWorker parses its stored JSON with it.
 */
package fenromex.msearch.util.helpers;

import com.google.gson.reflect.TypeToken;

import fenromex.msearch.data.item.rest.AppInfo;

class LocalPushHelper$1 extends TypeToken<AppInfo.LocalNotify> {
    public LocalPushHelper$1() {
    }
}
