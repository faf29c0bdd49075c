/*
 * droppedHistory holds one Integer per join, and PacketState.flush increments its last entry.
 */
package unnamed;

import java.util.ArrayList;

/** Packets skipped as replayed content, and the packets dropped while joining each upstream. */
public final class PacketCounter {
    public int skipped;
    public final ArrayList droppedHistory = new ArrayList();
}
