/*
 * Reads a text stream, gzip-compressed or not, in chunks of up to 64 KiB and decodes each chunk to
 * a string, choosing the decoder once from the first bytes. The constructor peeks at the gzip
 * header. Each readNextChunk fills the buffer and enforces the size limit; on its first call it
 * picks a charset from a byte order mark or a declaration in the first 256 bytes. It returns
 * decoded text, or null once input is exhausted and the decoder is flushed. buffer, builder and
 * decoder are reused across calls without synchronization, so one reader serves one caller at a
 * time.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

public final class GuideTextReader implements Closeable {
    public final StringBuilder builder;
    public TextDecoder decoder;
    public long bytesRead;
    public boolean eof;
    public final BufferedInputStream input;
    /**
     * The limit applies to bytes after decompression, since bytesRead adds up reads from input,
     * which wraps the gzip stream when one is used.
     */
    public final long maxSize;
    public final TrackedInputStream source;
    public final byte[] buffer;

    public GuideTextReader(InputStream stream, long maxSize) throws IOException {
        this.maxSize = maxSize;
        TrackedInputStream source = new TrackedInputStream(stream);
        this.source = source;
        this.buffer = new byte[65536];
        this.builder = new StringBuilder(65552);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(source, 65536);
        // A mark of 2 lets reset push back the two peeked bytes, so the data, or the gzip stream,
        // still starts at its first byte.
        bufferedInputStream.mark(2);
        int first = bufferedInputStream.read();
        // An empty stream gives first = -1 and skips the second read.
        int second = first >= 0 ? bufferedInputStream.read() : -1;
        bufferedInputStream.reset();
        // 0x1f 0x8b marks gzip-compressed data
        this.input = (first == 31 && second == 139) ? new BufferedInputStream(new GZIPInputStream(bufferedInputStream, 65536), 65536) : bufferedInputStream;
    }

    public final String readNextChunk() {
        try {
            // Chunks that decode to no text are skipped, and the loop reads again until it gets
            // text or reaches the end.
            while (!this.eof) {
                byte[] buffer = this.buffer;
                // the first read collects enough bytes to detect the encoding
                int minimum = this.decoder == null ? Math.min(256, buffer.length) : 1;
                int count = 0;
                // Reads until the buffer is full, or until at least minimum bytes are in and the
                // stream reports nothing more available without blocking.
                while (count < buffer.length) {
                    int read = this.input.read(buffer, count, buffer.length - count);
                    if (read < 0) {
                        break;
                    }
                    count += read;
                    if (count >= minimum && this.input.available() <= 0) {
                        break;
                    }
                }
                // A zero total can only come from an immediate end of stream, so it is treated as
                // end of input.
                if (count == 0) {
                    count = -1;
                }
                StringBuilder builder = this.builder;
                builder.setLength(0);
                // At the end the decoder flushes any held-back text. null is returned only when
                // the flush adds nothing, and eof stops any further reads.
                if (count < 0) {
                    this.eof = true;
                    TextDecoder currentDecoder = this.decoder;
                    if (currentDecoder != null) {
                        currentDecoder.flush(builder);
                    }
                    return builder.length() > 0 ? builder.toString() : null;
                }
                this.bytesRead += count;
                // Checked before decoding, so the chunk that crosses the limit is never returned.
                // The message rounds maxSize to mebibytes, e.g. 10485760 bytes gives 10 MB.
                if (this.bytesRead > this.maxSize) {
                    throw new GuideImportException("The guide is larger than " + Math.round(this.maxSize / 1.048576E06) + " MB", 3);
                }
                TextDecoder currentDecoder = this.decoder;
                if (currentDecoder == null) {
                    // reading ALIASES makes sure CharsetDetection is initialized
                    Map aliases = CharsetDetection.ALIASES;
                    Integer second = 1;
                    ByteAt byteAt = new ByteAt(buffer, count);
                    Integer first = 0;
                    String charsetName;
                    // A byte order mark decides first: EF BB BF means UTF-8, FF FE means UTF-16
                    // little endian and FE FF means UTF-16 big endian.
                    if (((Number) byteAt.invoke(first)).intValue() == 239
                            && ((Number) byteAt.invoke(second)).intValue() == 187
                            && ((Number) byteAt.invoke(Integer.valueOf(2))).intValue() == 191) {
                        charsetName = "utf-8";
                    } else if (((Number) byteAt.invoke(first)).intValue() == 255
                            && ((Number) byteAt.invoke(second)).intValue() == 254) {
                        charsetName = "utf-16le";
                    } else if (((Number) byteAt.invoke(first)).intValue() == 254
                            && ((Number) byteAt.invoke(second)).intValue() == 255) {
                        charsetName = "utf-16be";
                    } else {
                        // Otherwise up to 256 bytes are widened to chars one per byte and searched
                        // with DECLARATION_REGEX. The first group, lowercased, is looked up in
                        // ALIASES, and an unknown alias or no match falls back to utf-8.
                        StringBuilder header = new StringBuilder();
                        int limit = Math.min(count, 256);
                        for (int k = 0; k < limit; k++) {
                            header.append((char) (buffer[k] & 0xff));
                        }
                        Regex regex = CharsetDetection.DECLARATION_REGEX;
                        MatchResult match = regex.find(header, 0);
                        if (match != null) {
                            String declared = match.getGroupValues().get(1).toLowerCase(Locale.ROOT);
                            charsetName = (String) CharsetDetection.ALIASES.get(declared);
                            if (charsetName == null) {
                                charsetName = "utf-8";
                            }
                        } else {
                            charsetName = "utf-8";
                        }
                    }
                    switch (charsetName) {
                        case "windows-1252":
                            currentDecoder = new IndexedTextDecoder(19);
                            break;
                        case "utf-8":
                            currentDecoder = new Utf8Decoder();
                            break;
                        case "utf-16be":
                            currentDecoder = new CharsetTextDecoder(StandardCharsets.UTF_16BE, true);
                            break;
                        case "utf-16le":
                            currentDecoder = new CharsetTextDecoder(StandardCharsets.UTF_16LE, true);
                            break;
                        // Other names go through Charset.forName; any failure there, such as an
                        // unsupported name, also falls back to Utf8Decoder.
                        default: {
                            Object result;
                            try {
                                result = new CharsetTextDecoder(Objects.requireNonNull(Charset.forName(charsetName)), false);
                            } catch (Throwable e) {
                                result = e;
                            }
                            if (result instanceof Throwable) {
                                result = null;
                            }
                            currentDecoder = (CharsetTextDecoder) result;
                            if (currentDecoder == null) {
                                currentDecoder = new Utf8Decoder();
                            }
                            break;
                        }
                    }
                    // Cached, so charset detection runs only on the first chunk that holds bytes.
                    this.decoder = currentDecoder;
                }
                // builder was emptied above, so the returned string holds only this chunk's
                // decoded text.
                currentDecoder.decode(count, builder, buffer);
                if (builder.length() > 0) {
                    return builder.toString();
                }
            }
            return null;
        } catch (Throwable thrown) {
            // Every failure, checked IOException included, escapes unchecked because the method
            // declares no exceptions.
            throw sneakyThrow(thrown);
        }
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public void close() throws IOException {
        this.input.close();
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
