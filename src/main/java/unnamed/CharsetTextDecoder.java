/*
 * decode prepends the bytes left from the previous call and decodes with end-of-input false.
 * Whatever the decoder could not finish, such as a split multi-byte sequence, stays in carry for
 * next time. flush decodes that remainder with end-of-input true and flushes the decoder, so a
 * trailing incomplete sequence comes out as the replacement character. Both go through run, which
 * drops a leading BOM at most once.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes with a charset, replacing malformed input. With skipBom a leading byte order mark is
 * dropped.
 */
public class CharsetTextDecoder implements TextDecoder {
    public final CharsetDecoder decoder;
    public final boolean skipBom;
    public byte[] carry = new byte[0];
    public boolean started;

    public CharsetTextDecoder(Charset charset, boolean skipBom) {
        this.decoder = charset.newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        this.skipBom = skipBom;
    }

    @Override
    public void decode(int count, StringBuilder out, byte[] buffer) {
        ByteBuffer in = ByteBuffer.allocate(carry.length + count);
        in.put(carry).put(buffer, 0, count).flip();
        run(in, out, false);
        carry = new byte[in.remaining()];
        in.get(carry);
    }

    @Override
    public void flush(StringBuilder out) {
        ByteBuffer in = ByteBuffer.wrap(carry);
        carry = new byte[0];
        run(in, out, true);
    }

    private void run(ByteBuffer in, StringBuilder out, boolean end) {
        // Sized from maxCharsPerByte plus a small margin: 10 bytes under UTF-8, at one char per
        // byte, leave room for 14 chars.
        CharBuffer chars = CharBuffer.allocate((int) (in.remaining() * (double) decoder.maxCharsPerByte()) + 4);
        decoder.decode(in, chars, end);
        if (end) {
            decoder.flush(chars);
        }
        chars.flip();
        // started flips on the first call that yields any char, so only the very first char of the
        // whole text is checked for a BOM.
        if (!started && chars.hasRemaining()) {
            started = true;
            if (skipBom && chars.get(0) == '\uFEFF') {
                chars.get();
            }
        }
        out.append(chars);
    }
}
