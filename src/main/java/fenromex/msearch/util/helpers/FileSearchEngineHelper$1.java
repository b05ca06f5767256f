/*
 * Gson type token for ArrayList<SearchEngine>, keeping the element type available at runtime.
 */
package fenromex.msearch.util.helpers;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import fenromex.msearch.data.item.SearchEngine;

class FileSearchEngineHelper$1 extends TypeToken<ArrayList<SearchEngine>> {
    public FileSearchEngineHelper$1() {
    }
}
