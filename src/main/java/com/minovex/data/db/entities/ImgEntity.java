package com.minovex.data.db.entities;

/**
 * One picture. The stored columns live in the color_imgs table (see ImgDaoImpl for the column
 * order); the same class is what the server sends as JSON and what Gson writes into caches, so
 * field names are the JSON names. Fields below the stored ones are list/runtime state filled by
 * loaders (status, state, tag, timestamp...) and by the server (origin, plans, categories...).
 * <p>
 * Several callers use other names for the same value; those getters/setters are marked "same
 * as" and read or write the one field.
 */
public class ImgEntity {

    private static final String SIZE_PLACEHOLDER = "{size}";

    // ---- stored in color_imgs ----

    private String id;

    private String png;

    private String zip_file;

    private String gif;

    private String pdf;

    private String region;

    private long publish;

    private int[] colorPlan;

    private String center;

    private int day;

    private int[] coloredUrls;

    /**
     * "normal" or "colored".
     */
    private String type;

    /**
     * 0 = free; any other value needs an unlock record before the picture opens.
     */
    private int access;

    /**
     * "normal" or "wallpaper".
     */
    private String sizeType;

    private String thumbnail;

    private String quotes;

    // ---- from the server, not stored ----

    /**
     * Picture URL; after ImgUrlCoder.encodeImages it holds "{size}" placeholders.
     */
    private String origin;

    /**
     * Alternate (coloured) picture URL, encoded like origin.
     */
    private String extraImg;

    private String[] plans;

    private String[] colored;

    private BelongingCategory[] categories;

    /**
     * "day" or "releaseDate": how the picture was released.
     */
    private String releaseType;

    /**
     * Nonzero when the picture was picked as a test picture.
     */
    private int testFlag;

    // ---- list/runtime state ----

    /**
     * Unlock kind shown in lists: 0 free, 10 needs video/record, 20 purchase.
     */
    private int status;

    /**
     * State of the user's work on this picture: 0 none, 1 in progress, 2 finished.
     */
    private int state;

    /**
     * Path or URL of the user's saved artwork, null when there is none.
     */
    private String tag;

    /**
     * Last modification time of the user's work, in ms.
     */
    private long timestamp;

    /**
     * Progress of the user's work, in tenths of a percent.
     */
    private int progress;

    private long sort;

    private long claimTime;

    public ImgEntity() {
    }

    /**
     * Copies every field of e (arrays are shared, not cloned).
     */
    public ImgEntity(ImgEntity e) {
        this.id = e.id;
        this.png = e.png;
        this.zip_file = e.zip_file;
        this.gif = e.gif;
        this.pdf = e.pdf;
        this.region = e.region;
        this.publish = e.publish;
        this.colorPlan = e.colorPlan;
        this.center = e.center;
        this.day = e.day;
        this.coloredUrls = e.coloredUrls;
        this.type = e.type;
        this.access = e.access;
        this.sizeType = e.sizeType;
        this.thumbnail = e.thumbnail;
        this.quotes = e.quotes;
        this.origin = e.origin;
        this.extraImg = e.extraImg;
        this.plans = e.plans;
        this.colored = e.colored;
        this.categories = e.categories;
        this.releaseType = e.releaseType;
        this.testFlag = e.testFlag;
        this.status = e.status;
        this.state = e.state;
        this.tag = e.tag;
        this.timestamp = e.timestamp;
        this.progress = e.progress;
        this.sort = e.sort;
        this.claimTime = e.claimTime;
    }

    /**
     * A category the picture belongs to, as sent by the server.
     */
    public static class BelongingCategory {
        private String id;

        public String getId() {
            return id;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPng() {
        return png;
    }

    public void setPng(String png) {
        this.png = png;
    }

    public String getZipFile() {
        return zip_file;
    }

    public void setZipFile(String zipFile) {
        this.zip_file = zipFile;
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    /**
     * Same as getGif.
     */
    public String getGifUrl() {
        return gif;
    }

    /**
     * The picture's group: 2 for a gif story (the picture comes with an animated gif), 1 for a
     * still picture.
     */
    public int getGroup() {
        return gif != null && gif.length() > 0 ? 2 : 1;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public long getPublish() {
        return publish;
    }

    public void setPublish(long publish) {
        this.publish = publish;
    }

    public int[] getColorPlan() {
        return colorPlan;
    }

    public void setColorPlan(int[] colorPlan) {
        this.colorPlan = colorPlan;
    }

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /**
     * Same as getDay: the active day the picture belongs to.
     */
    public int getDayIndex() {
        return day;
    }

    public int[] getColoredUrls() {
        return coloredUrls;
    }

    public void setColoredUrls(int[] coloredUrls) {
        this.coloredUrls = coloredUrls;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Same as getType ("normal" or "colored").
     */
    public String getColorType() {
        return type;
    }

    /**
     * Same as setType.
     */
    public void setColorType(String colorType) {
        this.type = colorType;
    }

    public int getAccess() {
        return access;
    }

    public void setAccess(int access) {
        this.access = access;
    }

    /**
     * Same as getAccess.
     */
    public int getAccessType() {
        return access;
    }

    public String getSizeType() {
        return sizeType;
    }

    public void setSizeType(String sizeType) {
        this.sizeType = sizeType;
    }

    /**
     * Same as getSizeType ("normal" or "wallpaper").
     */
    public String getSourceType() {
        return sizeType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Same as getThumbnail: a thumbnail chosen by the server instead of the scaled picture.
     */
    public String getCustomThumbnail() {
        return thumbnail;
    }

    public String getQuotes() {
        return quotes;
    }

    public void setQuotes(String quotes) {
        this.quotes = quotes;
    }

    /**
     * Same as setQuotes.
     */
    public void setExtraInfo(String extraInfo) {
        this.quotes = extraInfo;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getExtraImg() {
        return extraImg;
    }

    public void setExtraImg(String extraImg) {
        this.extraImg = extraImg;
    }

    /**
     * Same as getExtraImg.
     */
    public String getAltImage() {
        return extraImg;
    }

    /**
     * Same as getExtraImg: the coloured version of the picture, if any.
     */
    public String getColoredUrl() {
        return extraImg;
    }

    public String[] getPlans() {
        return plans;
    }

    public void setPlans(String[] plans) {
        this.plans = plans;
    }

    public String[] getColored() {
        return colored;
    }

    public BelongingCategory[] getCategories() {
        return categories;
    }

    /**
     * Id of the first category, or null.
     */
    public String getCategory() {
        if (categories == null || categories.length == 0) {
            return null;
        }
        return categories[0].getId();
    }

    public String getReleaseType() {
        return releaseType;
    }

    /**
     * Same as getReleaseType.
     */
    public String getSourceTag() {
        return releaseType;
    }

    public int getTestFlag() {
        return testFlag;
    }

    public void setTestFlag(int testFlag) {
        this.testFlag = testFlag;
    }

    /**
     * Same as getTestFlag.
     */
    public int getTestIndex() {
        return testFlag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Same as getStatus.
     */
    public int getUnlockType() {
        return status;
    }

    /**
     * Same as setStatus.
     */
    public void setLockState(int lockState) {
        this.status = lockState;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Same as setState.
     */
    public void setArtifactState(int state) {
        this.state = state;
    }

    /**
     * Same as setState.
     */
    public void setProgressState(int state) {
        this.state = state;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Same as setTag.
     */
    public void setSource(String source) {
        this.tag = source;
    }

    /**
     * Same as setTag.
     */
    public void setArtifactUrl(String url) {
        this.tag = url;
    }

    /**
     * Same as setTag.
     */
    public void setSavedPath(String path) {
        this.tag = path;
    }

    /**
     * Same as setTag.
     */
    public void setLocalPath(String path) {
        this.tag = path;
    }

    /**
     * Same as setTag.
     */
    public void setImageUrl(String url) {
        this.tag = url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public long getClaimTime() {
        return claimTime;
    }

    public void setClaimTime(long claimTime) {
        this.claimTime = claimTime;
    }

    /**
     * Same as getZipFile: the archive the colouring page downloads.
     */
    public String getSavePath() {
        return zip_file;
    }

    /**
     * Same as getPng: the line-art file the colouring page downloads.
     */
    public String getFileName() {
        return png;
    }

    // ---- URLs ----

    /**
     * The picture at the given size.
     */
    public String getImageUrl(int width, int height) {
        return fillSize(origin, width, height);
    }

    /**
     * The server's thumbnail when there is one, else the picture, at the given size.
     */
    public String getThumbnailUrl(int width, int height) {
        return fillSize(thumbnail != null && thumbnail.length() > 0 ? thumbnail : origin, width, height);
    }

    public String getThumbnailUrl(int size) {
        return getThumbnailUrl(size, size);
    }

    /**
     * Same as getThumbnailUrl(size).
     */
    public String getThumbUrl(int size) {
        return getThumbnailUrl(size, size);
    }

    public String getCustomThumbnailUrl(int size) {
        return fillSize(thumbnail, size, size);
    }

    public String getAltImageUrl(int width, int height) {
        return fillSize(extraImg, width, height);
    }

    public String getColoredThumbUrl(int size) {
        return fillSize(extraImg, size, size);
    }

    /**
     * Full-size picture: the coloured version when there is one, else the picture.
     */
    public String getPreviewUrl() {
        String url = extraImg != null && extraImg.length() > 0 ? extraImg : origin;
        return fillSize(url, 0, 0);
    }

    /**
     * The line-art picture.
     */
    public String getLineUrl() {
        return png;
    }

    /**
     * Resource the preloader caches for the colouring page: the archive (same as getZipFile).
     */
    public String getUrl() {
        return zip_file;
    }

    /**
     * Second resource the preloader caches on old systems: the line art (same as getPng).
     */
    public String getThumbUrl() {
        return png;
    }

    /**
     * Puts width then height into the first two "{size}" placeholders. A size of 0 or less
     * removes the "imageView/{size}/{size}/" part, giving the original picture.
     */
    private static String fillSize(String url, int width, int height) {
        if (url == null) {
            return null;
        }
        if (width <= 0 || height <= 0) {
            return url.replace("imageView/" + SIZE_PLACEHOLDER + "/" + SIZE_PLACEHOLDER + "/", "");
        }
        int first = url.indexOf(SIZE_PLACEHOLDER);
        if (first < 0) {
            return url;
        }
        String result = url.substring(0, first) + width + url.substring(first + SIZE_PLACEHOLDER.length());
        int second = result.indexOf(SIZE_PLACEHOLDER);
        if (second >= 0) {
            result = result.substring(0, second) + height + result.substring(second + SIZE_PLACEHOLDER.length());
        }
        return result;
    }
}
