package com.minovex.business.library.gallery;

/**
 * One cell of a category gallery: the picture with its unlock record, whether it is today's
 * picture (shown with the "new" flag) and whether its files are already on the device (loaded
 * with a higher priority).
 */
public class GalleryItem {

    public final ImgEntityAccessProxy img;
    public final boolean isNew;
    public final boolean isLocal;

    public GalleryItem(ImgEntityAccessProxy img, boolean isNew, boolean isLocal) {
        this.img = img;
        this.isNew = isNew;
        this.isLocal = isLocal;
    }
}
