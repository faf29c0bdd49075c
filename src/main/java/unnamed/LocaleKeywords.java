/*
 * Reads and edits the Unicode keywords of an ICU locale, staging edits in a builder created on
 * first write and reused afterwards. The dirty flag marks pending edits, and buildLocale, run
 * before every read or write, folds them back into locale; builder failures surface as ErrorResult
 * with code 6.
 */
package unnamed;

import android.icu.util.ULocale;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class LocaleKeywords {

    public ULocale locale;

    public ULocale.Builder builder = null;
    public boolean dirty = false;

    public LocaleKeywords(ULocale locale) {
        this.locale = locale;
    }

    public LocaleKeywords() {
    }

    public final void buildLocale() {
        if (dirty) {
            try {
                locale = builder.build();
            } catch (RuntimeException e) {
                throw new ErrorResult(e.getMessage(), 6);
            }
            dirty = false;
        }
    }

    public final HashMap<String, String> getKeywords() {
        buildLocale();
        HashMap<String, String> keywords = new HashMap<>();
        Iterator<String> keys = locale.getKeywords();
        if (keys != null) {
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys found in KeywordAliases.names are reported under their mapped name and
                // others under the raw key, while the value is still looked up by the raw key.
                String name = KeywordAliases.names.containsKey(key) ? (String) KeywordAliases.names.get(key) : key;
                keywords.put(name, locale.getKeywordValue(key));
            }
        }
        return keywords;
    }

    public final void setKeyword(String keyword, ArrayList<String> values) {
        buildLocale();
        if (builder == null) {
            builder = new ULocale.Builder().setLocale(locale);
        }
        try {
            // Multiple values are joined with hyphens, so ["a", "b"] becomes "a-b".
            builder.setUnicodeLocaleKeyword(keyword, TextUtils.join("-", values));
        } catch (RuntimeException e) {
            throw new ErrorResult(e.getMessage(), 6);
        }
        dirty = true;
    }
}
