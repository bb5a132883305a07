package com.minovex.data.db.dao;

import com.minovex.data.db.entities.CategoryEntity;

import java.util.List;

/**
 * Library categories (table category), kept in the order the server sent them.
 */
public interface CategoryDao {

    List<CategoryEntity> getAll();

    int deleteAll();

    void insertAll(List<CategoryEntity> categories);
}
