package fenromex.msearch.data.history;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A page saved for offline reading: a row of the SaveBookmark table (primary key url + title).
 * webArchiveUrl is the path of the saved .mht file, time when it was saved, size its length.
 */
public class SaveBookmark implements Parcelable {
    public String title;
    public String url;
    public String pictureURl;
    public String webArchiveUrl;
    public long time;
    public long size;

    public SaveBookmark(String title, String url, String pictureURl, String webArchiveUrl, long time, long size) {
        this.title = title;
        this.url = url;
        this.pictureURl = pictureURl;
        this.webArchiveUrl = webArchiveUrl;
        this.time = time;
        this.size = size;
    }

    public SaveBookmark(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readLong(), in.readLong());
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
        out.writeString(webArchiveUrl);
        out.writeLong(time);
        out.writeLong(size);
    }

    public static final Parcelable.Creator<SaveBookmark> CREATOR = new Parcelable.Creator<SaveBookmark>() {
        @Override
        public SaveBookmark createFromParcel(Parcel in) {
            return new SaveBookmark(in);
        }

        @Override
        public SaveBookmark[] newArray(int size) {
            return new SaveBookmark[size];
        }
    };
}
