/*
 * A third token for ArrayList<Extension>, capturing the same type as the other two.
 */
package fenromex.msearch.util.helpers;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import fenromex.msearch.data.item.rest.Extension;

class ExtensionHelper$3 extends TypeToken<ArrayList<Extension>> {
    public ExtensionHelper$3() {
    }
}
