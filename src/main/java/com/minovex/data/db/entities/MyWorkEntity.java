package com.minovex.data.db.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One saved work of the user, stored in the mywork_imgs table (see MyWorkDaoImpl for the column
 * order). It is sent in broadcasts as a Parcelable and kept in the backup file through Gson, so
 * field names are the JSON names.
 * <p>
 * Several callers use other names for the same value; those getters/setters are marked "same
 * as" and read or write the one field.
 */
public class MyWorkEntity implements Parcelable {

    private String id;

    /**
     * Colour type: 1 normal, 2 colored.
     */
    private int type;

    /**
     * 1 in progress, 2 finished.
     */
    private int state;

    /**
     * Path or URL of the saved artwork.
     */
    private String artifact;

    private long lastModified;

    /**
     * 1 normal, 2 wallpaper.
     */
    private int sizeType;

    private int[] lotLv;

    /**
     * Progress in tenths of a percent.
     */
    private int progress;

    private String quotes;

    public MyWorkEntity() {
    }

    protected MyWorkEntity(Parcel in) {
        id = in.readString();
        type = in.readInt();
        state = in.readInt();
        artifact = in.readString();
        lastModified = in.readLong();
        sizeType = in.readInt();
        lotLv = in.createIntArray();
        progress = in.readInt();
        quotes = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeInt(state);
        dest.writeString(artifact);
        dest.writeLong(lastModified);
        dest.writeInt(sizeType);
        dest.writeIntArray(lotLv);
        dest.writeInt(progress);
        dest.writeString(quotes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MyWorkEntity> CREATOR = new Creator<MyWorkEntity>() {
        @Override
        public MyWorkEntity createFromParcel(Parcel in) {
            return new MyWorkEntity(in);
        }

        @Override
        public MyWorkEntity[] newArray(int size) {
            return new MyWorkEntity[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Takes the picture's type text: "colored" gives 2, anything else 1.
     */
    public void setType(String type) {
        this.type = "colored".equals(type) ? 2 : 1;
    }

    /**
     * Same as getType.
     */
    public int getColorType() {
        return type;
    }

    /**
     * Same as setType(int).
     */
    public void setColorType(int colorType) {
        this.type = colorType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Same as getState.
     */
    public int getStatus() {
        return state;
    }

    public String getArtifact() {
        return artifact;
    }

    public void setArtifact(String artifact) {
        this.artifact = artifact;
    }

    /**
     * Same as getArtifact.
     */
    public String getImageUrl() {
        return artifact;
    }

    /**
     * Same as setArtifact.
     */
    public void setPath(String path) {
        this.artifact = path;
    }

    /**
     * Same as setArtifact.
     */
    public void setSource(String source) {
        this.artifact = source;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Same as getLastModified.
     */
    public long getUpdateTime() {
        return lastModified;
    }

    /**
     * Same as setLastModified.
     */
    public void setUpdateTime(long updateTime) {
        this.lastModified = updateTime;
    }

    public int getSizeType() {
        return sizeType;
    }

    public void setSizeType(int sizeType) {
        this.sizeType = sizeType;
    }

    /**
     * Same as setSizeType: the grid type of the colouring page (2 for wallpaper).
     */
    public void setGridType(int gridType) {
        this.sizeType = gridType;
    }

    public int[] getLotLv() {
        return lotLv;
    }

    public void setLotLv(int[] lotLv) {
        this.lotLv = lotLv;
    }

    /**
     * Same as getLotLv.
     */
    public int[] getLottieLevels() {
        return lotLv;
    }

    /**
     * Same as setLotLv: the per-colour region totals the animation levels come from.
     */
    public void setColorTotal(int[] colorTotal) {
        this.lotLv = colorTotal;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Same as getProgress.
     */
    public int getSavedProgress() {
        return progress;
    }

    public String getQuotes() {
        return quotes;
    }

    public void setQuotes(String quotes) {
        this.quotes = quotes;
    }

    /**
     * Same as getQuotes.
     */
    public String getExtraInfo() {
        return quotes;
    }

    /**
     * Same as setQuotes.
     */
    public void setExtra(String extra) {
        this.quotes = extra;
    }
}
