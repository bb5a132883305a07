package com.minovex.data.pack;

import com.minovex.data.db.entities.ImgEntity;

/**
 * A pack picture that was unlocked and not opened yet (shown in the library's unlock popup).
 * imgEntity is a copy whose URLs are still unencoded.
 */
public class PictureHolder {

    public final String packId;
    public final ImgEntity imgEntity;

    public PictureHolder(String packId, ImgEntity imgEntity) {
        this.packId = packId;
        this.imgEntity = imgEntity;
    }
}
