package com.minovex.data.userachieve.event;

import java.util.List;

/**
 * One finished picture: its id, the ids of the categories it belongs to and where it came from
 * (classify, e.g. "news" or "bonus", "" for the library). It counts as one for counting tasks.
 */
public class CategoryEvent extends CountEvent {
    public final String picId;
    public final List<String> categoryId;
    public final String classify;

    public CategoryEvent(String picId, List<String> categoryId, String classify) {
        super(1);
        this.picId = picId;
        this.categoryId = categoryId;
        this.classify = classify == null ? "" : classify;
    }
}
