package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import kotlin.text.CharsKt;

public abstract class XmlHelper {
    public static final String[] ENTITY_NAMES = {"amp", "lt", "gt", "quot", "apos"};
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
                int amp = value.indexOf('&', index);
                if (amp < 0) {
                    unescaped3.append(value, index, valueEnd);
                    break;
                }
                unescaped3.append(value, index, amp);
                int valueEnd2 = value.length();
                int textEnd = -1;
                int nameStart = amp + 1;
                entity:
                if (nameStart < valueEnd2 && value.charAt(nameStart) == '#') {
                    int afterHash = amp + 2;
                    if (afterHash < valueEnd2 && value.charAt(afterHash) == 'x') {
                        int hexStart = amp + 3;
                        int hexEnd = hexStart;
                        while (hexEnd < valueEnd2 && hexEnd - hexStart < 6) {
                            char c = value.charAt(hexEnd);
                            if (!(('0' <= c && c < ':') || ('a' <= c && c < 'g') || ('A' <= c && c < 'G'))) {
                                break;
                            }
                            hexEnd++;
                        }
                        if (hexStart < hexEnd && hexEnd < valueEnd2 && value.charAt(hexEnd) == ';') {
                            textEnd = hexEnd;
                            break entity;
                        }
                    }
                    int decimalStart = afterHash;
                    int decimalEnd = decimalStart;
                    while (decimalEnd < valueEnd2 && decimalEnd - decimalStart < 7 && '0' <= value.charAt(decimalEnd) && value.charAt(decimalEnd) < ':') {
                        decimalEnd++;
                    }
                    if (decimalStart < decimalEnd && decimalEnd < valueEnd2 && value.charAt(decimalEnd) == ';') {
                        textEnd = decimalEnd;
                    }
                } else {
                    int entityIndex = 0;
                    while (true) {
                        if (entityIndex >= 5) {
                            break;
                        }
                        String entityName = ENTITY_NAMES[entityIndex];
                        if (value.startsWith(entityName, nameStart) && entityName.length() + nameStart < valueEnd2 && value.charAt(entityName.length() + nameStart) == ';') {
                            textEnd = entityName.length() + nameStart;
                            break;
                        }
                        entityIndex++;
                    }
                }
                if (textEnd < 0) {
                    unescaped3.append('&');
                    index = nameStart;
                } else {
                    String text = value.substring(nameStart, textEnd);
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
                int cdataStart = begin + 9;
                int cdataEnd = raw.indexOf("]]>", cdataStart);
                unescaped.append(raw, cdataStart, cdataEnd < 0 ? raw.length() : cdataEnd);
                start = cdataEnd < 0 ? raw.length() : cdataEnd + 3;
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
                for (int j = 0; j < strValue.length(); j++) {
                    char c = strValue.charAt(j);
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
        String trimmed = trimXmlWhitespace(strValue);
        if (trimmed.length() <= limit) {
            return trimmed;
        }
        char splitAt = trimmed.charAt(limit - 1);
        // Do not cut a surrogate pair in half.
        return trimmed.substring(0, (Character.MIN_HIGH_SURROGATE <= splitAt && splitAt < Character.MIN_LOW_SURROGATE) ? limit - 1 : limit);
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

    public static final boolean isInvalidXmlChar(char c) {
        return c <= '\b' || c == 11 || c == '\f' || ('\u000e' <= c && c < ' ') || c == 127 || c == 65534 || c == 65535;
    }

    public static final boolean isXmlWhitespace(char c) {
        return c == ' ' || c == 160 || c == 5760 || c == 8239 || c == 8287 || c == 12288 || c == 65279 || c == 8232 || c == 8233 || ((9 <= c && c < 14) || (8192 <= c && c < 8203));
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
    public static final boolean parseTagAttributes(String data, int i, TagMatcher tagMatcher) {
        String[] values = tagMatcher.attributeValues;
        Arrays.fill(values, null);
        int length = data.length();
        int j = i;
        while (true) {
            if (j < length) {
                char c = data.charAt(j);
                if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                    j++;
                    continue;
                }
            }
            if (j >= length) {
                return false;
            }
            char current = data.charAt(j);
            if (current == '>') {
                tagMatcher.position = j + 1;
                tagMatcher.selfClosing = false;
                return true;
            }
            int next;
            if (current != '/') {
                int nameEnd;
                for (nameEnd = j; nameEnd < length; nameEnd++) {
                    char c = data.charAt(nameEnd);
                    if (c == '=' || c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '>' || c == '/') {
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
                    if (name.length() == nameLength && data.regionMatches(j, name, 0, nameLength)) {
                        break;
                    }
                    attribute++;
                }
                for (j = nameEnd; j < length; j++) {
                    char c = data.charAt(j);
                    if (c != ' ' && c != '\n' && c != '\r' && c != '\t') {
                        break;
                    }
                }
                if (j >= length) {
                    return false;
                }
                if (data.charAt(j) != '=') {
                    continue;
                }
                while (++j < length) {
                    char c = data.charAt(j);
                    if (c != ' ' && c != '\n' && c != '\r' && c != '\t') {
                        break;
                    }
                }
                if (j >= length) {
                    return false;
                }
                char quote = data.charAt(j);
                int quoteChar = 39;
                if (quote == '"' || quote == '\'') {
                    if (quote == '"') {
                        quoteChar = 34;
                    }
                    j++;
                    int valueEnd = data.indexOf((char) quoteChar, j);
                    if (valueEnd < 0) {
                        return false;
                    }
                    if (attribute >= 0 && values[attribute] == null) {
                        values[attribute] = data.substring(j, valueEnd);
                    }
                    j = valueEnd + 1;
                    continue;
                }
                for (next = j; next < length; next++) {
                    char c = data.charAt(next);
                    if (c == ' ' || c == '\n' || c == '\r' || c == '\t' || data.charAt(next) == '>') {
                        break;
                    }
                }
                if (next >= length) {
                    return false;
                }
                if (attribute >= 0 && values[attribute] == null) {
                    values[attribute] = data.substring(j, next);
                }
            } else {
                next = j + 1;
                if (next >= length) {
                    return false;
                }
                if (data.charAt(next) == '>') {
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
