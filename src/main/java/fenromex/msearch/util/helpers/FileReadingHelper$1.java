/*
 * Gson type token capturing List<ReadingItem>, a generic type that class literals erase.
 */
package fenromex.msearch.util.helpers;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import fenromex.msearch.data.item.ReadingItem;

class FileReadingHelper$1 extends TypeToken<List<ReadingItem>> {
    public FileReadingHelper$1() {
    }
}
