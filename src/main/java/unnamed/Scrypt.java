/*
 * Derives a key from a password with scrypt in one static method. PBKDF2 fills p lanes of 32·r
 * ints, and each lane goes through ROMix. ROMix writes N BlockMix states into v, then reads them
 * back in an order set by the data, and the mixed lanes become the salt of a final PBKDF2.
 * BlockMix chains Salsa20/8 over a lane's 64-byte blocks and reorders the outputs. The work arrays
 * are allocated once and reused for every lane, and one HMAC instance serves both PBKDF2 passes.
 * Progress and cancellation are polled once per ROMix step.
 */
package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class Scrypt {
    /**
     * scrypt as RFC 7914 gives it: PBKDF2-HMAC-SHA256 spreads the password over p blocks of 128·r
     * bytes, ROMix mixes each block through N of them, and PBKDF2 again draws the key from the
     * result. Each ROMix step asks cancelled whether to stop (it throws CancelledException) and
     * reports the share of steps done to progress.
     */
    public static byte[] scrypt(byte[] password, byte[] salt, int n, int r, int p, int keyLength, Function0<Boolean> cancelled, Function1<Float, Unit> progress) {
        // A power of two has exactly one set bit, so n & (n − 1) is 0 only for powers of two: 8 &
        // 7 = 0, but 12 & 11 = 8. Integerify relies on this to take a value modulo N with a mask.
        if (n < 2 || (n & (n - 1)) != 0) {
            throw new IllegalArgumentException("N must be a power of 2 above 1");
        }
        // The long cast keeps r·p from overflowing before the comparison.
        if (r < 1 || p < 1 || (long) r * p >= 1 << 30) {
            throw new IllegalArgumentException("r and p must be at least 1, and r·p below 2^30");
        }
        // N must stay below 2^(128·r/8), which only r = 1 can reach with an int.
        if (r == 1 && n >= 65536) {
            throw new IllegalArgumentException("N must be below 2^16 when r is 1");
        }
        if (keyLength < 1) {
            throw new IllegalArgumentException("the key length must be at least 1");
        }
        // A Java array holds fewer than 2^31 elements, so a larger cost can't be had either.
        if (128L * r * p > Integer.MAX_VALUE - 8 || 32L * r * n > Integer.MAX_VALUE - 8) {
            throw new OutOfMemoryError("scrypt needs more than one array can hold");
        }
        Mac mac;
        try {
            // Both PBKDF2 passes use this one Mac, keyed with the password; doFinal resets it, so
            // each HMAC block starts fresh.
            mac = Mac.getInstance("HmacSHA256");
            // HMAC pads its key with zeros, so an empty password is the same key as one zero
            // byte, which SecretKeySpec accepts.
            mac.init(new SecretKeySpec(password.length == 0 ? new byte[1] : password, "HmacSHA256"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // p·128·r bytes give one 128·r-byte block per lane, which is 32·r little-endian ints.
        byte[] blocks = pbkdf2(mac, salt, 128 * r * p);
        // x is the lane being mixed, v is ROMix's table of N saved copies, scratch takes
        // BlockMix's reordered output, and t and mixed are Salsa20/8's running state and working
        // copy.
        int words = 32 * r;
        int[] x = new int[words];
        int[] v = new int[words * n];
        int[] scratch = new int[words];
        int[] t = new int[16];
        int[] mixed = new int[16];
        // There are 2·N steps per lane, N to fill v and N to read it. For N = 4 and p = 1, lane
        // 0's second loop starts at (0 + 4 + 0) / 8 = 0.5. The last value reported is (2Np − 1) /
        // 2Np, so 1 is never reported here.
        float steps = 2f * n * p;
        for (int i = 0; i < p; i++) {
            for (int k = 0; k < words; k++) {
                x[k] = littleEndian(blocks, (i * words + k) * 4);
            }
            for (int j = 0; j < n; j++) {
                // The check comes before each step, so at most one more BlockMix runs after
                // cancelled turns true.
                check(cancelled, progress, ((float) i * n * 2 + j) / steps);
                // v[j] keeps x as it was before the j-th BlockMix; the second loop reads these
                // copies back by index.
                System.arraycopy(x, 0, v, j * words, words);
                blockMix(x, scratch, t, mixed, r);
            }
            for (int j = 0; j < n; j++) {
                check(cancelled, progress, ((float) i * n * 2 + n + j) / steps);
                // Integerify: the first word of the last 64-byte block, modulo N.
                int from = (x[words - 16] & (n - 1)) * words;
                for (int k = 0; k < words; k++) {
                    // Masking with n − 1 keeps the index in 0..N−1 even when the word is negative:
                    // N = 16 and a word of −1 give 15.
                    x[k] ^= v[from + k];
                }
                blockMix(x, scratch, t, mixed, r);
            }
            // The mixed lane is written back little-endian over its own bytes in blocks, so blocks
            // becomes the salt of the last PBKDF2.
            for (int k = 0; k < words; k++) {
                int at = (i * words + k) * 4;
                blocks[at] = (byte) x[k];
                blocks[at + 1] = (byte) (x[k] >>> 8);
                blocks[at + 2] = (byte) (x[k] >>> 16);
                blocks[at + 3] = (byte) (x[k] >>> 24);
            }
        }
        // The HMAC is still keyed with the password; only keyLength bytes are produced.
        return pbkdf2(mac, blocks, keyLength);
    }

    /**
     * Called once per ROMix step. CancelledException leaves scrypt without a key, and progress is
     * not called for that step.
     */
    private static void check(Function0<Boolean> cancelled, Function1<Float, Unit> progress, float done) {
        if (cancelled.invoke()) {
            throw new CancelledException();
        }
        progress.invoke(done);
    }

    // PBKDF2 with one iteration: block i is HMAC(password, salt || i as 4 bytes big-endian).
    private static byte[] pbkdf2(Mac mac, byte[] salt, int length) {
        byte[] out = new byte[length];
        // Output comes in 32-byte HMAC-SHA256 blocks numbered from 1, and the last one is cut
        // short: length 80 takes 32 + 32 + 16 bytes from blocks 1 to 3.
        for (int i = 1, at = 0; at < length; i++, at += 32) {
            mac.update(salt);
            mac.update(new byte[]{(byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i});
            System.arraycopy(mac.doFinal(), 0, out, at, Math.min(32, length - at));
        }
        return out;
    }

    /**
     * Lowest byte first; & 0xff stops the sign extension of negative bytes.
     */
    private static int littleEndian(byte[] bytes, int at) {
        return (bytes[at] & 0xff) | (bytes[at + 1] & 0xff) << 8 | (bytes[at + 2] & 0xff) << 16 | (bytes[at + 3] & 0xff) << 24;
    }

    // BlockMix: each 64-byte block is XORed into the running one and hashed by Salsa20/8; the
    // even outputs go to the first half of b, the odd ones to the second half.
    private static void blockMix(int[] b, int[] y, int[] t, int[] x, int r) {
        // t starts as the last 64-byte block, as BlockMix requires.
        System.arraycopy(b, (2 * r - 1) * 16, t, 0, 16);
        for (int i = 0; i < 2 * r; i++) {
            for (int k = 0; k < 16; k++) {
                t[k] ^= b[i * 16 + k];
            }
            // salsa8 updates t in place, so each output is XORed with the next block.
            salsa8(t, x);
            // Output i goes to slot (i % 2)·r + i / 2. For r = 2, outputs 0, 1, 2 and 3 land in
            // slots 0, 2, 1 and 3.
            System.arraycopy(t, 0, y, (i % 2 * r + i / 2) * 16, 16);
        }
        // b is overwritten only after all 2·r outputs exist, because every step still reads b's
        // original blocks.
        System.arraycopy(y, 0, b, 0, 32 * r);
    }

    // The Salsa20/8 core: four double rounds on a copy in x, then the copy added back into b.
    private static void salsa8(int[] b, int[] x) {
        System.arraycopy(b, 0, x, 0, 16);
        // i advances by two, so four passes make eight rounds; each pass is a column round
        // followed by a row round.
        for (int i = 0; i < 8; i += 2) {
            x[4] ^= Integer.rotateLeft(x[0] + x[12], 7);
            x[8] ^= Integer.rotateLeft(x[4] + x[0], 9);
            x[12] ^= Integer.rotateLeft(x[8] + x[4], 13);
            x[0] ^= Integer.rotateLeft(x[12] + x[8], 18);
            x[9] ^= Integer.rotateLeft(x[5] + x[1], 7);
            x[13] ^= Integer.rotateLeft(x[9] + x[5], 9);
            x[1] ^= Integer.rotateLeft(x[13] + x[9], 13);
            x[5] ^= Integer.rotateLeft(x[1] + x[13], 18);
            x[14] ^= Integer.rotateLeft(x[10] + x[6], 7);
            x[2] ^= Integer.rotateLeft(x[14] + x[10], 9);
            x[6] ^= Integer.rotateLeft(x[2] + x[14], 13);
            x[10] ^= Integer.rotateLeft(x[6] + x[2], 18);
            x[3] ^= Integer.rotateLeft(x[15] + x[11], 7);
            x[7] ^= Integer.rotateLeft(x[3] + x[15], 9);
            x[11] ^= Integer.rotateLeft(x[7] + x[3], 13);
            x[15] ^= Integer.rotateLeft(x[11] + x[7], 18);
            x[1] ^= Integer.rotateLeft(x[0] + x[3], 7);
            x[2] ^= Integer.rotateLeft(x[1] + x[0], 9);
            x[3] ^= Integer.rotateLeft(x[2] + x[1], 13);
            x[0] ^= Integer.rotateLeft(x[3] + x[2], 18);
            x[6] ^= Integer.rotateLeft(x[5] + x[4], 7);
            x[7] ^= Integer.rotateLeft(x[6] + x[5], 9);
            x[4] ^= Integer.rotateLeft(x[7] + x[6], 13);
            x[5] ^= Integer.rotateLeft(x[4] + x[7], 18);
            x[11] ^= Integer.rotateLeft(x[10] + x[9], 7);
            x[8] ^= Integer.rotateLeft(x[11] + x[10], 9);
            x[9] ^= Integer.rotateLeft(x[8] + x[11], 13);
            x[10] ^= Integer.rotateLeft(x[9] + x[8], 18);
            x[12] ^= Integer.rotateLeft(x[15] + x[14], 7);
            x[13] ^= Integer.rotateLeft(x[12] + x[15], 9);
            x[14] ^= Integer.rotateLeft(x[13] + x[12], 13);
            x[15] ^= Integer.rotateLeft(x[14] + x[13], 18);
        }
        // The feed-forward adds the input back word by word, wrapping modulo 2^32.
        for (int i = 0; i < 16; i++) {
            b[i] += x[i];
        }
    }
}
