package com.minovex.data.deeplink;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One parsed deep link (cdlxpbn://paint.bynumber?linktype=...): the link type ("bonus",
 * "coloring" or "hints") and its id (linkid for bonus and hints, id for coloring). Parcelable, so
 * it travels as the "deeplinkData" extra from the splash to the main screen.
 */
public class DeeplinkData implements Parcelable {

    public static final String TYPE_BONUS = "bonus";
    public static final String TYPE_COLORING = "coloring";
    public static final String TYPE_HINTS = "hints";

    public final String id;
    public final String type;

    public DeeplinkData(String id, String type) {
        this.id = id;
        this.type = type;
    }

    protected DeeplinkData(Parcel in) {
        id = in.readString();
        type = in.readString();
    }

    public String getId() {
        return id;
    }

    /**
     * The id only when the link is of the given type, else null.
     */
    private String idFor(String linkType) {
        return linkType.equals(type) ? id : null;
    }

    /** Picture id of a "coloring" link. */
    public String getImageId() {
        return idFor(TYPE_COLORING);
    }

    public String getColoringParam() {
        return idFor(TYPE_COLORING);
    }

    /** Link id of a "bonus" link. */
    public String getBonusId() {
        return idFor(TYPE_BONUS);
    }

    public String getBonusParam() {
        return idFor(TYPE_BONUS);
    }

    /** Link id of a "hints" link. */
    public String getHintsId() {
        return idFor(TYPE_HINTS);
    }

    public String getHintsParam() {
        return idFor(TYPE_HINTS);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeeplinkData> CREATOR = new Creator<DeeplinkData>() {
        @Override
        public DeeplinkData createFromParcel(Parcel in) {
            return new DeeplinkData(in);
        }

        @Override
        public DeeplinkData[] newArray(int size) {
            return new DeeplinkData[size];
        }
    };

    @Override
    public String toString() {
        return "DeeplinkData{type=" + type + ", id=" + id + "}";
    }
}
