/*
 * Wraps an image entity as a list row with a view type: 1 for an image row and 0 for a placeholder
 * row with no entity, which are the two cases BonusAdapter builds holders for.
 */
package com.minovex.business.library.bonus;

import com.minovex.data.db.entities.ImgEntity;

import java.util.ArrayList;
import java.util.List;

public class BonusItem {
    public final ImgEntity imgEntity;
    private final int viewType;

    public BonusItem(ImgEntity imgEntity) {
        this.imgEntity = imgEntity;
        viewType = 1;
    }

    /**
     * Placeholder row; imgEntity is null, so callers should check the type before using it.
     */
    public BonusItem() {
        viewType = 0;
        imgEntity = null;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Null input gives an empty mutable list; each entity, including a null one, becomes a type 1
     * item in the same order.
     */
    public static List<BonusItem> wrapList(List<ImgEntity> dataList) {
        List<BonusItem> list = new ArrayList<>();
        if (dataList == null) {
            return list;
        }

        for (ImgEntity data : dataList) {
            list.add(new BonusItem(data));
        }

        return list;
    }
}
