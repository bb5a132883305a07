/*
 * Groups a shown entity id with the PicShowRate source and type under which it was shown; all
 * three fields are final.
 */
package com.minovex.analyze;

final class ShowRecord {
    final String entityId;
    final PbnAnalyze.PicShowRate.From from;
    final PbnAnalyze.PicShowRate.Type type;

    ShowRecord(String entityId, PbnAnalyze.PicShowRate.From from, PbnAnalyze.PicShowRate.Type type) {
        this.entityId = entityId;
        this.from = from;
        this.type = type;
    }
}
