/*
 * Benchmarks Scrypt.scrypt by timing repeated derivations of a fixed password and salt and logging
 * results under the tag LegatoKdf. run rejects out-of-range cost parameters with a warning and
 * returns without any run. Each run forces a garbage collection, records heap in use and resident
 * memory, then calls scrypt with an RssSampler and a HeapSampler that share Ref holders seeded
 * with those starting values; the holders are read after the call. A line is logged per run, and a
 * final summary gives median, minimum and maximum times with the last heap change and the largest
 * resident memory change.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;

public final class KdfBenchmark implements Runnable {
    public final int runCount;
    public final int costExponent;
    public final int blockSize;
    public final int parallelism;

    public KdfBenchmark(int runCount, int costExponent, int blockSize, int parallelism) {
        this.runCount = runCount;
        this.costExponent = costExponent;
        this.blockSize = blockSize;
        this.parallelism = parallelism;
    }

    @Override
    public final void run() {
        int logN = this.costExponent;
        // Clamping the exponent to 0..30 keeps the shift inside int, e.g. 14 gives 16384 and 40
        // gives 2^30, which the bounds check then rejects; the log still shows the raw exponent.
        int n = 1 << RangesKt.coerceIn(logN, 0, 30);
        int r = this.blockSize;
        int p = this.parallelism;

        // Accepts N from 1024 to 65536, r from 1 to 16, p from 1 to 4, and 128 * N * r at most
        // 67108864, computed in long; N = 65536 with r = 8 fits exactly, r = 9 is rejected.
        if (n < 1024 || n > 65536 || (n - 1 & n) != 0 || r < 1 || r >= 17 || p < 1 || p >= 5 || (long) n * 128 * r > 67108864) {
            Log.w("LegatoKdf", "cost out of bounds: N=2^" + logN + " r=" + r + " p=" + p);
            return;
        }

        Runtime runtime = Runtime.getRuntime();
        int runCount = this.runCount;
        // The summary reads the middle, first and last sorted times, so runCount must be at least
        // 1.
        long[] timesMillis = new long[runCount];

        // Fixed UTF-8 password and salt bytes 0 to 15 make every run derive from the same input.
        String passwordString = "correct horse battery";
        Charset charset = Charsets.UTF_8;
        byte[] passwordBytes = passwordString.getBytes(charset);
        passwordBytes.getClass();

        byte[] salt = new byte[16];
        int i = 0;
        while (i < 16) {
            salt[i] = (byte) i;
            i++;
        }

        // Collecting first keeps garbage from earlier work out of the baseline resident memory.
        System.gc();
        long baselineRss = ResidentMemory.readRss();
        double maxPeakDeltaKb = 0.0;
        double lastHeapDeltaMb = 0.0;

        i = 0;
        while (i < runCount) {
            // Collecting before each run keeps heapBefore from counting garbage left by the
            // previous run.
            System.gc();
            long heapBefore = runtime.totalMemory() - runtime.freeMemory();

            Ref.LongRef maxRssHolder = new Ref.LongRef();
            maxRssHolder.element = ResidentMemory.readRss();

            Ref.IntRef yield = new Ref.IntRef();
            RssSampler rssSampler = new RssSampler(yield, 4, maxRssHolder);

            Ref.LongRef bestHeapHolder = new Ref.LongRef();
            bestHeapHolder.element = heapBefore;
            HeapSampler heapSampler = new HeapSampler(bestHeapHolder, 1, runtime);

            long start = SystemClock.elapsedRealtimeNanos();

            // Derives 32 bytes; the output is discarded, since only time and memory are measured.
            Scrypt.scrypt(
                    passwordBytes,
                    salt,
                    n,
                    r,
                    p,
                    32,
                    rssSampler,
                    heapSampler
            );

            // Integer division truncates, so 1,999,999 ns counts as 1 ms.
            long elapsedMillis = (SystemClock.elapsedRealtimeNanos() - start) / 1000000L;
            // Measured against the baseline taken before all runs, not against this run's start.
            double peakRssDeltaKb = (maxRssHolder.element - baselineRss) / 1024.0;
            timesMillis[i] = elapsedMillis;

            long heapDelta = bestHeapHolder.element - heapBefore;
            // Bytes to MiB, e.g. 33554432 bytes becomes 32.0.
            lastHeapDeltaMb = heapDelta / 1048576.0;

            if (peakRssDeltaKb > maxPeakDeltaKb) {
                maxPeakDeltaKb = peakRssDeltaKb;
            }

            // Arrays.copyOf only builds the varargs array; each value prints with one decimal.
            String heapStr = String.format("%.1f", Arrays.copyOf(new Object[]{lastHeapDeltaMb}, 1));
            String rssStr = String.format("%.1f", Arrays.copyOf(new Object[]{peakRssDeltaKb}, 1));
            long timestamp = SystemClock.elapsedRealtime();

            StringBuilder logBuilder = new StringBuilder("run ").append(i + 1).append("/").append(runCount).append(" N=2^");
            logBuilder.append(logN).append(" r=").append(r).append(" p=");
            logBuilder.append(p);
            logBuilder.append(" ms=");
            logBuilder.append(elapsedMillis);
            logBuilder.append(" heapMiB=").append(heapStr).append(" peakRssMiB=+").append(rssStr);
            logBuilder.append(" t=");
            logBuilder.append(timestamp);

            Log.i("LegatoKdf", logBuilder.toString());

            i++;
        }

        Long[] runTimesBoxed = new Long[runCount];
        int idx = 0;
        while (idx < runCount) {
            runTimesBoxed[idx] = timesMillis[idx];
            idx++;
        }

        Comparable[] comparables = (Comparable[]) runTimesBoxed;
        // After the ascending sort, index runCount / 2 is the true median for an odd count (5 runs
        // gives index 2) and the upper middle value for an even count (4 runs also gives index 2).
        if (comparables.length > 1) {
            Arrays.sort(comparables);
        }

        List timesList = Arrays.asList(runTimesBoxed);
        timesList.getClass();

        Object p50 = timesList.get(runCount / 2);
        Object minObj = CollectionsKt.first(timesList);
        Object maxObj = CollectionsKt.last(timesList);

        // The summary's heap figure is the last run's change, while its resident memory figure is
        // the largest over all runs.
        String lastHeapStr = String.format("%.1f", Arrays.copyOf(new Object[]{lastHeapDeltaMb}, 1));
        String peakRssStr = String.format("%.1f", Arrays.copyOf(new Object[]{maxPeakDeltaKb}, 1));
        // Maximum heap in whole MiB, truncated.
        long maxHeapMb = runtime.maxMemory() / 1048576L;

        StringBuilder summaryBuilder = new StringBuilder("done ").append(runCount).append(" runs N=2^").append(logN).append(" r=");
        summaryBuilder.append(r).append(" p=").append(p).append(" ms p50=");
        summaryBuilder.append(p50);
        summaryBuilder.append(" min=");
        summaryBuilder.append(minObj);
        summaryBuilder.append(" max=");
        summaryBuilder.append(maxObj);
        summaryBuilder.append(" heapMiB=");
        summaryBuilder.append(lastHeapStr);
        summaryBuilder.append(" peakRssMiB max=+");
        summaryBuilder.append(peakRssStr);
        summaryBuilder.append(" maxHeapMiB=");
        summaryBuilder.append(maxHeapMb);

        Log.i("LegatoKdf", summaryBuilder.toString());
    }
}
