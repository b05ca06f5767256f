/*
 * Holds one text in English and Russian, can copy it and send it through a Parcel in en-then-ru
 * order, and picks one of the two by the language of the current resources configuration. equals
 * and hashCode use both strings.
 */
package fenromex.msearch.data.item.rest;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

/**
 * A text the server sends in several languages, e.g. an extension's {"en": "...", "ru": "..."}.
 */
public class StringLoc implements Parcelable {
    public String en;
    public String ru;

    public StringLoc() {
    }

    /**
     * Copies both strings from other, which must not be null.
     */
    public StringLoc(StringLoc other) {
        en = other.en;
        ru = other.ru;
    }

    public StringLoc(Parcel in) {
        en = in.readString();
        ru = in.readString();
    }

    /** The text in the app's language: Russian where there is one, English otherwise. */
    public String getDesc(Context context) {
        // For example, with a Russian locale and ru set to "", the empty check fails and en is
        // returned, which may itself be null.
        String language = context.getResources().getConfiguration().locale.getLanguage();
        if ("ru".equals(language) && !TextUtils.isEmpty(ru)) {
            return ru;
        }
        return en;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof StringLoc)) {
            return false;
        }
        StringLoc other = (StringLoc) o;
        return Objects.equals(en, other.en) && Objects.equals(ru, other.ru);
    }

    @Override
    public int hashCode() {
        return Objects.hash(en, ru);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(en);
        out.writeString(ru);
    }

    public static final Parcelable.Creator<StringLoc> CREATOR = new Parcelable.Creator<StringLoc>() {
        @Override
        public StringLoc createFromParcel(Parcel in) {
            return new StringLoc(in);
        }

        @Override
        public StringLoc[] newArray(int size) {
            return new StringLoc[size];
        }
    };
}
