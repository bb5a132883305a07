/*
 * Tells whether an image lists ConfigIds' secondary id among its category ids; a null image, or
 * one with no ids, gives false.
 */
package com.minovex.data.model;

import com.minovex.data.repository.ConfigIds;

public class ImageFilter {

    public static boolean containsDefaultCategory(ImageInfo imageInfo) {
        if (imageInfo == null) return false;
        String[] ids = imageInfo.getCategoryIds();
        if (ids == null || ids.length == 0) return false;
        for (String id : ids) {
            if (ConfigIds.getSecondaryId().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
