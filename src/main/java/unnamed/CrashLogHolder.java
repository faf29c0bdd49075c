/*
 * A single static slot for the crash log writer, shared by all code that reads it.
 */
package unnamed;

public final class CrashLogHolder {
    /** The crash log once one is open; null until then. */
    public static FileEntryWriter writer;
}
