/*
 * Each writeEntry opens the file in append mode, writes the time, a tab, the message and a
 * newline, then closes it again, so no handle stays open between entries.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends one line per entry, time and message, to a log file.
 */
public final class FileEntryWriter {
    public final int kind;
    public final File file;

    public FileEntryWriter(int kind, File file) {
        this.kind = kind;
        this.file = file;
    }

    public void writeEntry(long timeMs, String message) {
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(timeMs + "\t" + message + "\n");
        } catch (IOException e) {
            // A log that can't be written loses the entry.
        }
    }
}
