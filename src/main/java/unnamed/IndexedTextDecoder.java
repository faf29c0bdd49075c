/*
 * Always decodes with windows-1252, whatever the table value is; the table number is only stored.
 */
package unnamed;

import java.nio.charset.Charset;

/**
 * A single-byte decoder; table 19 is windows-1252, which also stands for ISO-8859-1 and ASCII.
 */
public final class IndexedTextDecoder extends CharsetTextDecoder {
    public final int table;

    public IndexedTextDecoder(int table) {
        super(Charset.forName("windows-1252"), false);
        this.table = table;
    }
}
