package com.minovex.data.db.dao;

import com.minovex.data.db.entities.AnalyzeRecord;

import java.util.List;

/**
 * Where pictures were opened from, for analytics (table analyze_record). Lists come newest
 * first.
 */
public interface DraftDao {

    /**
     * Returns the new row id.
     */
    long insert(AnalyzeRecord record);

    /**
     * Records of a deep-link claim.
     */
    List<AnalyzeRecord> query(String claimId);

    /**
     * Records of a picture.
     */
    List<AnalyzeRecord> findById(String picId);
}
