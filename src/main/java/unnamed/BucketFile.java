/*
 * Ties one spool file to its writer, a per-file channel map and the number of records written.
 * BucketStore.drain reads exactly count records back, so count must match the records written.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * One spool file: its records and the index of each channel id already written to it.
 */
public final class BucketFile {
    public final File file;
    public final HashMap channelIndex = new HashMap();
    public final RecordWriter writer;
    public int count;

    public BucketFile(File file) throws IOException {
        this.file = file;
        this.writer = new RecordWriter(file);
    }
}
