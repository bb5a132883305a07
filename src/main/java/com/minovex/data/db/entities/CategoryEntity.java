/*
 * Carries one category's id, names, tab title and hidden flag, and lets it travel in a Bundle or
 * Intent through Android's Parcelable protocol. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, and CREATOR uses that constructor to rebuild instances.
 */
package com.minovex.data.db.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A library category (table category), as sent by the server. statName is the name used in
 * analytics; tag the tab title; hidden categories are not shown as tabs. Passed
 * between fragments as a Parcelable.
 */
public class CategoryEntity implements Parcelable {

    private String id;

    private String name;

    private String statName;

    private String tag;

    private boolean hidden;

    public CategoryEntity() {
    }

    /**
     * Reads id, name, statName, tag and then hidden in the order writeToParcel wrote them; a new
     * field must be added at the same place in both.
     */
    protected CategoryEntity(Parcel in) {
        id = in.readString();
        name = in.readString();
        statName = in.readString();
        tag = in.readString();
        // hidden travels as one byte, written as 1 for true and 0 for false; reading treats any
        // nonzero byte as true.
        hidden = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(statName);
        dest.writeString(tag);
        dest.writeByte((byte) (hidden ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special content such as file descriptors.
        return 0;
    }

    public static final Creator<CategoryEntity> CREATOR = new Creator<CategoryEntity>() {
        @Override
        public CategoryEntity createFromParcel(Parcel in) {
            return new CategoryEntity(in);
        }

        @Override
        public CategoryEntity[] newArray(int size) {
            return new CategoryEntity[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatName() {
        return statName;
    }

    public void setStatName(String statName) {
        this.statName = statName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
