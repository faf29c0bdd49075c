/*
 * Reads the process's resident memory from the Linux status file.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class ResidentMemory {
    /**
     * The process's resident set in KiB (VmRSS in /proc/self/status), or 0 when it can't be read.
     */
    public static long readRss() {
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/self/status"))) {
                if (line.startsWith("VmRSS:")) {
                    // Removing every non-digit turns "VmRSS:   12345 kB" into "12345".
                    return Long.parseLong(line.replaceAll("\\D", ""));
                }
            }
        } catch (IOException e) {
            // Without /proc there is no reading.
        }
        return 0;
    }
}
