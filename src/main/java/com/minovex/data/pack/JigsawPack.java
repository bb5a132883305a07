package com.minovex.data.pack;

/**
 * A pack as the jigsaw screen shows it: its pieces (one PackSource per level, in server order),
 * the final picture and its time window in milliseconds.
 */
public class JigsawPack {

    private final String id;
    private final String name;
    private final long startTime;
    private final long duration;
    private final FinalPic finalPic;
    private final PackSource[] sources;
    private final boolean completed;

    public JigsawPack(String id, String name, long startTime, long duration, String finalPicUrl,
                      PackSource[] sources, boolean completed) {
        this.id = id;
        this.name = name;
        this.startTime = startTime;
        this.duration = duration;
        this.finalPic = new FinalPic(finalPicUrl);
        this.sources = sources;
        this.completed = completed;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Start of the pack's window, ms since the epoch.
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Length of the window in ms.
     */
    public long getDuration() {
        return duration;
    }

    public FinalPic getFinalPic() {
        return finalPic;
    }

    public PackSource[] getSources() {
        return sources;
    }

    /**
     * True once the pack was marked finished.
     */
    public boolean isCompleted() {
        return completed;
    }

    /**
     * The picture the finished jigsaw reveals.
     */
    public static class FinalPic {
        private final String url;

        FinalPic(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
