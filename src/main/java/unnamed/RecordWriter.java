/*
 * Writes spool records through a 64 KiB buffer, so most values cost no system call. Records come
 * out in call order, and close must be called or the buffered tail never reaches the file.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Buffered writer of spool records: numbers as unsigned varints, strings as their UTF-8 length
 * and bytes.
 */
public final class RecordWriter {
    public final FileOutputStream out;
    public final byte[] buf = new byte[65536];
    public int position;

    public RecordWriter(File file) throws IOException {
        this.out = new FileOutputStream(file);
    }

    public void writeLong(long value) throws IOException {
        // A varint of a long needs at most 10 bytes, so this check guarantees room for any value.
        if (position + 10 > buf.length) {
            flush();
        }
        // Low 7 bits go first with the high bit marking more: 300 becomes 0xAC 0x02. The unsigned
        // shift makes a negative value take all 10 bytes.
        while ((value & ~0x7fL) != 0) {
            buf[position++] = (byte) ((value & 0x7f) | 0x80);
            value >>>= 7;
        }
        buf[position++] = (byte) value;
    }

    public void writeString(String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeLong(bytes.length);
        // When the string is larger than the buffer this is always true, so buffered bytes are
        // flushed before the direct write and order holds.
        if (position + bytes.length > buf.length) {
            flush();
        }
        if (bytes.length > buf.length) {
            out.write(bytes);
        } else {
            System.arraycopy(bytes, 0, buf, position, bytes.length);
            position += bytes.length;
        }
    }

    public void flush() throws IOException {
        out.write(buf, 0, position);
        position = 0;
    }

    /**
     * Flushes before closing; the buffer's contents are lost if the stream closes first.
     */
    public void close() throws IOException {
        flush();
        out.close();
    }
}
