/*
 * Declares a lookup returning ImgBrief records for a given array of ids.
 */
package com.minovex.data.db.dao;

import com.minovex.data.db.entities.ImgBrief;

import java.util.List;

public interface ImgBriefDao {
    List<ImgBrief> getBriefsByIds(String[] ids);
}
