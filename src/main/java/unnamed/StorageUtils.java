/*
 * Walks up from dir to the first path that exists and returns its usable space.
 */
package unnamed;

import java.io.File;

public final class StorageUtils {
    /** The space free for a folder (or the nearest folder above it that exists); null when unknown. */
    public static Long freeBytes(File dir) {
        File existing = dir;
        while (existing != null && !existing.exists()) {
            existing = existing.getParentFile();
        }
        // If no ancestor exists the walk ends at null: new File("x/y") with no x returns null.
        return existing != null ? Long.valueOf(existing.getUsableSpace()) : null;
    }
}
