/*
 * Holds a tag parsed from JSON together with its items, and can be passed through a Parcel. The
 * JSON constructor fills title and id from the same name key, defaults sourceView to SS_Basic and
 * leaves typeParamValue null when it is absent. A null object leaves all strings null. Parceling
 * writes title, id, typeParamValue, the selection flag and items, but not sourceView, so a
 * restored tag has a null sourceView.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TagItem implements Parcelable {
    public String title;
    public String id;
    public String sourceView;
    public String typeParamValue;
    public boolean isSelected = false;

    public List<MediaEntity> items = new ArrayList();

    /**
     * Reads in the exact order that writeToParcel writes; changing one side without the other
     * shifts every later field.
     */
    public TagItem(Parcel in) {
        this.title = in.readString();
        this.id = in.readString();
        this.typeParamValue = in.readString();
        this.isSelected = in.readByte() != 0;

        this.items = new ArrayList<>();
        // readList fills the fresh list in place, using MediaEntity's class loader to rebuild the
        // entries.
        in.readList(this.items, MediaEntity.class.getClassLoader());
    }

    public static final Creator<TagItem> CREATOR = new Creator<TagItem>() {
        @Override
        public TagItem createFromParcel(Parcel in) {
            return new TagItem(in);
        }

        @Override
        public TagItem[] newArray(int size) {
            return new TagItem[size];
        }
    };

    /**
     * title and id both come from the name key, so a tag's id equals its displayed title.
     */
    public TagItem(JSONObject json) {
        if (json != null) {
            this.title = json.optString("name", "");
            this.id = json.optString("name", "");
            this.sourceView = json.optString("source_view", "SS_Basic");
            this.typeParamValue =  json.optString("type_param_value", null);
        }
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Tag{" +
                "title='" + title + '\'' +
                ", id='" + id + '\'' +
                ", typeParamValue='" + typeParamValue + '\'' +
                ", sourceView='" + sourceView + '\'' +
                ", isSelected=" + isSelected +
                ", data=" + items +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(id);
        dest.writeString(typeParamValue);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeList(items);
    }
}
