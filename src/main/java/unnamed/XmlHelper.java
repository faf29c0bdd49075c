package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import kotlin.text.CharsKt;

public abstract class XmlHelper {
    public static final String[] TAG_INDEX_NAMES = {"amp", "lt", "gt", "quot", "apos"};
    public static final int[] DAYS_IN_MONTH = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    public static final String[] ATTRIBUTE_NAMES = {"id", "channel", "start", "stop", "src", "system"};
    public static final String[] ELEMENT_NAMES = {"", "title", "desc", "category", "episode-num", "display-name", "new", "icon"};
    public static final String[] CLOSING_TAGS;

    static {
        Collection collection = new ArrayList<>(ELEMENT_NAMES.length);
        int length = ELEMENT_NAMES.length;
        for (int i = 0; i < length; i++) {
            collection.add("</" + ELEMENT_NAMES[i] + ">");
        }
        CLOSING_TAGS = (String[]) collection.toArray(new String[0]);
    }

    // Index of the element name in s[start, end) within ELEMENT_NAMES, or 0 if unknown.
    public static final int elementIndex(int start, int end, String s) {
        int length = end - start;
        for (int index = 1; index < 8; index++) {
            String name = ELEMENT_NAMES[index];
            if (name.length() == length && s.regionMatches(start, name, 0, length)) {
                return index;
            }
        }
        return 0;
    }

    public static final String unescape(String value) {
        if (value.indexOf('<') >= 0) {
            StringBuilder unescaped2 = new StringBuilder(value.length());
            int start = 0;
            while (start < value.length()) {
                int tagStart = value.indexOf('<', start);
                if (tagStart < 0) {
                    unescaped2.append(value, start, value.length());
                    break;
                }
                int tagEnd = value.indexOf('>', tagStart + 1);
                if (tagEnd < 0) {
                    unescaped2.append(value, start, value.length());
                    break;
                }
                unescaped2.append(value, start, tagStart);
                start = tagEnd + 1;
            }
            value = unescaped2.toString();
        }
        if (value.indexOf('&') >= 0) {
            StringBuilder unescaped3 = new StringBuilder(value.length());
            int valueEnd = value.length();
            int index = 0;
            while (index < valueEnd) {
                int amp2 = value.indexOf('&', index);
                if (amp2 < 0) {
                    unescaped3.append(value, index, valueEnd);
                    break;
                }
                unescaped3.append(value, index, amp2);
                int valueEnd2 = value.length();
                int textEnd = -1;
                int amp3 = amp2 + 1;
                entity:
                if (amp3 < valueEnd2 && value.charAt(amp3) == '#') {
                    int off = amp2 + 2;
                    if (off < valueEnd2 && value.charAt(off) == 'x') {
                        int textStart = amp2 + 3;
                        int off2 = textStart;
                        while (off2 < valueEnd2 && off2 - textStart < 6) {
                            char c = value.charAt(off2);
                            if (!(('0' <= c && c < ':') || ('a' <= c && c < 'g') || ('A' <= c && c < 'G'))) {
                                break;
                            }
                            off2++;
                        }
                        if (textStart < off2 && off2 < valueEnd2 && value.charAt(off2) == ';') {
                            textEnd = off2;
                            break entity;
                        }
                    }
                    int textStart2 = off;
                    int off3 = textStart2;
                    while (off3 < valueEnd2 && off3 - textStart2 < 7 && '0' <= value.charAt(off3) && value.charAt(off3) < ':') {
                        off3++;
                    }
                    if (textStart2 < off3 && off3 < valueEnd2 && value.charAt(off3) == ';') {
                        textEnd = off3;
                    }
                } else {
                    int e = 0;
                    while (true) {
                        if (e >= 5) {
                            break;
                        }
                        String entityName = TAG_INDEX_NAMES[e];
                        if (value.startsWith(entityName, amp3) && entityName.length() + amp3 < valueEnd2 && value.charAt(entityName.length() + amp3) == ';') {
                            textEnd = entityName.length() + amp3;
                            break;
                        }
                        e++;
                    }
                }
                if (textEnd < 0) {
                    unescaped3.append('&');
                    index = amp3;
                } else {
                    String text = value.substring(amp3, textEnd);
                    if (text.charAt(0) == '#') {
                        int codePoint;
                        if (text.length() > 1 && text.charAt(1) == 'x') {
                            CharsKt.checkRadix(16);
                            codePoint = Integer.parseInt(text.substring(2), 16);
                        } else {
                            CharsKt.checkRadix(10);
                            codePoint = Integer.parseInt(text.substring(1), 10);
                        }
                        if (codePoint == 9 || codePoint == 10 || codePoint == 13 || 32 <= codePoint && codePoint < 55296 || 57344 <= codePoint && codePoint < 65534 || 65536 <= codePoint && codePoint < 1114112) {
                            unescaped3.appendCodePoint(codePoint);
                        }
                    } else {
                        String replacement;
                        switch (text.hashCode()) {
                            case 96708:
                                replacement = text.equals("amp") ? "&" : "'";
                                break;
                            case 3309:
                                replacement = text.equals("gt") ? ">" : "'";
                                break;
                            case 3464:
                                replacement = text.equals("lt") ? "<" : "'";
                                break;
                            case 3482377:
                                replacement = text.equals("quot") ? "\"" : "'";
                                break;
                            default:
                                replacement = "'";
                                break;
                        }
                        unescaped3.append(replacement);
                    }
                    index = textEnd + 1;
                }
            }
            return unescaped3.toString();
        }
        return value;
    }

    public static final String cleanText(int limit, String rawText) {
        String raw;
        String strValue;
        long maxInputBytes = limit * 8L + 64L;
        if (rawText.length() > maxInputBytes) {
            raw = rawText.substring(0, (int) maxInputBytes);
        } else {
            raw = rawText;
        }
        if (raw.indexOf("<![CDATA[") >= 0) {
            StringBuilder unescaped = new StringBuilder(raw.length());
            int start = 0;
            while (start < raw.length()) {
                int begin = raw.indexOf("<![CDATA[", start);
                if (begin < 0) {
                    unescaped.append(unescape(raw.substring(start)));
                    break;
                }
                unescaped.append(unescape(raw.substring(start, begin)));
                int start2 = begin + 9;
                int e = raw.indexOf("]]>", start2);
                unescaped.append(raw, start2, e < 0 ? raw.length() : e);
                start = e < 0 ? raw.length() : e + 3;
            }
            strValue = unescaped.toString();
        } else {
            strValue = unescape(raw);
        }
        int i = 0;
        while (true) {
            if (i >= strValue.length()) {
                break;
            } else if (isInvalidXmlChar(strValue.charAt(i))) {
                StringBuilder characters = new StringBuilder(strValue.length());
                for (int i2 = 0; i2 < strValue.length(); i2++) {
                    char c = strValue.charAt(i2);
                    if (!isInvalidXmlChar(c)) {
                        characters.append(c);
                    }
                }
                strValue = characters.toString();
                break;
            } else {
                i++;
            }
        }
        String strValue2 = trimXmlWhitespace(strValue);
        if (strValue2.length() <= limit) {
            return strValue2;
        }
        char splitAt = strValue2.charAt(limit - 1);
        // Do not cut a surrogate pair in half.
        return strValue2.substring(0, (55296 <= splitAt && splitAt < 56320) ? limit - 1 : limit);
    }

    // Parses count decimal digits starting at offset; -1 if any of them is missing or not a digit.
    public static final int parseDigits(int offset, int count, String s) {
        int value = 0;
        for (int i = offset; i < offset + count; i++) {
            int c = -1;
            if (i >= 0 && i < s.length()) {
                c = s.charAt(i);
            }
            int digit = c - '0';
            if (digit < 0 || digit > 9) {
                return -1;
            }
            value = (value * 10) + digit;
        }
        return value;
    }

    public static final boolean isInvalidXmlChar(char kar) {
        return kar <= '\b' || kar == 11 || kar == '\f' || ('\u000e' <= kar && kar < ' ') || kar == 127 || kar == 65534 || kar == 65535;
    }

    public static final boolean isXmlWhitespace(char kar) {
        return kar == ' ' || kar == 160 || kar == 5760 || kar == 8239 || kar == 8287 || kar == 12288 || kar == 65279 || kar == 8232 || kar == 8233 || ((9 <= kar && kar < 14) || (8192 <= kar && kar < 8203));
    }

    public static final String trimXmlWhitespace(String string) {
        int start = 0;
        int end = string.length();
        while (start < end && isXmlWhitespace(string.charAt(start))) {
            start++;
        }
        while (end > start && isXmlWhitespace(string.charAt(end - 1))) {
            end--;
        }
        return (start == 0 && end == string.length()) ? string : string.substring(start, end);
    }

    public static final Integer parseEpisodeNumber(String string) {
        int i = 0;
        while (i < string.length() && i < 5 && '0' <= string.charAt(i) && string.charAt(i) < ':') {
            i++;
        }
        if (i == 0 || i > 4) {
            return null;
        }
        int episode = Integer.parseInt(string.substring(0, i));
        if (i == string.length()) {
            return Integer.valueOf(episode + 1);
        }
        if (string.charAt(i) != '/') {
            return null;
        }
        int episodeCountStart = i + 1;
        int episodeCountEnd = episodeCountStart;
        while (episodeCountEnd < string.length() && '0' <= string.charAt(episodeCountEnd) && string.charAt(episodeCountEnd) < ':') {
            episodeCountEnd++;
        }
        int episodeCountLen = episodeCountEnd - episodeCountStart;
        if (1 <= episodeCountLen && episodeCountLen <= 4 && episodeCountEnd == string.length()) {
            return Integer.valueOf(episode + 1);
        }
        return null;
    }

    // Reads the attributes of a start tag from offset i up to its '>' or "/>".
    public static final boolean parseTagAttributes(String str, int i, TagMatcher tagMatcher) {
        String[] strArr = (String[]) tagMatcher.attributeValues;
        Arrays.fill(strArr, null);
        int length = str.length();
        int j = i;
        while (true) {
            if (j < length) {
                char c = str.charAt(j);
                if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                    j++;
                    continue;
                }
            }
            if (j >= length) {
                return false;
            }
            char c2 = str.charAt(j);
            if (c2 == '>') {
                tagMatcher.position = j + 1;
                tagMatcher.selfClosing = false;
                return true;
            }
            int next;
            if (c2 != '/') {
                int nameEnd;
                for (nameEnd = j; nameEnd < length; nameEnd++) {
                    char c3 = str.charAt(nameEnd);
                    if (c3 == '=' || c3 == ' ' || c3 == '\n' || c3 == '\r' || c3 == '\t' || c3 == '>' || c3 == '/') {
                        break;
                    }
                }
                if (nameEnd >= length) {
                    return false;
                }
                int nameLength = nameEnd - j;
                int attribute = 0;
                while (true) {
                    if (attribute >= 6) {
                        attribute = -1;
                        break;
                    }
                    String name = ATTRIBUTE_NAMES[attribute];
                    if (name.length() == nameLength && str.regionMatches(j, name, 0, nameLength)) {
                        break;
                    }
                    attribute++;
                }
                for (j = nameEnd; j < length; j++) {
                    char c4 = str.charAt(j);
                    if (c4 != ' ' && c4 != '\n' && c4 != '\r' && c4 != '\t') {
                        break;
                    }
                }
                if (j >= length) {
                    return false;
                }
                if (str.charAt(j) != '=') {
                    continue;
                }
                while (++j < length) {
                    char c5 = str.charAt(j);
                    if (c5 != ' ' && c5 != '\n' && c5 != '\r' && c5 != '\t') {
                        break;
                    }
                }
                if (j >= length) {
                    return false;
                }
                char quote = str.charAt(j);
                int quoteChar = 39;
                if (quote == '"' || quote == '\'') {
                    if (quote == '"') {
                        quoteChar = 34;
                    }
                    j++;
                    int valueEnd = str.indexOf((char) quoteChar, j);
                    if (valueEnd < 0) {
                        return false;
                    }
                    if (attribute >= 0 && strArr[attribute] == null) {
                        strArr[attribute] = str.substring(j, valueEnd);
                    }
                    j = valueEnd + 1;
                    continue;
                }
                for (next = j; next < length; next++) {
                    char c6 = str.charAt(next);
                    if (c6 == ' ' || c6 == '\n' || c6 == '\r' || c6 == '\t' || str.charAt(next) == '>') {
                        break;
                    }
                }
                if (next >= length) {
                    return false;
                }
                if (attribute >= 0 && strArr[attribute] == null) {
                    strArr[attribute] = str.substring(j, next);
                }
            } else {
                next = j + 1;
                if (next >= length) {
                    return false;
                }
                if (str.charAt(next) == '>') {
                    j += 2;
                    tagMatcher.position = j;
                    tagMatcher.selfClosing = true;
                    return true;
                }
            }
            j = next;
        }
    }

    // Parses "yyyyMMddHHmm[ss] [Z|+hhmm|-hh:mm]" into epoch millis, or Long.MIN_VALUE if invalid.
    public static final long parseXmltvTime(String s) {
        int length = s.length();
        int start;
        for (start = 0; start < length; start++) {
            char c = s.charAt(start);
            if (c != ' ' && c != '\n' && c != '\r' && c != '\t') {
                break;
            }
        }
        int year = parseDigits(start, 4, s);
        int month = parseDigits(start + 4, 2, s);
        int day = parseDigits(start + 6, 2, s);
        int hour = parseDigits(start + 8, 2, s);
        int minute = parseDigits(start + 10, 2, s);
        if (year >= 0 && month >= 1 && month <= 12 && day >= 1 && day <= DAYS_IN_MONTH[month - 1] && hour >= 0 && hour <= 23 && minute >= 0 && minute <= 59) {
            int pos = start + 12;
            int second;
            if (pos < length) {
                char c = s.charAt(pos);
                if ('0' <= c && c < ':') {
                    second = parseDigits(pos, 2, s);
                    if (second < 0 || second > 59) {
                        return Long.MIN_VALUE;
                    }
                    pos = start + 14;
                } else {
                    second = 0;
                }
            } else {
                second = 0;
            }
            if (month != 2 || day != 29 || year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) {
                // Days since 1970-01-01 for the proleptic Gregorian date.
                long shiftedYear = (long) year - (month <= 2 ? 1 : 0);
                long era = Math.floorDiv(shiftedYear, 400L);
                long yearOfEra = shiftedYear - 400L * era;
                int dayOfYear = ((month + (month > 2 ? -3 : 9)) * 153 + 2) / 5 + day - 1;
                long millis = second * 1000L + (((era * 146097L + (yearOfEra / 4L + 365L * yearOfEra - yearOfEra / 100L + dayOfYear) - 719468L) * 24L
                        + hour) * 60L + minute) * 60000L;
                for (; pos < length; pos++) {
                    char c = s.charAt(pos);
                    if (c != ' ' && c != '\n' && c != '\r' && c != '\t') {
                        break;
                    }
                }
                if (pos < length) {
                    char c = s.charAt(pos);
                    if (c != '+' && c != '-') {
                        if (c != 'Z') {
                            return Long.MIN_VALUE;
                        }
                        pos++;
                    } else {
                        int offsetHours = parseDigits(pos + 1, 2, s);
                        int colonPos = pos + 3;
                        int colon;
                        if ((colonPos >= 0 && colonPos < s.length() ? (int) s.charAt(colonPos) : -1) == ':') {
                            colon = 1;
                        } else {
                            colon = 0;
                        }
                        int offsetMinutes = parseDigits(colonPos + colon, 2, s);
                        if (offsetHours < 0 || offsetMinutes < 0 || offsetHours > 23 || offsetMinutes > 59) {
                            return Long.MIN_VALUE;
                        }
                        millis -= (offsetHours * 60 + offsetMinutes) * (c == '-' ? -1 : 1) * 60000L;
                        pos += colon + 5;
                    }
                    for (; pos < length; pos++) {
                        char c1 = s.charAt(pos);
                        if (c1 != ' ' && c1 != '\n' && c1 != '\r' && c1 != '\t') {
                            break;
                        }
                    }
                    if (pos < length) {
                        return Long.MIN_VALUE;
                    }
                    return millis;
                }
                return millis;
            }
        }
        return Long.MIN_VALUE;
    }
}
