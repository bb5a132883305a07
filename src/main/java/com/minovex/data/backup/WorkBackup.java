/*
 * Keeps a file backup of work entities as one JSON map keyed by work id, and copies each work's
 * thumbnail and executed files to an external location. The map is loaded lazily from the "total"
 * file into a softly referenced cache, so it can be dropped under memory pressure and read again
 * later. Every put or remove rewrites the whole file. LocalDataModel reads this backup when the
 * database comes back empty, and insertToDb writes it back.
 */
package com.minovex.data.backup;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.common.util.CloseUtils;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.FileCopyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一些用户作品的备份
 */
public class WorkBackup {


    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile WorkBackup sInstance;

    public static WorkBackup getInstance() {
        if (sInstance == null) {
            synchronized (WorkBackup.class) {
                if (sInstance == null) {
                    sInstance = new WorkBackup();
                }
            }
        }
        return sInstance;
    }

    /**
     * The garbage collector may clear this reference, and getCache then rebuilds the map from the
     * file.
     */
    private SoftReference<LinkedHashMap<String, MyWorkEntity>> cache;

    public LinkedHashMap<String, MyWorkEntity> getCache() {
        LinkedHashMap<String, MyWorkEntity> result = cache == null ? null : cache.get();
        if (result == null) {
            // The second check inside the lock keeps two threads from loading the file twice.
            synchronized (sInstance) {
                result = cache == null ? null : cache.get();
                if (result == null) {
                    LinkedHashMap<String, MyWorkEntity> map = null;
                    File file =ColorCachePaths.totalFile("total");
                    if(file.exists()){
                        String readString = CloseUtils.readFile(file);
                        if(!TextUtils.isEmpty(readString)){
                            // A parse failure falls through to an empty map, so a corrupt file
                            // reads as an empty backup until the next write replaces it.
                            try {
                                Type type = new TypeToken< LinkedHashMap<String, MyWorkEntity>>(){}.getType();
                                map = GsonUtil.fromJson(readString, type);
                                cache = new SoftReference<>(map);
                            }catch (Exception e){

                            }
                        }
                    }
                    // Also reached when the file is missing or empty.
                    if(map == null){
                        map = new LinkedHashMap<>();
                        cache = new SoftReference<LinkedHashMap<String, MyWorkEntity>>(map);
                    }
                    result = map;
                }
            }

        }
        return result;
    }

    public boolean hasSourceFiles(String id) {
        if(LocalDataModel.INSTANCE.abTestSwitch()){
            // Copies the executed file to its external location and returns
            // FileCopyUtils.copyFile's result; with the switch off, it copies nothing.
            return FileCopyUtils.copyFile(ColorCachePaths.executedFile(id), ColorCachePaths.externalExecutedFile(id));
        }
        return false;
    }

    public boolean hasPreviewFiles(String id) {
        if(LocalDataModel.INSTANCE.abTestSwitch()){
            return FileCopyUtils.copyFile(ColorCachePaths.thumbFile(id), ColorCachePaths.externalThumbFile(id));
        }
       return false;
    }

    public boolean saveEntity(final MyWorkEntity entity) {
        if(putEntity(entity)){
            return true;
        }
        return false;
    }

    private boolean putEntity(MyWorkEntity entity){
        // The map entry stays in memory even if writing the file fails.
        getCache().put(entity.getId(), entity);
        if(persistToFile()){
            return true;
        }
        return false;
    }
    /**
     * Serializes the whole cache; only a FileNotFoundException when opening the file produces
     * false.
     */
    private boolean persistToFile(){
        String s = GsonUtil.toJson(getCache());
        File file = ColorCachePaths.totalFile("total");
        try {
            CloseUtils.writeString(s, new FileOutputStream(file));
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * For an empty list, the cache is cleared but the file is not rewritten, and false is
     * returned.
     */
    public boolean replaceAll(List<MyWorkEntity> list){
        getCache().clear();
        for(MyWorkEntity entity: list){
            getCache().put(entity.getId(),entity);
        }
       if(list != null && !list.isEmpty()){
           return persistToFile();
       }
        return false;
    }

    public List<MyWorkEntity> getAllWorks(int type) {
        List<MyWorkEntity> returnList = new ArrayList<>();
        for (Map.Entry<String, MyWorkEntity> entry: getCache().entrySet()){
            // Only non-null values are copied, in the map's iteration order.
            if(entry == null || entry.getValue() == null) continue;
            returnList.add(entry.getValue());
        }
        return returnList;
    }

    public MyWorkEntity getEntity(String id) {
        return getCache().get(id);
    }

    public File getPreviewFile(String id){
        return ColorCachePaths.externalThumbFile(id);
    }
    public File getExecutedFile(String id){
        return ColorCachePaths.externalExecutedFile(id);
    }

    /**
     * Any exception from insertAll is swallowed and reported as false.
     */
    public boolean insertToDb(List<MyWorkEntity> myWorkEntityList){
        try{
            ColorImageRepo.getInstance().getDatabase().myWorkDao().insertAll(myWorkEntityList);
            return true;
        }catch (Exception e){

        }
        return false;
    }

    public void removeEntity(String id) {
        getCache().remove(id);
        persistToFile();
        FileCopyUtils.delete(ColorCachePaths.detailFile(id));
    }


    /**
     * Empties the in-memory map without calling persistToFile, then deletes the external root
     * directory through FileCopyUtils.
     */
    public void clearAll() {
        getCache().clear();
        FileCopyUtils.delete(ColorCachePaths.externalRootDir());
    }
}
