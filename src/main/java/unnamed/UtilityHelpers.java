package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import okhttp3.internal.publicsuffix.PublicSuffixDatabase;

public final class UtilityHelpers implements Seeker, TrimStrategy, ConfigProvider, InstanceSource {
    /**
     * Returns the target itself when the source is empty, so callers must always use the return
     * value. A target that is not mutable is never written to: an empty one is replaced by a fresh
     * map, a non-empty one by a copy marked mutable.
     */
    public static final MutableMapField mergeMaps(Object target, Object source) {
        MutableMapField result = (MutableMapField) target;
        AbstractMap other = (MutableMapField) source;
        if (!other.isEmpty()) {
            if (!result.isMutable) {
                if (result.isEmpty()) {
                    result = new MutableMapField();
                } else {
                    result = new MutableMapField(result);
                    result.isMutable = true;
                }
            }
            result.ensureMutable();
            if (!other.isEmpty()) {
                result.putAll(other);
            }
        }
        return result;
    }

    // Binary search over newline-separated entries, comparing them with the labels joined by dots.
    public static final String findDomainSuffix(byte[] entries, byte[][] labels, int labelIndex) {
        byte[] databaseBytes = PublicSuffixDatabase.e;
        // Entries must be sorted and each must end with byte 10, the last one too, because the
        // scan at the end-of-entry loop stops only at a newline.
        int high = entries.length;
        int low = 0;
        while (low < high) {
            int lineBreak;
            // Walks back from the midpoint to the previous newline, reaching -1 inside the first
            // entry so that start becomes 0.
            for (lineBreak = (low + high) / 2; lineBreak > -1 && entries[lineBreak] != 10; lineBreak--) {}
            int start = lineBreak + 1;
            // Starts at 1, so an entry is assumed to hold at least one byte before its newline.
            int offset = 1;
            int end;
            while (true) {
                end = start + offset;
                if (entries[end] == 10) {
                    break;
                }
                offset++;
            }
            int entryLength = end - start;
            int currentLabel = labelIndex;
            boolean expectDot = false;
            int labelByteIndex = 0;
            int entryByteIndex = 0;
            int compareResult;
            while (true) {
                int labelByte;
                // Compares a '.' between two labels, so labels {"co","uk"} match the entry
                // "co.uk".
                if (expectDot) {
                    labelByte = 46;
                    expectDot = false;
                } else {
                    byte value = labels[currentLabel][labelByteIndex];
                    byte[] shared = ByteUtil.SHARED_BYTES;
                    labelByte = value & 0xff;
                }
                byte value = entries[start + entryByteIndex];
                byte[] shared = ByteUtil.SHARED_BYTES;
                // Bytes are compared unsigned, which matches the byte order the entries must be
                // sorted in.
                compareResult = labelByte - (value & 0xff);
                if (compareResult != 0) {
                    break;
                }
                entryByteIndex++;
                labelByteIndex++;
                if (entryByteIndex == entryLength) {
                    break;
                }
                if (labels[currentLabel].length != labelByteIndex) {
                    continue;
                }
                if (currentLabel == labels.length - 1) {
                    break;
                }
                currentLabel++;
                // Set to -1 so the increment after the dot compare brings it back to 0.
                labelByteIndex = -1;
                expectDot = true;
            }
            // A positive result means the labels sort after this entry, so the search continues
            // past its newline.
            if (compareResult >= 0) {
                if (compareResult > 0) {
                    low = end + 1;
                    continue;
                }
                // The shared prefix matched, so the remaining lengths decide the order. Equal
                // lengths are an exact match, more label bytes search right, and fewer search
                // left.
                int entryBytesLeft = entryLength - entryByteIndex;
                int labelBytesLeft = labels[currentLabel].length - labelByteIndex;
                currentLabel++;
                int labelCount = labels.length;
                for (; currentLabel < labelCount; currentLabel++) {
                    labelBytesLeft += labels[currentLabel].length;
                }
                if (labelBytesLeft >= entryBytesLeft) {
                    if (labelBytesLeft <= entryBytesLeft) {
                        Charset charset = StandardCharsets.UTF_8;
                        return new String(entries, start, entryLength, charset);
                    }
                    low = end + 1;
                    continue;
                }
            }
            // Also reached when the labels run out before the entry does, because the shorter
            // string sorts first.
            high = lineBreak;
        }
        return null;
    }

    public static final void runOnExecutor(TaskSource source, TaskContinuation continuation, SimpleTask task, Executor executor) {
        SimpleTask nullTask = SimpleTask.NULL_TASK;
        // A failure of execute, such as a rejected task, is reported through the source instead of
        // being thrown to the caller.
        try {
            executor.execute(new ContinuationRunnable(continuation, task, source, 0));
        } catch (Exception e) {
            source.setException(new WrappedTaskException(e));
        }
    }

    public static final byte[] concatByteArrays(List list) {
        byte[] shared = ByteConstants.SHARED;
        // A single part is returned as is, not copied, so the result shares that array. An empty
        // list yields an empty array.
        if (list.size() == 1) {
            return (byte[]) list.get(0);
        }
        int total = 0;
        for (byte[] part : (List<byte[]>) list) {
            total += part.length;
        }
        byte[] result = new byte[total];
        int position = 0;
        for (byte[] part : (List<byte[]>) list) {
            System.arraycopy(part, 0, result, position, part.length);
            position += part.length;
        }
        return result;
    }

    /**
     * Big-endian unsigned read into a long, so FF FF FF FF gives 4294967295 rather than -1.
     */
    public static final long readUInt32(byte[] data, int offset) {
        long high = (long) (data[offset] & 0xff) << 24 | (long) (data[offset + 1] & 0xff) << 16 | (long) (data[offset + 2] & 0xff) << 8;
        return data[offset + 3] & 0xff | high;
    }

    /**
     * Shifts the first timestamp, and the second one too for header type 3, by delta modulo 2^33.
     * Header types -1 and 0 leave the packet untouched.
     */
    public static final void writeTimestamps(int offset, long delta, byte[] packet) {
        byte[] shared = ByteConstants.SHARED;
        int headerType = detectHeaderType(packet, offset);
        if (headerType >= 2) {
            int ptsOffset = offset + 9;
            writePtsAt(ptsOffset, wrap33Bit(readPtsAt(packet, ptsOffset) + delta), packet);
        }
        if (headerType == 3) {
            int dtsOffset = offset + 14;
            writePtsAt(dtsOffset, wrap33Bit(readPtsAt(packet, dtsOffset) + delta), packet);
        }
    }

    public static SimpleTask submitCallable(Callable callable, Executor executor) {
        TaskSource source = new TaskSource(17);
        try {
            executor.execute(new CallableRunnable(callable, 7, source));
        } catch (Exception e) {
            source.setException(new WrappedTaskException(e));
        }
        return (SimpleTask) source.task;
    }

    public static boolean requiresBoxing(PointerEventsMode mode) {
        return mode == PointerEventsMode.AUTO || mode == PointerEventsMode.BOX_ONLY;
    }

    public static boolean requiresUnboxing(PointerEventsMode mode) {
        return mode == PointerEventsMode.AUTO || mode == PointerEventsMode.BOX_NONE;
    }

    /**
     * Non-raw attributes are first copied with INFLEXIBLE flexibility, which decides the branch
     * taken.
     */
    public static SimpleProjectionBase createTypeProjection(TypeParameterInfo parameter, TypeAttributes attributes, LifecycleHolder eraser, ErasedType erasedUpperBound) {
        if (!attributes.isRaw) {
            attributes = TypeAttributes.copy(attributes, FlexibilityKind.INFLEXIBLE, false, null, null, 61);
        }
        int ordinal = attributes.flexibility.ordinal();
        VarianceKind invariant = VarianceKind.INVARIANT;
        if (ordinal != 0 && ordinal != 1) {
            if (ordinal == 2) {
                return new SimpleProjection(erasedUpperBound, invariant);
            }
            Logs.throwNoBranch();
            return null;
        }
        // A parameter that does not allow out variance is projected as the invariant Nothing type.
        if (!parameter.getVariance().allowsOut) {
            return new SimpleProjection(BuiltInsLookup.builtInsOf(parameter).nothingType(), invariant);
        }
        Collection parameters = erasedUpperBound.getTypeConstructor().getParameters();
        if (!parameters.isEmpty()) {
            return new SimpleProjection(erasedUpperBound, VarianceKind.OUT_VARIANCE);
        }
        return StarProjections.makeStarProjection(parameter, attributes);
    }

    // FNV-1a hash over the rest of a 188-byte packet, starting after the header data.
    public static int fnvHash(byte[] packet, int offset) {
        int headerEnd = offset + 9;
        int position;
        // The byte at offset + 8 gives how many header bytes follow offset + 9, and these are
        // skipped. With no room left the hash is just the start value.
        if (headerEnd < 188) {
            position = headerEnd + (packet[offset + 8] & 0xff);
        } else {
            position = 188;
        }
        // 2166136261 as a signed int and the 32-bit FNV prime. The int overflow in the multiply is
        // meant, as Java wraps it.
        int hash = -2128831035;
        for (; position < 188; position++) {
            hash = (hash ^ packet[position] & 0xff) * 16777619;
        }
        return hash;
    }

    public static SimpleTask forException(Exception ex) {
        SimpleTask task = new SimpleTask();
        // Completes under the lock, waking blocked waiters before callbacks run. An
        // already-complete task goes to the failure branch.
        synchronized (task.lock) {
            if (!task.complete) {
                task.complete = true;
                task.exception = ex;
                task.lock.notifyAll();
                task.notifyCallbacks();
                return task;
            }
        }
        Preconditions2.fail("Cannot set the error on a completed task.");
        return null;
    }

    public static SimpleTask forResult(Object result) {
        // Null and booleans return shared completed tasks instead of allocating, so these must
        // never be completed again.
        if (result == null) {
            return SimpleTask.NULL_TASK;
        }
        if (result instanceof Boolean) {
            SimpleTask task;
            if ((Boolean) result) {
                task = SimpleTask.TRUE_TASK;
            } else {
                task = SimpleTask.FALSE_TASK;
            }
            return task;
        }
        SimpleTask task = new SimpleTask();
        if (task.trySetResult(result)) {
            return task;
        }
        Preconditions2.fail("Cannot set the result of a completed task.");
        return null;
    }

    public static OverflowMode parseOverflow(String value, OverflowMode fallback) {
        String lower;
        if (value != null) {
            lower = value.toLowerCase(Locale.ROOT);
        } else {
            lower = null;
        }
        if (lower != null) {
            // Each case is the hashCode of the string compared below. The equals check guards
            // against hash collisions, and unknown values fall through to the fallback.
            switch (lower.hashCode()) {
                case -1217487446: {
                    if (!lower.equals("hidden")) {
                        break;
                    }
                    return OverflowMode.HIDDEN;
                }
                case -907680051: {
                    if (!lower.equals("scroll")) {
                        break;
                    }
                    return OverflowMode.SCROLL;
                }
                case 466743410: {
                    if (!lower.equals("visible")) {
                        break;
                    }
                    return OverflowMode.VISIBLE;
                }
            }
        }
        return fallback;
    }

    /**
     * The helpers argument is not used.
     */
    public static OverflowMode parseOverflowOrVisible(UtilityHelpers helpers, String value) {
        return parseOverflow(value, OverflowMode.VISIBLE);
    }

    // Wraps a value into the 33-bit timestamp range.
    public static long wrap33Bit(long value) {
        // 8589934592 is 2^33. Java % keeps the dividend's sign, so the second add and modulo fold
        // negatives into range, e.g. -1 becomes 8589934591.
        return (value % 8589934592L + 8589934592L) % 8589934592L;
    }

    public static PointerEventsMode parseDisplayMode(String mode) {
        if (mode == null) {
            return PointerEventsMode.AUTO;
        }
        // Hyphens become underscores, so "box-none" maps to BOX_NONE. An unknown name makes
        // valueOf throw IllegalArgumentException.
        String upper = mode.toUpperCase(Locale.US);
        return PointerEventsMode.valueOf(Strings.replace(upper, "-", "_"));
    }

    // Returns -1 if there is no valid header, otherwise 2 or 3 for the timestamp flags, or 0.
    public static int detectHeaderType(byte[] packet, int offset) {
        // Needs nine header bytes within 188, the 00 00 01 prefix, a byte at offset + 3 outside
        // the listed values, and the top two bits of offset + 6 equal to 10.
        if (offset + 9 > 188 ||
                ((int) packet[offset] != 0) ||
                ((int) packet[offset + 1] != 0) ||
                ((int) packet[offset + 2] != 1) ||
                ArrayUtils.contains(packet[offset + 3] & 0xFF,
                        new int[]{188, 190, 191, 240, 241, 242, 248, 255}) ||
                (packet[offset + 6] & 0xC0) != 0x80) {
            return -1;
        }

        int flags = (packet[offset + 7] & 0xFF) >> 6;

        // Each type also needs room for its five or ten timestamp bytes inside 188, otherwise 0 is
        // returned.
        if (flags == 2 && offset + 14 <= 188) return 2;
        if (flags == 3 && offset + 19 <= 188) return 3;
        return 0;
    }

    // Reads the 33-bit timestamp stored in bytes 6 to 10.
    public static long readPtsField(byte[] t) {
        return (((long) (t[6] & 0xFF)) << 25) |
                (((long) (t[7] & 0xFF)) << 17) |
                (((long) (t[8] & 0xFF)) << 9) |
                (((long) (t[9] & 0xFF)) << 1) |
                (((long) (t[10] & 0xFF)) >> 7);
    }

    // Reads a 33-bit timestamp stored in five bytes at the given offset.
    public static long readPtsAt(byte[] buf, int offset) {
        // Takes 3 + 8 + 7 + 8 + 7 = 33 bits and drops the low marker bit of bytes 0, 2 and 4.
        return ((buf[offset] & 0xff) >> 1 & 7) * 1073741824L + ((long) (buf[offset + 1] & 0xff) << 22)
                + ((long) ((buf[offset + 2] & 0xff) >> 1) << 15) + ((long) (buf[offset + 3] & 0xff) << 7)
                + ((buf[offset + 4] & 0xff) >> 1);
    }

    public static long toSigned33Bit(long value) {
        long pts = wrap33Bit(value);
        // Values from 2^32 upward count as negative, so 2^33 - 1 gives -1.
        return (pts >= 0x100000000L) ? pts - (1L << 33) : pts;
    }

    // Writes a timestamp into bytes 6 to 10.
    public static void writePtsField(long pts, byte[] t) {
        // Inverse of readPtsField for non-negative values. Bit 0 goes to the top of byte 10 and
        // that byte's low seven bits are kept.
        t[6] = (byte) ((pts / (1L << 25)) & 0xFF);
        t[7] = (byte) ((pts / (1L << 17)) & 0xFF);
        t[8] = (byte) ((pts / (1L << 9)) & 0xFF);
        t[9] = (byte) ((pts / (1L << 1)) & 0xFF);
        t[10] = (byte) (((pts & 0x1L) << 7) | (t[10] & 0x7F));
    }

    // Writes a timestamp into five bytes at the given offset.
    public static void writePtsAt(int offset, long pts, byte[] buf) {
        // The & 7 drops any bits above the 33rd.
        int ptsHigh = (int) ((pts / (1L << 30)) & 0x07);
        long ptsLow = pts % (1L << 30);

        // Keeps the high nibble of the first byte and sets the marker bits that readPtsAt skips.
        buf[offset] = (byte) ((buf[offset] & 0xF0) | (ptsHigh << 1) | 0x01);
        buf[offset + 1] = (byte) ((ptsLow >> 22) & 0xFF);
        buf[offset + 2] = (byte) ((((ptsLow >> 15) & 0x7F) << 1) | 0x01);
        buf[offset + 3] = (byte) ((ptsLow >> 7) & 0xFF);
        buf[offset + 4] = (byte) (((ptsLow & 0x7F) << 1) | 0x01);
    }

    @Override
    public long read(ExtractorSource input) {
        return -1L;
    }

    @Override
    public SeekMapInfo createSeekMap() {
        return new UnseekableMap(-9223372036854775807L);
    }

    @Override
    public double getTrimRatio(TrimType trimType) {
        // Switches on ordinal, so reordering TrimType changes the result. Ordinal 4 and any new
        // value log a warning and trim nothing.
        switch (trimType.ordinal()) {
            case 0: {
                return 0.0;
            }
            case 1:
            case 2:
            case 3:
            case 5: {
                return 1.0;
            }
            default: {
                Logging.w("NativeMemoryCacheTrimStrategy", "unknown trim type: %s", trimType);
                return 0.0;
            }
        }
    }

    @Override
    public void onTrimMemory(long value) {
    }

    @Override
    public Object get() {
        WallClock clock = new WallClock();
        HashMap map = new HashMap<>();
        Set flags = Collections.EMPTY_SET;
        if (flags == null) {
            Errors.throwNull("Null flags");
            return null;
        }
        map.put(PriorityLevel.DEFAULT, new BackendState(30000L, 86400000L, flags));
        if (flags == null) {
            Errors.throwNull("Null flags");
            return null;
        }
        map.put(PriorityLevel.HIGHEST, new BackendState(1000L, 86400000L, flags));
        if (flags == null) {
            Errors.throwNull("Null flags");
            return null;
        }
        NetworkCondition[] conditions = {NetworkCondition.DEVICE_IDLE};
        Set idleFlags = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(conditions)));
        if (idleFlags == null) {
            Errors.throwNull("Null flags");
            return null;
        }
        map.put(PriorityLevel.VERY_LOW, new BackendState(86400000L, 86400000L, idleFlags));
        // Every PriorityLevel needs an entry, so a new level must be added above or this fails.
        if (map.keySet().size() < PriorityLevel.values().length) {
            Preconditions2.fail("Not all priorities have been configured");
            return null;
        }
        new HashMap<>();
        return new JobConfig(clock, map);
    }
}
