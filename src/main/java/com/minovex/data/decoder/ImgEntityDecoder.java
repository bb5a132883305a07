/*
 * Builds an ImageInfo from a database ImgEntity. It copies the plain fields, maps the color and
 * size type strings to integer codes, parses the first plan and the center, takes the first
 * colored entry and the category ids, and adds saved progress read synchronously from the
 * image-progress table through ColorImageRepo. isValid reports whether a ColorPlan has both a
 * non-empty center and a non-empty plan.
 */
package com.minovex.data.decoder;

import com.debug.log.Logger;
import com.minovex.data.model.ColorPlan;
import com.minovex.data.model.ImageInfo;
import com.minovex.data.parser.CenterParser;
import com.minovex.data.parser.ImgUrlCoder;
import com.minovex.data.parser.PlanParser;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.ImgProgressEntity;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.library.base.GsonUtil;

import java.util.List;

public class ImgEntityDecoder {

    public static ImageInfo decodeEntity(ImgEntity entity) {
        ImageInfo info = new ImageInfo();
        info.setPdf(entity.getPdf());
        info.setId(entity.getId());
        info.setRegion(entity.getRegion());
        info.setOrigin(entity.getOrigin());
        info.setQuotes(entity.getQuotes());
        // Null or "normal" gives 1 and "colored" gives 2; any other value gives -1 and is logged.
        // Matching is case-sensitive, so "Colored" gives -1.
        if (entity.getColorType() == null || entity.getColorType().equals("normal")) {
            info.setColorType(1);
        } else if (entity.getColorType().equals("colored")) {
            info.setColorType(2);
        } else {
            Logger.error("ImgEntityDecoder", "UNKNOWN color type " + entity.getColorType());
            info.setColorType(-1);
        }

        // size type, like wallpaper
        if (entity.getSizeType() == null) {
            // A missing size type defaults to 1, the same as "normal"; "wallpaper" gives 2.
            info.setSizeType(1);
        } else if (entity.getSizeType().equals("normal")) {
            info.setSizeType(1);
        } else if (entity.getSizeType().equals("wallpaper")) {
            info.setSizeType(2);
        } else {
            info.setSizeType(-1);
            Logger.error("ImgEntityDecoder", "UNKNOWN size type " + entity.getSizeType());
        }

        // A null plans array returns at once, so colored, the category ids, the URL step and
        // progress are all skipped. Any exception here, such as an empty plans array or a center
        // that fails to parse, is swallowed and decoding continues; a plan already set stays set.
        // Only the first plan is used.
        try {
            String[] plans = entity.getPlans();
            if (plans == null) {
                return info;
            }
            String plan0 = plans[0];
            info.setPlan(PlanParser.parsePlans(plan0));
            info.setCenter(CenterParser.parse(entity.getCenter()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] colored = entity.getColored();
        // Only the first colored entry is kept; a null or empty array leaves it unset.
        if (colored != null && colored.length > 0) {
            info.setColored(colored[0]);
        }

        ImgUrlCoder.encodeImages(entity);

        ImgEntity.BelongingCategory[] belongingCategories = entity.getCategories();
        if (belongingCategories == null) {
            info.setCategoryIds((String[]) null);
        } else {
            int count = belongingCategories.length;
            String[] belongings = new String[count];
            // Category ids keep the same order as the entity's categories.
            for (int i = 0; i < belongings.length; i++) {
                belongings[i] = belongingCategories[i].getId();
            }
            info.setCategoryIds(belongings);
        }

        List<ImgProgressEntity> list = ColorImageRepo.getInstance().getDatabase().imgProgressDao()
                .getByImgId(entity.getId());
        // Only the first progress row is used; if its JSON fails to parse, progress stays unset
        // and the info is still returned.
        if (list != null && list.size() > 0) {
            String json = list.get(0).getProgressJson();
            int[] progressData = null;
            try {
                progressData = GsonUtil.fromJson(json, int[].class);
                info.setProgress(progressData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * True only when the center is non-null and non-empty and the plan array is non-null and
     * non-empty.
     */
    public static boolean isValid(ColorPlan plan) {
        return plan.getCenter() != null && plan.getCenter()
                .size() > 0 && plan.getPlan() != null && plan.getPlan().length > 0;
    }
}
