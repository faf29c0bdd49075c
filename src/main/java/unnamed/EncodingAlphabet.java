/*
 * Describes a power-of-two alphabet for a text encoding: the characters, a mask over their
 * indices, and chunk sizes derived from ReactAssertions.log2 of the alphabet length. The short
 * constructor builds a 128-entry table from ASCII code to index and rejects non-ASCII or repeated
 * characters. Equality and hashing use only the characters and the padded flag.
 */
package unnamed;

import java.math.RoundingMode;
import java.util.Arrays;

public final class EncodingAlphabet {
    public final char[] chars;
    public final int mask;
    public final int bytesPerChunk;
    public final int charsPerChunk;
    public final byte[] paddingChar;
    public final String name;
    public final boolean padded;
    public final int paddedLength;

    public EncodingAlphabet(String name, char[] chars) {
        // Passes the char-to-index table from indexBytes as the third argument, with padded false.
        this(name, chars, indexBytes(chars), false);
    }

    public EncodingAlphabet(String name, char[] chars, byte[] paddingChar, boolean padded) {
        this.name = name;
        chars.getClass();
        this.chars = chars;

        try {
            int length = chars.length;
            RoundingMode mode = RoundingMode.UNNECESSARY;
            this.paddedLength = ReactAssertions.log2(length);
        } catch (ArithmeticException exception) {
            // An ArithmeticException from the length computation is rethrown as
            // IllegalArgumentException naming the length.
            throw new IllegalArgumentException("Illegal alphabet length " + chars.length, exception);
        }

        // If paddedLength is 6, trailing zeros is 1, so bytesPerChunk is 1 << 2 = 4 and
        // charsPerChunk is 6 >> 1 = 3; a value of 5 gives 8 and 5.
        int bitsPerChar = Integer.numberOfTrailingZeros(this.paddedLength);
        this.bytesPerChunk = 1 << (3 - bitsPerChar);
        this.charsPerChunk = this.paddedLength >> bitsPerChar;
        // For a 64-character alphabet this is 63, the low six bits.
        this.mask = chars.length - 1;
        this.paddingChar = paddingChar;

        boolean[] validPadding = new boolean[this.bytesPerChunk];

        for (int i = 0; i < this.charsPerChunk; i++) {
            RoundingMode mode = RoundingMode.CEILING;
            int bitPos = i * 8;
            int padIndex = ReactAssertions.divide(bitPos, this.paddedLength);
            validPadding[padIndex] = true;
        }

        this.padded = padded;
    }

    private static byte[] indexBytes(char[] chars) {
        // Codes 0 to 127 map to an alphabet index, and -1 marks a code not in the alphabet, e.g.
        // {'A','B'} sets entry 'A' to 0 and 'B' to 1.
        byte[] bytes = new byte[128];
        Arrays.fill(bytes, (byte) -1);

        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];

            boolean isAscii = c < 128;
            if (!isAscii) {
                ErrorReporter.fail(ColorStateCache.format("Non-ASCII character: %s", Character.valueOf(c)));
                throw null;
            }

            // A slot that is no longer -1 means the character already appeared earlier in the
            // array.
            boolean unused = bytes[c] == -1;
            if (!unused) {
                ErrorReporter.fail(ColorStateCache.format("Duplicate character: %s", c));
                throw null;
            }

            bytes[c] = (byte) i;
        }

        return bytes;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof EncodingAlphabet) {
            EncodingAlphabet that = (EncodingAlphabet) other;
            // name and the third constructor argument play no part in equality.
            if (this.padded == that.padded && Arrays.equals(this.chars, that.chars)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        int hash = 1237;
        if (this.padded) {
            hash = 1231;
        }
        return Arrays.hashCode(this.chars) + hash;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
