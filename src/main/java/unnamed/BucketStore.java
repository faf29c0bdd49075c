/*
 * Reads back programme records spooled to bucket files, and manages the spool directory's
 * lifetime. drain visits the buckets in key order and flushes each writer before reading, so
 * buffered records are on disk. It decodes count records per file: varints, a zigzag start, a
 * duration, length-prefixed UTF-8 strings and a flag byte. A channel id is written once per file
 * and referred to by index after that. close releases the writers; delete removes the files and
 * then the directory.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import kotlin.jvm.functions.Function1;

/**
 * The day buckets the parser spools programmes to, written after the soon window. drain reads
 * them back in bucket order.
 */
public final class BucketStore {
    public final File directory;
    public final HashMap buckets = new HashMap();
    public int count;

    public BucketStore(File directory) {
        this.directory = directory;
        directory.mkdirs();
    }

    public void drain(Function1 sink) throws IOException {
        // TreeMap sorts the copy by key, so the keys must be mutually comparable; buckets itself
        // is left unchanged.
        for (Object bucket : new TreeMap(buckets).values()) {
            BucketFile bucketFile = (BucketFile) bucket;
            bucketFile.writer.flush();
            ArrayList<String> channels = new ArrayList<>();
            try (InputStream in = new BufferedInputStream(new FileInputStream(bucketFile.file), 65536)) {
                for (int i = 0; i < bucketFile.count; i++) {
                    long channel = readLong(in);
                    // A channel value of 0 introduces a new id string, which takes the next
                    // 1-based index; a nonzero value refers back to an id already read in this
                    // file. For example, ids A then B get 1 and 2, so a later record with 2 means
                    // B.
                    if (channel == 0) {
                        channels.add(readString(in));
                        channel = channels.size();
                    }
                    String channelId = channels.get((int) channel - 1);
                    long zigzag = readLong(in);
                    // Zigzag decoding maps 0→0, 1→-1, 2→1 and 3→-2, so small negative starts stay
                    // short.
                    long start = (zigzag >>> 1) ^ -(zigzag & 1);
                    // stop is stored as a duration after start, not as an absolute time.
                    long stop = start + readLong(in);
                    String title = readString(in);
                    // Bits 0 to 2 say which optional strings follow, in this order; bit 3 becomes
                    // ProgramRecord's last argument.
                    int flags = in.read();
                    String subtitle = (flags & 1) != 0 ? readString(in) : null;
                    String episode = (flags & 2) != 0 ? readString(in) : null;
                    String desc = (flags & 4) != 0 ? readString(in) : null;
                    sink.invoke(new ProgramRecord(channelId, start, stop, title, subtitle, episode, desc, (flags & 8) != 0));
                }
            }
        }
    }

    public void close() throws IOException {
        // Only the writers are closed here; the files stay on disk until delete.
        for (Object bucket : buckets.values()) {
            ((BucketFile) bucket).writer.close();
        }
        buckets.clear();
    }

    public void delete() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // directory.delete succeeds only once the directory is empty, so its files are removed
        // first.
        directory.delete();
    }

    /**
     * Unsigned LEB128: seven bits per byte, lowest group first, with the high bit set on every
     * byte but the last. For example, 300 is 0xAC 0x02. A stream that ends mid-value throws
     * EOFException.
     */
    private static long readLong(InputStream in) throws IOException {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            value |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    private static String readString(InputStream in) throws IOException {
        // The prefix counts bytes, not characters; readFully throws EOFException if fewer bytes
        // follow.
        byte[] bytes = new byte[(int) readLong(in)];
        new DataInputStream(in).readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
