/*
 * Measures loudness frame by frame. Each channel's sample passes through the two K-weighting
 * biquads, and the squared outputs are summed across channels. Every blockSize frames, the mean
 * becomes one block energy. averageEnergy averages the newest blocks, and momentaryLoudness turns
 * the last four into LUFS.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A BS.1770 meter: K-weighted frames summed over the channels into 100 ms blocks. Momentary
 * loudness is the last 4 blocks (400 ms), short-term the last 30 (3 s). keepAll keeps every block
 * for the integrated loudness; otherwise only the last 30 are kept.
 */
public final class LoudnessMeter {
    public final BiquadFilter firstStage;
    public final BiquadFilter secondStage;
    public final int blockSize;
    public final boolean keepAll;
    public int sampleCount;
    public double energySum;
    public int blockCount;
    public final ArrayList<Double> blockEnergies = new ArrayList<>();

    public LoudnessMeter(int sampleRate, int channels, boolean keepAll) {
        this.keepAll = keepAll;
        // A tenth of the sample rate gives 100 ms blocks, such as 4800 frames at 48 kHz; max keeps
        // the size at least 1 for rates below 10.
        blockSize = Math.max(1, sampleRate / 10);
        // the high shelf of the K-weighting
        double k = Math.tan(Math.PI * 1681.974450955533 / sampleRate);
        double q = 0.7071752369554196;
        double vh = Math.pow(10.0, 3.999843853973347 / 20.0);
        double vb = Math.pow(vh, 0.4996667741545416);
        double a0 = 1.0 + k / q + k * k;
        firstStage = new BiquadFilter((vh + vb * k / q + k * k) / a0, 2.0 * (k * k - vh) / a0,
                (vh - vb * k / q + k * k) / a0, 2.0 * (k * k - 1.0) / a0, (1.0 - k / q + k * k) / a0, channels);
        // and its high pass
        k = Math.tan(Math.PI * 38.13547087602444 / sampleRate);
        q = 0.5003270373238773;
        a0 = 1.0 + k / q + k * k;
        secondStage = new BiquadFilter(1.0, -2.0, 1.0, 2.0 * (k * k - 1.0) / a0, (1.0 - k / q + k * k) / a0, channels);
    }

    public void process(float[] frame) {
        double sum = 0.0;
        // The channel count comes from the first stage's state array, so frame must hold at least
        // that many samples or indexing throws.
        for (int ch = 0; ch < firstStage.state.length; ch++) {
            double y = secondStage.process(ch, firstStage.process(ch, frame[ch]));
            sum += y * y;
        }
        energySum += sum;
        if (++sampleCount == blockSize) {
            blockEnergies.add(energySum / blockSize);
            // Without keepAll the list is cut back to 30 whenever it reaches 31, while blockCount
            // keeps counting every block.
            if (!keepAll && blockEnergies.size() > 30) {
                blockEnergies.remove(0);
            }
            blockCount++;
            sampleCount = 0;
            energySum = 0.0;
        }
    }

    /** The mean energy of the last n blocks (fewer when fewer were measured). */
    public double averageEnergy(int n) {
        int size = blockEnergies.size();
        double sum = 0.0;
        for (int i = Math.max(0, size - n); i < size; i++) {
            sum += blockEnergies.get(i);
        }
        // Blocks 1, 2 and 3 with n = 2 give (2 + 3) / 2 = 2.5. With no blocks, or n = 0, this is 0
        // / 0, which is NaN.
        return sum / Math.min(n, size);
    }

    /** NaN until 400 ms are measured. */
    public double momentaryLoudness() {
        // The gate uses blockCount, not the list size, so trimming the list to 30 blocks doesn't
        // affect it.
        return blockCount < 4 ? Double.NaN : LoudnessMath.toLufs(averageEnergy(4));
    }
}
