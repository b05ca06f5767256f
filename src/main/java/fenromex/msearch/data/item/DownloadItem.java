package fenromex.msearch.data.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A download: started at startTime, fileSize bytes, with its name and MIME type. url is the source
 * address while the download is pending and the saved file's URI once it has finished.
 */
public class DownloadItem implements Parcelable {
    public long startTime;
    public long fileSize;
    public String fileName;
    public String mimeType;
    public String url;

    public DownloadItem(long startTime, long fileSize, String fileName, String mimeType, String url) {
        this.startTime = startTime;
        this.fileSize = fileSize;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.url = url;
    }

    public DownloadItem(Parcel in) {
        this(in.readLong(), in.readLong(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(startTime);
        out.writeLong(fileSize);
        out.writeString(fileName);
        out.writeString(mimeType);
        out.writeString(url);
    }

    public static final Parcelable.Creator<DownloadItem> CREATOR = new Parcelable.Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };
}
