/*
 * Parcelable description of a server-defined extension with localized title and description
 * (StringLoc), an image URL, target and active-domain arrays, and action and success URLs. The
 * copy constructor builds new StringLoc objects and clones both arrays, so replacing array
 * elements on the copy leaves the source untouched. equals and hashCode cover every field except
 * default_status. writeToParcel and the Parcel constructor share one field order, which must stay
 * aligned.
 */
package fenromex.msearch.data.item.rest;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

public class Extension implements Parcelable {

  /**
   * The default of -1 means no id, and withId tests for it.
   */
  public int id = -1;

  public StringLoc title;
  public StringLoc description;

  public String img_url = "";
  public String[] target;
  public String action = "";
  public String action_url = "";
  public String[] active_domains;
  public String success_url = "";

  // статус расширения, заданный сервером для данного пользователя, 1 - всегда активно, 0 - управляемое
  public int default_status = 0;

  public Extension() {
  }

  /**
   * Dereferences ext at once, so ext must not be null. Null title, description or arrays are
   * copied as null.
   */
  public Extension(Extension ext) {
    this.id = ext.id;

    this.title = ext.title != null ? new StringLoc(ext.title) : null;

    this.description = ext.description != null ? new StringLoc(ext.description) : null;

    this.img_url = ext.img_url;
    this.target = ext.target != null ? ext.target.clone() : null;
    this.action = ext.action;
    this.action_url = ext.action_url;

    this.active_domains = ext.active_domains != null ? ext.active_domains.clone() : null;

    this.success_url = ext.success_url;

    this.default_status = ext.default_status;
  }

  /**
   * True only when default_status is 1.
   */
  @SuppressWarnings("unused")
  public boolean isActivate() {
    return default_status == 1;
  }

  @Override
  public boolean equals(Object o) {
    // The getClass comparison means an instance of a subclass never equals an Extension.
    // Arrays.equals compares array contents element by element, and two null arrays count as
    // equal.
    if (o == null || getClass() != o.getClass()) return false;
    Extension extension = (Extension) o;
    return id == extension.id &&
        Objects.equals(title, extension.title) &&
        Objects.equals(description, extension.description) &&
        Objects.equals(img_url, extension.img_url) &&
        Arrays.equals(target, extension.target) &&
        Objects.equals(action, extension.action) &&
        Objects.equals(action_url, extension.action_url) &&
        Arrays.equals(active_domains, extension.active_domains) &&
        Objects.equals(success_url, extension.success_url);
  }

  @Override
  @SuppressWarnings("MagicNumber") /* 31 is classical prime number for hash functions */
  public int hashCode() {
    int result = id;
    result = 31 * result + Objects.hashCode(title);
    result = 31 * result + Objects.hashCode(description);
    result = 31 * result + Objects.hashCode(img_url);
    result = 31 * result + Arrays.hashCode(target);
    result = 31 * result + Objects.hashCode(action);
    result = 31 * result + Objects.hashCode(action_url);
    result = 31 * result + Arrays.hashCode(active_domains);
    result = 31 * result + Objects.hashCode(success_url);
    return result;
  }

  /**
   * True for any id other than -1, including 0 and negative values.
   */
  public boolean withId() {
    return -1 != id;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    // writeParcelable records the object's class name and accepts null, which is why the Parcel
    // constructor passes StringLoc's class loader when reading it back.
    dest.writeParcelable(this.title, flags);
    dest.writeParcelable(this.description, flags);
    dest.writeString(this.img_url);
    // writeStringArray also handles a null array, and createStringArray on the reading side
    // returns null for it.
    dest.writeStringArray(this.target);
    dest.writeString(this.action);
    dest.writeString(this.action_url);
    dest.writeStringArray(this.active_domains);
    dest.writeString(this.success_url);
    dest.writeInt(this.default_status);
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them, ending with default_status.
   */
  public Extension(Parcel in) {
    this.id = in.readInt();
    this.title = in.readParcelable(StringLoc.class.getClassLoader());
    this.description = in.readParcelable(StringLoc.class.getClassLoader());
    this.img_url = in.readString();
    this.target = in.createStringArray();
    this.action = in.readString();
    this.action_url = in.readString();
    this.active_domains = in.createStringArray();
    this.success_url = in.readString();
    this.default_status = in.readInt();
  }

  public static final Creator<Extension> CREATOR = new Creator<Extension>() {
    @Override
    public Extension createFromParcel(Parcel source) {
      return new Extension(source);
    }

    @Override
    public Extension[] newArray(int size) {
      return new Extension[size];
    }
  };

}
