package com.minovex.data.db.dao;

import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.ImgRecord;

import java.util.List;

/**
 * Cached picture lists (table img_record joined with color_imgs). A list is named by its key
 * (the request's query); its pictures come back in the order they were recorded.
 */
public interface FinishedDao {

    /**
     * One page of the list named key: at most limit pictures, skipping offset.
     */
    List<ImgEntity> query(String key, int limit, int offset);

    /**
     * Removes the records keys[i]/ids[i] (index-aligned), so inserting them again puts them at
     * the end of their list.
     */
    void replaceKeys(String[] keys, String[] ids);

    void insertAll(List<ImgRecord> records);
}
