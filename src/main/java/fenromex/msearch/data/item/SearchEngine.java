/*
 * Holds one search engine's settings in public fields with getter and setter pairs, and lets it
 * travel in a Parcel. writeToParcel and the CREATOR's createFromParcel must handle the same ten
 * fields in the same order. compareTo orders by the hidden flag alone. equals and hashCode use
 * file, shortName, searchUrl and hidden, so two engines that differ only in icons, suggest URL or
 * parameters count as equal.
 */
package fenromex.msearch.data.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Objects;

/**
 * A search engine as res/xml/search_engines.xml lists it (File, Icon, DisabledIcon, hidden) and its
 * own OpenSearch xml fills it (ShortName, Image, the suggest Url and the search Url with their
 * Params). Stored by Gson in search_engine_list.json. Sorting puts visible engines first.
 */
public class SearchEngine implements Comparable<SearchEngine>, Parcelable {
    /** Screens hand an engine on in intents and fragment arguments. */
    public static final Creator<SearchEngine> CREATOR = new Creator<SearchEngine>() {
        @Override
        public SearchEngine createFromParcel(Parcel in) {
            // Reads the fields in exactly the order writeToParcel wrote them; moving or adding a
            // field on one side only shifts every later value.
            SearchEngine engine = new SearchEngine();
            engine.file = in.readString();
            engine.icon = in.readString();
            engine.disabledIcon = in.readString();
            // hidden travels as an int, and any nonzero value reads back as true.
            engine.hidden = in.readInt() != 0;
            engine.shortName = in.readString();
            engine.realIconAddress = in.readString();
            engine.suggestUrl = in.readString();
            engine.searchUrl = in.readString();
            // The maps come back through Java serialization; the unchecked casts hold because
            // writeToParcel writes these same HashMap fields.
            engine.suggestParam = (HashMap<String, String>) in.readSerializable();
            engine.searchParam = (HashMap<String, String>) in.readSerializable();
            return engine;
        }

        @Override
        public SearchEngine[] newArray(int size) {
            return new SearchEngine[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(file);
        dest.writeString(icon);
        dest.writeString(disabledIcon);
        // true is written as 1 and false as 0, which the nonzero test in createFromParcel reads
        // back.
        dest.writeInt(hidden ? 1 : 0);
        dest.writeString(shortName);
        dest.writeString(realIconAddress);
        dest.writeString(suggestUrl);
        dest.writeString(searchUrl);
        dest.writeSerializable(suggestParam);
        dest.writeSerializable(searchParam);
    }

    public String file;
    public String icon;
    public String disabledIcon;
    public boolean hidden;
    public String shortName;
    public String realIconAddress;
    public String suggestUrl;
    public String searchUrl;
    public HashMap<String, String> suggestParam;
    public HashMap<String, String> searchParam;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDisabledIcon() {
        return disabledIcon;
    }

    public void setDisabledIcon(String disabledIcon) {
        this.disabledIcon = disabledIcon;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getRealIconAddress() {
        return realIconAddress;
    }

    public void setRealIconAddress(String realIconAddress) {
        this.realIconAddress = realIconAddress;
    }

    public String getSuggestUrl() {
        return suggestUrl;
    }

    public void setSuggestUrl(String suggestUrl) {
        this.suggestUrl = suggestUrl;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public HashMap<String, String> getSuggestParam() {
        return suggestParam;
    }

    public void setSuggestParam(HashMap<String, String> suggestParam) {
        this.suggestParam = suggestParam;
    }

    public HashMap<String, String> getSearchParam() {
        return searchParam;
    }

    public void setSearchParam(HashMap<String, String> searchParam) {
        this.searchParam = searchParam;
    }

    @Override
    public int compareTo(SearchEngine other) {
        // Engines with the same hidden flag compare as 0, so a stable sort keeps the listed order
        // among the visible engines and among the hidden ones.
        return Boolean.compare(hidden, other.hidden);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SearchEngine)) {
            return false;
        }
        SearchEngine e = (SearchEngine) o;
        // Icons, realIconAddress, suggestUrl and both parameter maps are left out of the test.
        // compareTo is also not consistent with equals: two visible engines with different files
        // compare as 0 yet are unequal.
        return hidden == e.hidden && Objects.equals(file, e.file) && Objects.equals(shortName, e.shortName)
                && Objects.equals(searchUrl, e.searchUrl);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal engines share a hash code, as
        // hash-based collections require.
        return Objects.hash(file, shortName, searchUrl, hidden);
    }
}
