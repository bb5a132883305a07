/*
 * Builds asset sub-paths for one image by appending a fixed child name to a base folder; new
 * ImgAssetPaths("locald/abc").pngPath() gives "locald/abc/png". The base path is used exactly as
 * given, with no handling of a trailing slash.
 */
package com.minovex.data.local;

public class ImgAssetPaths {

    private final String basePath;

    public ImgAssetPaths(String basePath) {
        this.basePath = basePath;
    }

    public String centerPath() {
        return basePath + "/center";
    }

    public String pdfPath() {
        return basePath + "/pdf";
    }

    public String planPath() {
        return basePath + "/plan";
    }

    public String pngPath() {
        return basePath + "/png";
    }

    public String regionPath() {
        return basePath + "/region";
    }

    public String infoPath() {
        return basePath + "/info";
    }

    public String coloredPath() {
        return basePath + "/colored";
    }
}
