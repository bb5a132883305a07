/*
 * Decides whether a gallery image passes the filter. An image is rejected when the color work
 * store has an info file for its id and accepted when no work entry exists. Otherwise it is
 * accepted unless that entry's status is 2.
 */
package com.minovex.business.library.gallery;

import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;

import java.util.List;

public class ArtworkFilter implements GalleryLoader.ImgEntityFilter {
    public static final GalleryLoader.ImgEntityFilter INSTANCE = new ArtworkFilter();

    @Override
    public boolean matches(ImgEntity e) {
        if (ColorWorkStore.hasInfoFile(e.getId())) {
            return false;
        }
        // no work entry for this image yet
        List<MyWorkEntity> list = LocalDataModel.INSTANCE.getById(e.getId());
        if (list.isEmpty()) {
            return true;
        }
        // Only the first entry returned by getById is checked.
        MyWorkEntity work = list.get(0);
        return work.getStatus() != 2;
    }

    private ArtworkFilter() {
    }
}
