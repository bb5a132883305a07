package com.minovex.business.library.gallery;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.debug.log.Logger;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Puts one test picture from one list into another, at most once per call.
 */
public class TestPaintsPicker {

    private static String lastPickedId;

    /**
     * Returns the inserted id, or null when either list is missing, original is empty, or nothing
     * can be picked. Existing entries with the same id are removed first, so it appears once.
     */
    @Nullable
    public static String appendTestPaint(@Nullable List<ImgEntity> original, @Nullable List<ImgEntity> toAppend) {
        if (toAppend == null) {
            return null;
        }
        if (original == null || original.size() == 0) {
            return null;
        }
        ImgEntity pick = pickTestPaint(original);
        if (pick == null) {
            return null;
        }
        String id = pick.getId();
        Logger.log("TestPaintsLogic", "try append test paint id=" + id);
        Iterator<ImgEntity> iterator = toAppend.iterator();
        while (iterator.hasNext()) {
            ImgEntity entity = iterator.next();
            if (entity.getId().equals(id)) {
                iterator.remove();
            }
        }
        // The pick goes in at index 5 when there are more than five items (8 items make it the
        // sixth), else at the end.
        if (toAppend.size() <= 5) {
            toAppend.add(pick);
            Logger.log("TestPaintsLogic", "test paint append id=" + pick.getId());
        } else {
            toAppend.add(5, pick);
            Logger.log("TestPaintsLogic", "test paint append id=" + pick.getId());
        }
        return id;
    }

    @Nullable
    private static ImgEntity pickTestPaint(List<ImgEntity> original) {
        // Once a pick is made, the same id is reused for the life of the process. If that id is
        // absent from original, nothing is appended and no new pick is made.
        String lastPickId = TestPaintsPicker.lastPickedId;
        if (!TextUtils.isEmpty(lastPickId)) {
            for (ImgEntity e : original) {
                if (e.getId().equals(lastPickId)) {
                    return e;
                }
            }
            return null;
        }
        List<ImgEntity> filtered = new LinkedList<>();
        ArrayMap<String, MyWorkEntity> map = buildMyWorkMap(original);
        // Pictures that already have a MyWork record are excluded.
        for (ImgEntity e : original) {
            MyWorkEntity mw = map.get(e.getId());
            if (mw == null) {
                filtered.add(e);
            } else {
                Logger.log("TestPaintsLogic", "test paints filtered by mywork");
            }
        }
        int size = filtered.size();
        if (size == 0) {
            return null;
        }
        Random r = new Random();
        int index = r.nextInt(size);
        ImgEntity picked = filtered.get(index);
        lastPickedId = picked.getId();
        // testFlag 1 makes the gallery report its show as a test picture.
        picked.setTestFlag(1);
        return picked;
    }

    @NonNull
    private static ArrayMap<String, MyWorkEntity> buildMyWorkMap(List<ImgEntity> original) {
        int len = original.size();
        String[] pictureIds = new String[len];
        for (int i = 0; i < original.size(); i++) {
            ImgEntity e = original.get(i);
            // Null entries leave a null id in their slot.
            if (e != null) {
                pictureIds[i] = e.getId();
            }
        }
        List<MyWorkEntity> mws = LocalDataModel.INSTANCE.getMyByIds(pictureIds);
        //以pictureId为key
        ArrayMap<String, MyWorkEntity> map = new ArrayMap<>();
        for (MyWorkEntity mw : mws) {
            if (mw == null) {
                continue;
            }
            map.put(mw.getId(), mw);
        }
        return map;
    }

}
