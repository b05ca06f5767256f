/*
 * Models a speed-dial tile that Gson stores and that Parcel carries between screens, together with
 * its click statistics. The copy and Parcel constructors both go through the six-argument
 * constructor and then fill in the remaining fields. A new field therefore has to be added to both
 * of them and to writeToParcel, in matching order. Colours come either at random or from the URL's
 * host, and clicks accumulate in a ClickInfo that is created on the first click.
 */
package fenromex.msearch.data.item;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Comparator;
import java.util.Objects;
import java.util.Random;

/**
 * A speed-dial bookmark, stored by Gson in bookmark_list.json. Built-in ones come from
 * res/xml/bookmarks.xml; user ones have id -777. Sorting puts visible bookmarks before hidden
 * ones.
 */
public class Bookmark implements Parcelable, Comparable<Bookmark> {
    /** Icon background colours, stored without '#'. */
    public static final String[] COLORS = {"4283f2", "f57c00", "28b43c", "fac832", "545454"};
    public static final Comparator<Bookmark> FavBookmarkComparator = new BookmarkComparator();

    public int id;
    /**
     * Gson builds bookmarks through the no-argument constructor, so a field missing from the JSON
     * keeps this empty default instead of null.
     */
    public String icon = "";
    public String name = "";
    public String url = "";
    public String nativeUrl = "";
    public boolean hidden;
    public String tags = "";
    public String backColor = "";
    public boolean userBackColor;
    /** 0 not chosen, 1 open in the native app, 2 open in the browser. */
    public int openNativeApp;
    /** The built-in tiles (QR, voice, photo search) whose URL is no web address. */
    public boolean adv;
    public ClickInfo clickInfo;

    public Bookmark() {
    }

    public Bookmark(int id, String icon, String name, String url, String nativeUrl, boolean adv) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.url = url;
        this.nativeUrl = nativeUrl;
        this.adv = adv;
    }

    /**
     * clickInfo gets its own ClickInfo so changeClickInfo on the copy leaves the original's counts
     * alone; the other fields are Strings and primitives and are shared as they are.
     */
    public Bookmark(Bookmark other) {
        this(other.id, other.icon, other.name, other.url, other.nativeUrl, other.adv);
        hidden = other.hidden;
        tags = other.tags;
        backColor = other.backColor;
        userBackColor = other.userBackColor;
        openNativeApp = other.openNativeApp;
        clickInfo = other.clickInfo == null ? null : new ClickInfo(other.clickInfo);
    }

    public Bookmark(Parcel in) {
        // Java evaluates arguments left to right, so these reads happen in the order writeToParcel
        // writes id, icon, name, url, nativeUrl and adv; the reads after it must follow that
        // method's order too.
        this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt() == 1);
        hidden = in.readInt() == 1;
        tags = in.readString();
        backColor = in.readString();
        userBackColor = in.readInt() == 1;
        openNativeApp = in.readInt();
        // A null written for a never-clicked bookmark reads back as null, so it keeps no
        // ClickInfo.
        clickInfo = in.readParcelable(ClickInfo.class.getClassLoader());
    }

    public static ClickInfo getClickInfo(Bookmark bookmark) {
        return bookmark.clickInfo;
    }

    public static String getRandomColor() {
        // A new Random on each call; each of the five colours is equally likely.
        return COLORS[new Random().nextInt(COLORS.length)];
    }

    /** The same host always gets the same colour. */
    public static String getDomainColor(String url) {
        // A null url, or one without a host, falls back to the url text itself; String.valueOf
        // turns null into "null" so hashCode still works.
        String host = url == null ? null : Uri.parse(url).getHost();
        String key = host == null ? String.valueOf(url) : host;
        // The remainder can be negative, so abs maps it into 0..4; e.g. a hashCode of -7 gives -7
        // % 5 = -2, then abs 2, colour "28b43c".
        return COLORS[Math.abs(key.hashCode() % COLORS.length)];
    }

    /** Counts a click with the given weight and remembers its time. */
    public void changeClickInfo(double weight) {
        long now = System.currentTimeMillis();
        // The first click creates the record and stamps firstClickTime; later clicks only add
        // their weight and move lastClickTime.
        if (clickInfo == null) {
            clickInfo = new ClickInfo();
            clickInfo.firstClickTime = now;
        }
        clickInfo.clickCount += weight;
        clickInfo.lastClickTime = now;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /** The icon name without its file extension, e.g. "qr_scanner" for "qr_scanner.png". */
    public String getIconFileName() {
        // dot > 0 returns a name whose only dot is its first character, such as ".png", unchanged;
        // a null icon comes back as null.
        int dot = icon == null ? -1 : icon.lastIndexOf('.');
        return dot > 0 ? icon.substring(0, dot) : icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name, or the host of the URL when the bookmark has no name. */
    public String getShortName() {
        // A non-empty name wins, and with an empty URL the name is returned even when it is empty
        // too.
        if (!TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
            return name;
        }
        String host = Uri.parse(url).getHost();
        // Uri.parse finds no host in a URL without a scheme, so the whole URL is shown instead.
        return host == null ? url : host;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNativeUrl() {
        return nativeUrl;
    }

    public void setNativeUrl(String nativeUrl) {
        this.nativeUrl = nativeUrl;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public boolean isUserBackColor() {
        return userBackColor;
    }

    public void setUserColor(boolean userBackColor) {
        this.userBackColor = userBackColor;
    }

    public int getOpenNativeApp() {
        return openNativeApp;
    }

    public void setOpenNativeApp(int openNativeApp) {
        this.openNativeApp = openNativeApp;
    }

    /** The bookmark names an app to open instead of the page. */
    public boolean showOpenNativeApp() {
        return !TextUtils.isEmpty(nativeUrl);
    }

    /** It opens in its app unless the user switched that off (2). */
    public boolean isOpenNativeAppForBookmark() {
        // Both 0 and 1 open the app, and only an explicit 2 sends the bookmark to the browser;
        // without a nativeUrl it never opens an app.
        return showOpenNativeApp() && openNativeApp != 2;
    }

    public boolean isAdvBookmark() {
        return adv;
    }

    /** Added by the user rather than bundled. */
    public boolean isUserBookmark() {
        return id == -777;
    }

    @Override
    public int compareTo(Bookmark other) {
        // false sorts before true, so visible bookmarks come first; two bookmarks with the same
        // flag compare as 0, and a stable sort keeps their existing order.
        return Boolean.compare(hidden, other.hidden);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Bookmark)) {
            return false;
        }
        Bookmark b = (Bookmark) o;
        // clickInfo is left out, so counting a click does not change whether a bookmark equals a
        // copy of itself.
        return id == b.id && hidden == b.hidden && userBackColor == b.userBackColor && openNativeApp == b.openNativeApp
                && adv == b.adv && Objects.equals(icon, b.icon) && Objects.equals(name, b.name) && Objects.equals(url, b.url)
                && Objects.equals(nativeUrl, b.nativeUrl) && Objects.equals(tags, b.tags) && Objects.equals(backColor, b.backColor);
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal bookmarks always get equal hashes.
        return Objects.hash(id, name, url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(icon);
        out.writeString(name);
        out.writeString(url);
        out.writeString(nativeUrl);
        out.writeInt(adv ? 1 : 0);
        out.writeInt(hidden ? 1 : 0);
        out.writeString(tags);
        out.writeString(backColor);
        out.writeInt(userBackColor ? 1 : 0);
        out.writeInt(openNativeApp);
        // writeParcelable records the class before the fields, which is why the Parcel constructor
        // passes ClickInfo's class loader to resolve it.
        out.writeParcelable(clickInfo, flags);
    }

    public static final Parcelable.Creator<Bookmark> CREATOR = new Parcelable.Creator<Bookmark>() {
        @Override
        public Bookmark createFromParcel(Parcel in) {
            return new Bookmark(in);
        }

        @Override
        public Bookmark[] newArray(int size) {
            return new Bookmark[size];
        }
    };

    /** How often and when a bookmark was opened; FavBookmarkComparator ranks by it. */
    public static class ClickInfo implements Parcelable {
        public static final Parcelable.Creator<ClickInfo> CREATOR = new ClickInfoCreator();

        /**
         * A double, so the weights given to changeClickInfo can be fractional.
         */
        public double clickCount;
        public long firstClickTime;
        public long lastClickTime;

        public ClickInfo() {
        }

        public ClickInfo(ClickInfo other) {
            clickCount = other.clickCount;
            firstClickTime = other.firstClickTime;
            lastClickTime = other.lastClickTime;
        }

        public ClickInfo(Parcel in) {
            clickCount = in.readDouble();
            firstClickTime = in.readLong();
            lastClickTime = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The Parcel constructor reads these back in this same order.
            out.writeDouble(clickCount);
            out.writeLong(firstClickTime);
            out.writeLong(lastClickTime);
        }
    }
}
