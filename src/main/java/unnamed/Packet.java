/*
 * Holds one packet and the facts read while parsing it. Every field except clock is fixed at
 * construction. PacketState.emit uses pat, keyframe and clock to mark start points, and when
 * hasPayload is set it counts 188 - payloadStart payload bytes.
 */
package unnamed;

import java.util.List;

/** One re-timed 188-byte packet on its way to the ring. */
public final class Packet {
    public final byte[] data;
    public final int pid;
    public final boolean hasPayload;
    public final boolean keyframe;
    public final boolean pat;
    public final boolean pmt;
    public final boolean unitStart;
    public final int payloadStart;
    public final List marks;
    /** The clock track's re-timed DTS, when the packet carries one. */
    public Long clock;

    public Packet(byte[] data, int pid, boolean hasPayload, boolean keyframe, boolean pat, boolean pmt, boolean unitStart,
            int payloadStart, List marks) {
        this.data = data;
        this.pid = pid;
        this.hasPayload = hasPayload;
        this.keyframe = keyframe;
        this.pat = pat;
        this.pmt = pmt;
        this.unitStart = unitStart;
        this.payloadStart = payloadStart;
        this.marks = marks;
    }
}
