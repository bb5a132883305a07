/*
 * Wraps an image entity together with an optional coloring record, to decide whether the image may
 * be opened.
 */
package com.minovex.business.library.gallery;

import com.minovex.data.db.entities.ColoringRecord;
import com.minovex.data.db.entities.ImgEntity;

public class ImgEntityAccessProxy extends ImgEntity {
    public ImgEntityAccessProxy(ImgEntity e, ColoringRecord access) {
        super(e);
        this.access = access;
    }

    private ColoringRecord access;

    public void setAccess(ColoringRecord access) {
        this.access = access;
    }

    /**
     * With this constructor access stays null, so only an access type of 0 makes the entity
     * accessible.
     */
    public ImgEntityAccessProxy() {
    }

    /**
     * Example: an access type of 1 with no record gives false, and the same type with a record
     * gives true.
     */
    public boolean isAccessible(){
        return getAccessType() == 0 || access != null;
    }
}
