/*
 * Holds the declaration pattern and the label table that GuideTextReader consults.
 * DECLARATION_REGEX finds an encoding attribute inside "<?xml ... >" in either quote style and
 * captures the label as group 1. ALIASES maps each known label to its canonical charset name.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import kotlin.text.Regex;

/**
 * The encoding an XML declaration names: its label, lower case, to the charset GuideTextReader
 * decodes with. Labels missing here are read as UTF-8.
 */
public final class CharsetDetection {
    /**
     * Example: <?xml version="1.0" encoding="ISO-8859-1"?> captures ISO-8859-1, whose lower-case
     * form maps to windows-1252.
     */
    public static final Regex DECLARATION_REGEX = new Regex("<\\?xml[^>]*?encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']");
    public static final Map ALIASES = new HashMap();

    static {
        // Each row starts with its canonical name, which is repeated as the first label so that it
        // maps to itself. For example, "utf-16" maps to "utf-16le".
        String[][] labels = {
                {"utf-8", "utf-8", "utf8", "unicode-1-1-utf-8"},
                {"windows-1252", "windows-1252", "cp1252", "x-cp1252", "iso-8859-1", "iso8859-1", "latin1", "l1",
                        "iso_8859-1", "us-ascii", "ascii"},
                {"utf-16le", "utf-16le", "utf-16"},
                {"utf-16be", "utf-16be"},
                {"iso-8859-2", "iso-8859-2", "latin2"}, {"iso-8859-5", "iso-8859-5"}, {"iso-8859-7", "iso-8859-7", "greek"},
                {"iso-8859-9", "iso-8859-9", "latin5"}, {"iso-8859-15", "iso-8859-15", "latin-9"},
                {"windows-1250", "windows-1250", "cp1250"}, {"windows-1251", "windows-1251", "cp1251"},
                {"windows-1253", "windows-1253"}, {"windows-1254", "windows-1254"}, {"windows-1256", "windows-1256"},
                {"koi8-r", "koi8-r"}, {"koi8-u", "koi8-u"},
                {"shift_jis", "shift_jis", "sjis"}, {"euc-jp", "euc-jp"}, {"euc-kr", "euc-kr"},
                {"gbk", "gbk", "gb2312"}, {"gb18030", "gb18030"}, {"big5", "big5"},
        };
        for (String[] names : labels) {
            // Starting at 1 skips the canonical name in slot 0. A label listed in two rows would
            // take the later row's name.
            for (int i = 1; i < names.length; i++) {
                ALIASES.put(names[i], names[0]);
            }
        }
    }
}
