/*
 * Wraps a java.util.regex Pattern for whole-input matching and replace-all, keeping it in an
 * untyped field. The constructors that take a pattern string compile it and set flavor to 1. The
 * no-argument and boolean constructors set flavor to 0 and leave pattern null, and only toString
 * handles that state, giving "null". match, matches2 and replace all cast pattern to Pattern, so
 * they need a compiled pattern.
 */
package unnamed;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexWrapper implements Serializable {
    public final int flavor;
    public Object pattern;

    public RegexWrapper(String s, int option) {
        this.flavor = 1;
        // CASE_INSENSITIVE | UNICODE_CASE, whatever option is passed
        Pattern compile = Pattern.compile(s, 66);
        compile.getClass();
        this.pattern = compile;
    }

    public RegexWrapper(String s) {
        this.flavor = 1;
        Pattern compile = Pattern.compile(s);
        compile.getClass();
        this.pattern = compile;
    }

    public RegexWrapper() {
        this.flavor = 0;
    }

    public RegexWrapper(boolean z) {
        this.flavor = 0;
    }

    public MatchResult match(CharSequence input) {
        input.getClass();
        Matcher m = ((Pattern) pattern).matcher(input);
        m.getClass();
        // Requires the whole input to match, so a partial hit still returns null.
        if (!m.matches()) {
            return null;
        }
        return new MatchResult(m, input);
    }

    public boolean matches2(CharSequence input) {
        input.getClass();
        return ((Pattern) pattern).matcher(input).matches();
    }

    public String toString() {
        switch (this.flavor) {
            case 0: {
                String s = String.valueOf(pattern);
                return s;
            }
            default: {
                String s = ((Pattern) pattern).toString();
                s.getClass();
                return s;
            }
        }
    }

    public String replace(String input, String replacement) {
        // Every match is replaced, and group references in replacement are expanded by
        // Matcher.replaceAll.
        String result = ((Pattern) pattern).matcher(input).replaceAll(replacement);
        result.getClass();
        return result;
    }
}
