/*
 * Exposes a byte buffer as unsigned values through Function1, giving -1 at or past count.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * The unsigned byte at an index of the first count bytes, or -1 past them.
 */
public final class ByteAt implements Function1 {
    public final byte[] buffer;
    public final int count;

    public ByteAt(byte[] buffer, int count) {
        this.buffer = buffer;
        this.count = count;
    }

    @Override
    public Object invoke(Object index) {
        int i = (Integer) index;
        // Masking with 0xff maps a stored -1 byte to 255, so -1 only ever means past the end.
        return i < count ? buffer[i] & 0xff : -1;
    }
}
