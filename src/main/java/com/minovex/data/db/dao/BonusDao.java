/*
 * Contract for the bonus image tables: bulk inserts of image ids with a sort key and of link ids,
 * plus reads ordered by that sort key.
 */
package com.minovex.data.db.dao;

import com.minovex.data.db.entities.BonusImageEntity;
import com.minovex.data.db.entities.BonusLinkEntity;
import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

/**
 * 福利图片
 */
public interface BonusDao {

    void insertBonusImgs(List<BonusImageEntity> ids);

    List<BonusImageEntity> getAllBonusImgs();

    void insertLinkIds(List<BonusLinkEntity> ids);

    /**
     * start is a row offset, not a page number.
     */
    List<ImgEntity> getBonusImgsPage(int start, int pageSize);

    List<String> getLinkIds();

    List<BonusImageEntity> getTopBonusImg();

}
