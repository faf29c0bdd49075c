/*
 * Holds one parsed programme in final fields, built once by its constructor.
 */
package unnamed;

/**
 * One programme as parsed. subtitle holds the desc element and desc the category element; the
 * native batch insert puts them in the description and category columns.
 */
public final class ProgramRecord {
    public final String channelId;
    public final long start;
    public final long stop;
    public final String title;
    public final String subtitle;
    public final String episode;
    public final String desc;
    /**
     * This is the flag carried alongside the text fields of one programme.
     */
    public final boolean isNew;

    public ProgramRecord(String channelId, long start, long stop, String title, String subtitle, String episode,
            String desc, boolean isNew) {
        this.channelId = channelId;
        this.start = start;
        this.stop = stop;
        this.title = title;
        this.subtitle = subtitle;
        this.episode = episode;
        this.desc = desc;
        this.isNew = isNew;
    }
}
