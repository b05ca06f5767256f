/*
 * Holds one reading-list page that moves between screens as a Parcel and is kept through Gson. The
 * getters and setters are plain field access. equals and hashCode both rest on the URL alone, so
 * title and picture never affect set or map lookups.
 */
package fenromex.msearch.data.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A reading-list entry, stored in the reading_info prefs as {title, url, picture_url}.
 */
public class ReadingItem implements Parcelable {
    public String title;
    public String url;
    /**
     * Gson reads and writes this field under the key picture_url, so renaming the Java field keeps
     * stored lists readable.
     */
    @SerializedName("picture_url")
    public String pictureURl;

    public ReadingItem(String title, String url, String pictureURl) {
        this.title = title;
        this.url = url;
        this.pictureURl = pictureURl;
    }

    public ReadingItem(Parcel in) {
        // The reads must follow writeToParcel's order: title, then url, then picture.
        this(in.readString(), in.readString(), in.readString());
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPictureURl() {
        return pictureURl;
    }

    public void setPictureURl(String pictureURl) {
        this.pictureURl = pictureURl;
    }

    /** Has both a title and a URL. */
    public boolean isValid() {
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(url);
    }

    /** Two entries are the same page when their URLs are equal (reading-list de-duplication). */
    @Override
    public boolean equals(Object o) {
        return o instanceof ReadingItem && TextUtils.equals(url, ((ReadingItem) o).url);
    }

    @Override
    public int hashCode() {
        // Matches equals: TextUtils.equals treats two null URLs as equal, and both hash to 0.
        return url == null ? 0 : url.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(url);
        out.writeString(pictureURl);
    }

    public static final Parcelable.Creator<ReadingItem> CREATOR = new Parcelable.Creator<ReadingItem>() {
        @Override
        public ReadingItem createFromParcel(Parcel in) {
            return new ReadingItem(in);
        }

        @Override
        public ReadingItem[] newArray(int size) {
            return new ReadingItem[size];
        }
    };
}
