/*
 * An immutable pair of a picture id and its show source, queued by PicAnalyzer and stored by
 * DbBatchWriter.writeShows.
 */
package com.minovex.analyze;

final class ShowItem {

    final String picId;
    final PbnAnalyze.PicShowRate.From from;

    ShowItem(String picId, PbnAnalyze.PicShowRate.From from) {
        this.picId = picId;
        this.from = from;
    }
}
