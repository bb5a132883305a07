package com.minovex.data.pack;

import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.data.db.entities.MyWorkEntity;

/**
 * One piece of a jigsaw pack: the picture to color (with its unlock record), how many finished
 * pictures unlock it, and the user's work on it (null when not started).
 */
public class PackSource {

    private final ImgEntityAccessProxy img;
    private final int unlockCount;
    private MyWorkEntity work;

    public PackSource(ImgEntityAccessProxy img, int unlockCount, MyWorkEntity work) {
        this.img = img;
        this.unlockCount = unlockCount;
        this.work = work;
    }

    public ImgEntityAccessProxy getImg() {
        return img;
    }

    public int getUnlockCount() {
        return unlockCount;
    }

    public MyWorkEntity getWork() {
        return work;
    }

    public void setWork(MyWorkEntity work) {
        this.work = work;
    }
}
