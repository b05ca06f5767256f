package fenromex.msearch.data.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the suggestion list. type: 0 engine suggestion, 1 and 2 history, 3 favourite bookmark,
 * 4 ad, 5 bookmark. A history row keeps its search terms in query; a favourite may carry the
 * bookmark's deep link (its native URL).
 */
public class SuggestItem implements Parcelable {
    public int type;
    public String title;
    public String url;
    public String icon;
    public String query;
    public long time;
    public String deepLink;
    public boolean userBookmark;

    public SuggestItem(int type, String title, String url, String icon, String query, long time) {
        this.type = type;
        this.title = title;
        this.url = url;
        this.icon = icon;
        this.query = query;
        this.time = time;
    }

    public SuggestItem(Parcel in) {
        this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readLong());
        deepLink = in.readString();
        userBookmark = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeString(title);
        out.writeString(url);
        out.writeString(icon);
        out.writeString(query);
        out.writeLong(time);
        out.writeString(deepLink);
        out.writeInt(userBookmark ? 1 : 0);
    }

    public static final Parcelable.Creator<SuggestItem> CREATOR = new Parcelable.Creator<SuggestItem>() {
        @Override
        public SuggestItem createFromParcel(Parcel in) {
            return new SuggestItem(in);
        }

        @Override
        public SuggestItem[] newArray(int size) {
            return new SuggestItem[size];
        }
    };
}
