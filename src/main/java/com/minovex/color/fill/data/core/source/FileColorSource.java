package com.minovex.color.fill.data.core.source;

import com.minovex.color.fill.loader.pdf.PdfRegionClient;

import java.io.File;

/**
 * A picture kept as a file (the PDF origin) and rendered at scale: whole by PdfBitmapLoader,
 * in tiles by the draw service behind one PdfRegionClient.
 */
public class FileColorSource extends ColorSource {

    private final File file;
    private final float scale;
    private PdfRegionClient regionClient;

    private FileColorSource(File file, float scale) {
        this.file = file;
        this.scale = scale;
    }

    public static FileColorSource fromFile(File file, float scale) {
        return new FileColorSource(file, scale);
    }

    public File getFile() {
        return file;
    }

    public float getScale() {
        return scale;
    }

    /**
     * One client per source, made on first use, so the size loaded by the init task is reused by
     * the view. A released client binds the service again on its next initSize.
     */
    public synchronized PdfRegionClient getRegionDecoder() {
        if (regionClient == null) {
            regionClient = new PdfRegionClient(file, scale);
        }
        return regionClient;
    }
}
