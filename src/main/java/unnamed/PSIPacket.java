/*
 * Holds a buffer of known length for one PID. PacketState.feed copies bytes into it until filled
 * reaches length.
 */
package unnamed;

/** A PAT or PMT section being collected across packets. */
public final class PSIPacket {
    public final byte[] data;
    public final int pid;
    public final int length;
    public int filled;

    public PSIPacket(byte[] data, int pid, int length) {
        this.data = data;
        this.pid = pid;
        this.length = length;
    }
}
