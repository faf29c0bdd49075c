/*
 * Both flags are volatile, so a write on one thread is seen by other threads without locking.
 */
package unnamed;

/** The lab's stuck-output simulation (log tags LegatoAudioSim and LegatoAudioGuard). */
public final class AudioSimulation {
    public static volatile boolean silenced;
    public static volatile boolean guardEnabled;
}
