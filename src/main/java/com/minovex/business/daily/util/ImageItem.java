/*
 * Daily-list entry pairing an ImgEntity with its progress, timestamp and selection flag.
 */
package com.minovex.business.daily.util;

import com.minovex.data.db.entities.ImgEntity;

public class ImageItem implements DailyListItem {

    public int progress;

    public long timestamp;

    public boolean selected;

    public ImgEntity entity;
}
