/*
 * Groups unrelated static helpers with small interface implementations, and they share no state.
 * The helpers merge maps, binary-search a newline-separated suffix list, hand work to executors as
 * tasks, read unsigned integers, parse overflow and display modes, and build type projections. The
 * instance methods give a reader that always returns -1, a seek map that cannot seek, a trim-ratio
 * table and a job configuration keyed by priority.
 */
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
     * Returns target itself when source is empty. Otherwise source is written into target, or into
     * a new map when target is not mutable, so an immutable target is never changed. For example,
     * an immutable empty target merged with {a=1} yields a new map {a=1}.
     */
    public static final MutableMapField mergeMaps(Object target, Object source) {
        MutableMapField result = (MutableMapField) target;
        AbstractMap other = (MutableMapField) source;
        if (!other.isEmpty()) {
            if (!result.isMutable) {
                // An empty immutable target is replaced by a fresh map instead of being copied.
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
        // low and high bound the byte range still being searched, and each round examines the
        // entry that contains the midpoint.
        int high = entries.length;
        int low = 0;
        while (low < high) {
            int lineBreak;
            // Walks back from the midpoint to the preceding newline, or to -1 at the start of the
            // array, so start lands on the entry's first byte.
            for (lineBreak = (low + high) / 2; lineBreak > -1 && entries[lineBreak] != 10; lineBreak--) {}
            int start = lineBreak + 1;
            int offset = 1;
            int end;
            // Scans forward to the newline that ends the entry, so the array must end with a
            // newline.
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
            // Compares the bytes as unsigned values and inserts a dot between labels.
            // labelByteIndex is set to -1 after a label so that the increment following the dot
            // brings it back to 0. The loop stops on a mismatch, at the end of the entry or at the
            // end of the last label.
            while (true) {
                int labelByte;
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
                labelByteIndex = -1;
                expectDot = true;
            }
            // A positive difference means the labels sort after this entry, so the search
            // continues to the right.
            if (compareResult >= 0) {
                if (compareResult > 0) {
                    low = end + 1;
                    continue;
                }
                // When one side is a prefix of the other, the bytes left on each side decide.
                // Labels {co, uk} against entry co.uk leave 0 and 0, so the entry is returned,
                // while more label bytes left move the search right.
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
            // Reached when the labels sort before this entry, including when they run out first.
            high = lineBreak;
        }
        return null;
    }

    public static final void runOnExecutor(TaskSource source, TaskContinuation continuation, SimpleTask task, Executor executor) {
        SimpleTask nullTask = SimpleTask.NULL_TASK;
        try {
            // Only exceptions thrown by execute itself, such as a rejected submission, are caught
            // here and stored on source.
            executor.execute(new ContinuationRunnable(continuation, task, source, 0));
        } catch (Exception e) {
            source.setException(new WrappedTaskException(e));
        }
    }

    /**
     * Reads four bytes big-endian as an unsigned 32-bit value held in a long. For example, FF 00
     * 00 01 gives 4278190081. offset + 3 must lie inside data.
     */
    public static final long readUInt32(byte[] data, int offset) {
        long high = (long) (data[offset] & 0xff) << 24 | (long) (data[offset + 1] & 0xff) << 16 | (long) (data[offset + 2] & 0xff) << 8;
        return data[offset + 3] & 0xff | high;
    }

    /**
     * If execute throws, the returned task already carries that exception wrapped, so callers
     * always get a task back.
     */
    public static SimpleTask submitCallable(Callable callable, Executor executor) {
        TaskSource source = new TaskSource(17);
        try {
            executor.execute(new CallableRunnable(callable, 7, source));
        } catch (Exception e) {
            source.setException(new WrappedTaskException(e));
        }
        return (SimpleTask) source.task;
    }

    /**
     * AUTO is true here and in requiresUnboxing, while BOX_ONLY is true only here.
     */
    public static boolean requiresBoxing(PointerEventsMode mode) {
        return mode == PointerEventsMode.AUTO || mode == PointerEventsMode.BOX_ONLY;
    }

    /**
     * BOX_NONE is true only here.
     */
    public static boolean requiresUnboxing(PointerEventsMode mode) {
        return mode == PointerEventsMode.AUTO || mode == PointerEventsMode.BOX_NONE;
    }

    public static SimpleProjectionBase createTypeProjection(TypeParameterInfo parameter, TypeAttributes attributes, LifecycleHolder eraser, ErasedType erasedUpperBound) {
        // Attributes that are not raw are first copied with INFLEXIBLE flexibility, so only raw
        // attributes keep their own flexibility for the ordinal check below.
        if (!attributes.isRaw) {
            attributes = TypeAttributes.copy(attributes, FlexibilityKind.INFLEXIBLE, false, null, null, 61);
        }
        int ordinal = attributes.flexibility.ordinal();
        VarianceKind invariant = VarianceKind.INVARIANT;
        // Ordinals 0 and 1 go on to the variance checks, ordinal 2 projects the erased upper bound
        // invariantly, and any other ordinal reaches throwNoBranch.
        if (ordinal != 0 && ordinal != 1) {
            if (ordinal == 2) {
                return new SimpleProjection(erasedUpperBound, invariant);
            }
            Logs.throwNoBranch();
            return null;
        }
        // A parameter whose variance does not allow out is projected to the built-ins' nothing
        // type. Otherwise a bound with type parameters becomes an out projection, and one without
        // them becomes a star projection.
        if (!parameter.getVariance().allowsOut) {
            return new SimpleProjection(BuiltInsLookup.builtInsOf(parameter).nothingType(), invariant);
        }
        Collection parameters = erasedUpperBound.getTypeConstructor().getParameters();
        if (!parameters.isEmpty()) {
            return new SimpleProjection(erasedUpperBound, VarianceKind.OUT_VARIANCE);
        }
        return StarProjections.makeStarProjection(parameter, attributes);
    }

    public static SimpleTask forException(Exception ex) {
        SimpleTask task = new SimpleTask();
        // Marks the task complete and stores the exception under its lock, then wakes waiting
        // threads and runs the callbacks before returning.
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

    /**
     * null and Boolean results map to shared constant tasks, so these never yield a distinct
     * instance; any other value gets a new completed task.
     */
    public static SimpleTask forResult(Object result) {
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

    /**
     * Matching ignores case because the value is lowercased with Locale.ROOT, and equals guards
     * each hash case against collisions. For example, Scroll gives SCROLL, while auto or null
     * gives fallback.
     */
    public static OverflowMode parseOverflow(String value, OverflowMode fallback) {
        String lower;
        if (value != null) {
            lower = value.toLowerCase(Locale.ROOT);
        } else {
            lower = null;
        }
        if (lower != null) {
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

    public static OverflowMode parseOverflowOrVisible(UtilityHelpers helpers, String value) {
        // A null or unrecognised value gives VISIBLE.
        return parseOverflow(value, OverflowMode.VISIBLE);
    }

    /**
     * null gives AUTO. Otherwise the value is uppercased with Locale.US and hyphens become
     * underscores, so box-none maps to BOX_NONE, and an unknown name makes valueOf throw
     * IllegalArgumentException.
     */
    public static PointerEventsMode parseDisplayMode(String mode) {
        if (mode == null) {
            return PointerEventsMode.AUTO;
        }
        String upper = mode.toUpperCase(Locale.US);
        return PointerEventsMode.valueOf(Strings.replace(upper, "-", "_"));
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
        // Ordinal 0 gives 0.0 and ordinals 1, 2, 3 and 5 give 1.0. Ordinal 4 and any later one
        // fall to the default, which logs a warning and returns 0.0.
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
        // Fails when the map has fewer keys than there are PriorityLevel values, so every new
        // priority needs its own entry above.
        if (map.keySet().size() < PriorityLevel.values().length) {
            Preconditions2.fail("Not all priorities have been configured");
            return null;
        }
        new HashMap<>();
        return new JobConfig(clock, map);
    }
}
