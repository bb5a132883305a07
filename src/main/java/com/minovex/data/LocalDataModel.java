/*
 * Single access point for locally stored works that falls back to a file backup when the database
 * returns nothing. Each read queries the database through ColorImageRepo; if the result is null or
 * empty and the backup switch is on, it reads WorkBackup instead. Inserts also write the backup
 * when the switch is on, and deletes always clear both stores. The first time the backup supplies
 * data in a process, startAnalyzeOnce logs one data-loss event.
 */
package com.minovex.data;

import com.debug.log.Logger;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.crash.CrashReporter;
import com.minovex.data.backup.WorkBackup;
import com.minovex.data.db.entities.ImgBrief;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.repository.ColorImageRepo;

import java.util.ArrayList;
import java.util.List;

public enum LocalDataModel {
    INSTANCE;

    // 每次启动只进行一次遗失数据分析
    private boolean isAnayze = false;

    /**
     * Returns database rows ordered by last modified time. The backup list keeps the backup map's
     * order and is not re-sorted, and the result may still be null or empty.
     */
    public List<MyWorkEntity> getAllByTimeDesc() {
        List<MyWorkEntity> myWorkEntityList = ColorImageRepo.getInstance().getDatabase().myWorkDao()
                .getAllByLastModified();
        if (myWorkEntityList == null || myWorkEntityList.isEmpty()) {
            Logger.log("LocalDataModel", "getAllByTimeDesc data from DB is null");
            if(abTestSwitch()){
                myWorkEntityList = WorkBackup.getInstance().getAllWorks(0);
                if(myWorkEntityList != null && !myWorkEntityList.isEmpty()){
                    // db is null,start analyze once
                    startAnalyzeOnce();
                    // Restoring the backup into the database lets later reads hit the database
                    // again; the outcome is logged either way.
                    if(WorkBackup.getInstance().insertToDb(myWorkEntityList)){
                        Logger.log("LocalDataModel", "db is null,recover data start");
                        PbnAnalyze.Recovery.logRecoverDb(true);
                        CrashReporter.reportError("db is null, recover success",false,false);
                    }else{
                        PbnAnalyze.Recovery.logRecoverDb(false);
                    }
                    Logger.log("LocalDataModel", "getAllByTimeDesc data from backup  success:" + myWorkEntityList.size());
                    CrashReporter.reportError("getAllByTimeDesc from  db is null, backup size:" + myWorkEntityList.size(),false,false);
                }else{
                    Logger.log("LocalDataModel", "getAllByTimeDesc data from backup is null");
                }
            }
        }
        return myWorkEntityList;
    }

    /**
     * Same fallback as getAllByTimeDesc, but the backup rows are not written back into the
     * database.
     */
    public List<MyWorkEntity> getAll() {
        List<MyWorkEntity> myWorkEntityList = ColorImageRepo.getInstance().getDatabase().myWorkDao().getAll();
        if(myWorkEntityList == null || myWorkEntityList.isEmpty()){
            Logger.log("LocalDataModel", "getAll data from DB is null");
            if(abTestSwitch()){
                myWorkEntityList = WorkBackup.getInstance().getAllWorks(0);
                if(myWorkEntityList != null && !myWorkEntityList.isEmpty()){
                    startAnalyzeOnce();
                    Logger.log("LocalDataModel", "getAll data from backup  success:" + myWorkEntityList.size());
                    CrashReporter.reportError("getAll from  db is null, backup size:" + myWorkEntityList.size(),false,false);
                }else{
                    Logger.log("LocalDataModel", "getAll data from backup is null");
                }
            }
        }
        return myWorkEntityList;

    }

    /**
     * When the switch is on and the database has nothing, this returns a new list with zero or one
     * backup entity; when the switch is off, the database result is returned as is and may be
     * null.
     */
    public List<MyWorkEntity> getById(String id) {
        List<MyWorkEntity> myWorkEntityList = ColorImageRepo.getInstance().getDatabase().myWorkDao().findById(id);
        if(myWorkEntityList == null || myWorkEntityList.isEmpty()){
            Logger.log("LocalDataModel", "DB data is null :" + id);
            if(abTestSwitch()){
                myWorkEntityList = new ArrayList<>();
                MyWorkEntity entity = WorkBackup.getInstance().getEntity(id);
                if(entity != null){
                    Logger.log("LocalDataModel", "use backup data:" + id);
                    startAnalyzeOnce();
                    myWorkEntityList.add(entity);
                }else{
                    Logger.log("LocalDataModel", "backup data is null:" + id);
                }
            }
        }
        return myWorkEntityList;
    }

    /**
     * Database only, with no backup fallback.
     */
    public List<ImgBrief> getByIds(String[] ids) {
        List<ImgBrief> imgBriefs = ColorImageRepo.getInstance().getDatabase().getSettingDao().getBriefsByIds(ids);
        if (imgBriefs != null && imgBriefs.isEmpty()) {

        }
        return imgBriefs;
    }

    /**
     * Database only, with no backup fallback.
     */
    public List<MyWorkEntity> getMyByIds(String[] ids) {
        List<MyWorkEntity> myWorkEntityList = ColorImageRepo.getInstance().getDatabase().myWorkDao().getByIds(ids);
        if (myWorkEntityList != null && myWorkEntityList.isEmpty()) {

        }
        return myWorkEntityList;
    }

    /**
     * Clears the backup whatever the switch is set to.
     */
    public void deleteAll() {
        ColorImageRepo.getInstance().getDatabase().myWorkDao().deleteAll();
        WorkBackup.getInstance().clearAll();
    }

    /**
     * Removes the backup entry and its detail file whatever the switch is set to.
     */
    public void deleteById(String id) {
        ColorImageRepo.getInstance().getDatabase().myWorkDao().deleteById(id);
        WorkBackup.getInstance().removeEntity(id);
    }

    /**
     * replaceAll empties the backup map first, so the backup then holds only this batch and not
     * everything inserted so far.
     */
    public void insert(List<MyWorkEntity> entity) {
        if(entity == null || entity.isEmpty()) return;
        ColorImageRepo.getInstance().getDatabase().myWorkDao().insertAll(entity);
        if(abTestSwitch()){
            if(WorkBackup.getInstance().replaceAll(entity)){
                Logger.log("LocalDataModel", "insert  Listdata to backup success:" + + entity.size());
            }else{
                Logger.log("LocalDataModel", "insert Listdata to backup failed:" + + entity.size());
            }
        }
    }

    /**
     * Adds or overwrites a single backup entry keyed by id, which rewrites the whole backup file.
     */
    public void insert(MyWorkEntity entity) {
        if(entity == null) return;
        ColorImageRepo.getInstance().getDatabase().myWorkDao().insert(entity);
        if(abTestSwitch()){

            boolean isSuccess = WorkBackup.getInstance().saveEntity(entity);
            Logger.log("LocalDataModel", "insert data to backup " + entity.getId() + (isSuccess?"success":"failed"));
        }
    }

    public int getAllCompleteSize(){
        return ColorImageRepo.getInstance().getDatabase().myWorkDao().countFinished();
    }

    /**
     * Defaults to "1", so backup stays on unless the A/B config returns some other value.
     */
    public boolean abTestSwitch(){
        if("1".equals(ABTestManager.getInstance().getString("switch_backup", "1"))){
            return true;
        }
        return false;
    }

    /**
     * The flag lives on the enum instance, so the event is logged at most once per process.
     */
    private void startAnalyzeOnce(){
        if(!isAnayze){
            isAnayze = true;
            PbnAnalyze.Recovery.logLost();
        }
    }


}
