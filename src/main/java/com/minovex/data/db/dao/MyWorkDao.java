/*
 * Declares operations on MyWorkEntity records: lookups by one id or many, counts of finished
 * entries overall or between two bounds, inserts, deletes and listings.
 */
package com.minovex.data.db.dao;

import com.minovex.data.db.entities.MyWorkEntity;

import java.util.List;

public interface MyWorkDao {
    List<MyWorkEntity> findById(String id);

    List<MyWorkEntity> getByIds(String[] ids);

    int countFinished();

    int countFinishedBetween(long from, long to);

    void insertAll(List<MyWorkEntity> workEntities);

    void insert(MyWorkEntity entity);

    int deleteById(String id);

    List<MyWorkEntity> getAll();

    List<MyWorkEntity> getAllByLastModified();

    int deleteAll();
}
