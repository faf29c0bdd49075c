/*
 * normalize decomposes the title with NFD and lower-cases it in the root locale, then keeps only
 * letters and digits, so the accent marks split off by NFD disappear along with all punctuation. A
 * run of whitespace becomes one space, none is written at the start, and trim drops a trailing
 * one. For example, "Spider-Man  Café" gives "spiderman cafe".
 */
package unnamed;

import java.text.Normalizer;
import java.util.Locale;

import kotlin.text.Regex;

/**
 * The search form of a title: lower case, without accents, letters and digits kept, other
 * characters dropped and spaces collapsed. Titles with joining marks ("Spider-Man") are also
 * stored with the marks as spaces, so both forms are found.
 */
public final class TitleNormalizer {
    public static final Regex splitPattern = new Regex("[-_'’./&+:]");

    public static String normalize(String title) {
        String decomposed = Normalizer.normalize(title, Normalizer.Form.NFD).toLowerCase(Locale.ROOT);
        StringBuilder out = new StringBuilder(decomposed.length());
        for (int i = 0; i < decomposed.length(); i++) {
            char c = decomposed.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                out.append(c);
            } else if (Character.isWhitespace(c) && out.length() > 0 && out.charAt(out.length() - 1) != ' ') {
                out.append(' ');
            }
        }
        return out.toString().trim();
    }
}
