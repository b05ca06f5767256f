/*
 * Gson type token for ArrayList<Bookmark>; subclassing keeps the generic argument at runtime.
 */
package fenromex.msearch.util.helpers;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import fenromex.msearch.data.item.Bookmark;

class FileBookmarkHelper$2 extends TypeToken<ArrayList<Bookmark>> {
    public FileBookmarkHelper$2() {
    }
}
