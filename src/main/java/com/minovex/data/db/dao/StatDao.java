package com.minovex.data.db.dao;

/**
 * Declared by ColorDatabase; no caller queries it yet, so it has no methods.
 */
public interface StatDao {
}
