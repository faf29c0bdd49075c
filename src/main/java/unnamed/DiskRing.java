/*
 * Keeps the file together with its open RandomAccessFile and that file's channel. With capacity
 * 1,000, stream byte 2,500 sits at file offset 500.
 */
package unnamed;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/** The disk ring: a file where byte p of the stream sits at p % capacity. */
public final class DiskRing {
    public final File file;
    public final long capacity;
    public final RandomAccessFile raf;
    public final FileChannel channel;

    public DiskRing(File file, long capacity, RandomAccessFile raf) {
        this.file = file;
        this.capacity = capacity;
        this.raf = raf;
        this.channel = raf.getChannel();
    }
}
