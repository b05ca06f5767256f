package fenromex.msearch.data.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A card of the tabs screen and the visual history, stored in visual_history.json as
 * {id, name, url, imageUrl, engine, result, color}. A search-result card (isSearch) holds the query
 * in url and the engine's short name in engine. state: 2 an open tab that is also in the history,
 * 0 history only, 1 tab only, -1 neither.
 */
public class VisualHistoryItem implements Parcelable {
    /** Creation time in ms, also the card's id. */
    public long id;
    public String title;
    public String url;
    /** Path of the page thumbnail. */
    public String imageUrl;
    public String engine;
    public boolean isSearch;
    public int color;
    public int state;

    public VisualHistoryItem() {
    }

    public VisualHistoryItem(long id, String title, String url, String imageUrl, String engine, boolean isSearch, int color) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.imageUrl = imageUrl;
        this.engine = engine;
        this.isSearch = isSearch;
        this.color = color;
    }

    public VisualHistoryItem(Parcel in) {
        this(in.readLong(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt() == 1, in.readInt());
        state = in.readInt();
    }

    /** The same page, or for search cards the same query with the same title. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VisualHistoryItem)) {
            return false;
        }
        VisualHistoryItem other = (VisualHistoryItem) o;
        return isSearch == other.isSearch && Objects.equals(url, other.url)
                && (!isSearch || Objects.equals(title, other.title));
    }

    @Override
    public int hashCode() {
        return Objects.hash(isSearch, url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(title);
        out.writeString(url);
        out.writeString(imageUrl);
        out.writeString(engine);
        out.writeInt(isSearch ? 1 : 0);
        out.writeInt(color);
        out.writeInt(state);
    }

    public static final Parcelable.Creator<VisualHistoryItem> CREATOR = new Parcelable.Creator<VisualHistoryItem>() {
        @Override
        public VisualHistoryItem createFromParcel(Parcel in) {
            return new VisualHistoryItem(in);
        }

        @Override
        public VisualHistoryItem[] newArray(int size) {
            return new VisualHistoryItem[size];
        }
    };
}
