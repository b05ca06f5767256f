package fenromex.msearch.data.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The address of a browser tab and whether it shows the desktop (PC) version, kept across a
 * restart of the browser screen.
 */
public class BrowserUrl implements Parcelable {
    public String url;
    public boolean pcModeEnabled;

    public BrowserUrl(String url, boolean pcModeEnabled) {
        this.url = url;
        this.pcModeEnabled = pcModeEnabled;
    }

    public BrowserUrl(Parcel in) {
        this(in.readString(), in.readInt() == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeInt(pcModeEnabled ? 1 : 0);
    }

    public static final Parcelable.Creator<BrowserUrl> CREATOR = new Parcelable.Creator<BrowserUrl>() {
        @Override
        public BrowserUrl createFromParcel(Parcel in) {
            return new BrowserUrl(in);
        }

        @Override
        public BrowserUrl[] newArray(int size) {
            return new BrowserUrl[size];
        }
    };
}
