/*
 * Holds the recorder's sequence number from when it was scheduled. When it runs, it dispatches a
 * tick stamped with the recorder's clock only if that number is still current, so a timer that has
 * since been replaced does nothing.
 */
package unnamed;

/** The recorder's timer: a tick, unless a later timer took its place. */
public final class TimerRunnable implements Runnable {
    public final int kind;
    public final long seq;
    public final LiveRecorder recorder;

    public TimerRunnable(int kind, long seq, LiveRecorder recorder) {
        this.kind = kind;
        this.seq = seq;
        this.recorder = recorder;
    }

    @Override
    public void run() {
        if (recorder.upstreamSeq == seq) {
            recorder.dispatchEvent(new TickEvent(((Number) recorder.clock.invoke()).longValue()));
        }
    }
}
