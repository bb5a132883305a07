package com.minovex.data.userachieve.bean;

import java.util.List;

/**
 * What the drawing page reports when a picture is finished. AchieveManager.sendEvent turns it into
 * a CategoryEvent.
 */
public class AchieveEventBean {
    public String picId;
    // "news", "bonus" or "" for a library picture
    public String source;
    // null when the picture has no categories
    public List<String> categoryIds;
}
