/*
 * A pack level is an ImgEntity decoded with one extra field, unlockCount, which reads as 0 when
 * the key is absent.
 */
package com.minovex.restful.bean.pack;

import com.google.gson.annotations.SerializedName;
import com.minovex.data.db.entities.ImgEntity;

public class PackLevel extends ImgEntity
{
    @SerializedName("unlockCount")
    private int unlockCount;

    public int getUnlockCount() {
        return unlockCount;
    }
}
