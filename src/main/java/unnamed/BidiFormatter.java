/*
 * Wraps text so it keeps its own direction when placed in a left-to-right or right-to-left
 * context. unicodeWrap finds the text's direction from its first strong character. When that
 * direction differs from the formatter's isRtl, it surrounds the text with embedding characters,
 * and it adds a mark before or after the text when an edge would otherwise run into the
 * neighbouring text. getEntryDirection scans forward from the start and getExitDirection scans
 * back from the end, each with a BidiScanner that tracks embedding depth; both return -1 for
 * left-to-right, 1 for right-to-left and 0 when undecided.
 */
package unnamed;

import android.text.SpannableStringBuilder;

public final class BidiFormatter {
    public static final String LRM_MARK;
    public static final String RLM_MARK;
    public static final BidiFormatter LTR = new BidiFormatter(false);
    public static final BidiFormatter RTL = new BidiFormatter(true);
    /**
     * Direction of the surrounding context; LTR and RTL are the two shared instances.
     */
    public final boolean isRtl;

    static {
        TextDirectionHeuristic textDirectionHeuristic = TextDirectionHeuristics.FIRST_STRONG_LTR;
        LRM_MARK = Character.toString((char) 8206);
        RLM_MARK = Character.toString((char) 8207);
    }

    public BidiFormatter(boolean rtl) {
        TextDirectionHeuristic textDirectionHeuristic = TextDirectionHeuristics.LTR;
        this.isRtl = rtl;
    }

    public final SpannableStringBuilder unicodeWrap(CharSequence str) {
        TextDirectionHeuristic textDirectionHeuristic = TextDirectionHeuristics.FIRST_STRONG_LTR;
        if (str == null) {
            return null;
        }
        // Direction of the text itself, judged from its first strong character; it decides the
        // embedding and which heuristic is used for the edges.
        boolean isRtl = textDirectionHeuristic.isRtl(str.length(), str);
        SpannableStringBuilder result = new SpannableStringBuilder();
        TextDirectionHeuristic textDirectionHeuristic2 = isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;
        boolean startRtl = textDirectionHeuristic2.isRtl(str.length(), str);
        String markAfter = "";
        boolean rtlContext = this.isRtl;
        // Leading mark: LRM in a left-to-right context when the text starts right-to-left, RLM in
        // a right-to-left context when it starts left-to-right, otherwise nothing.
        result.append(!rtlContext && (startRtl || getEntryDirection(str) == 1) ? LRM_MARK
                : rtlContext && (!startRtl || getEntryDirection(str) == -1) ? RLM_MARK : "");
        // Only a mismatch between text and context gets an explicit embedding: an opening
        // character picked by isRtl goes before the text and a closing character after it.
        if (isRtl != rtlContext) {
            result.append(isRtl ? (char) 8235 : (char) 8234);
            result.append(str);
            result.append((char) 8236);
        } else {
            result.append(str);
        }
        TextDirectionHeuristic textDirectionHeuristic3 = isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;
        boolean endRtl = textDirectionHeuristic3.isRtl(str.length(), str);
        // The trailing mark mirrors the leading one, but it looks at the text's last strong
        // character through getExitDirection.
        if (!rtlContext && (endRtl || getExitDirection(str) == 1)) {
            markAfter = LRM_MARK;
        } else if (rtlContext && (!endRtl || getExitDirection(str) == -1)) {
            markAfter = RLM_MARK;
        }
        result.append(markAfter);
        return result;
    }

    /**
     * A strong character at depth zero decides at once. Otherwise the scan stops at the first
     * non-neutral character inside an embedding, and the embedding holding it decides. Example: an
     * LRE (directionality 14) and then a letter gives depth 1 and embeddingLevelDir -1, so the
     * result is -1.
     */
    public static int getEntryDirection(CharSequence str) {
        BidiScanner bidiScanner = new BidiScanner(str);
        bidiScanner.pos = 0;
        int firstNonEmptyEmbeddingLevel = 0;
        int embeddingLevelDir = 0;
        int embeddingLevel = 0;
        while (bidiScanner.pos < bidiScanner.length && firstNonEmptyEmbeddingLevel == 0) {
            CharSequence charSequence = bidiScanner.text;
            int i = bidiScanner.pos;
            bidiScanner.current = charSequence.charAt(i);
            byte type;
            if (Character.isHighSurrogate(bidiScanner.current)) {
                int codePoint = Character.codePointAt(charSequence, i);
                // A surrogate pair advances pos by the whole code point.
                bidiScanner.pos = Character.charCount(codePoint) + bidiScanner.pos;
                type = Character.getDirectionality(codePoint);
            } else {
                bidiScanner.pos = i + 1;
                char current = bidiScanner.current;
                // Characters below U+0700 use the scanner's cached directionality table instead of
                // Character.getDirectionality.
                if (current < '\u0700') {
                    type = BidiScanner.DIR_TYPE_CACHE[current];
                } else {
                    type = Character.getDirectionality(current);
                }
            }
            switch (type) {
                case 0:
                    if (embeddingLevel == 0) {
                        return -1;
                    }
                    break;
                case 1:
                case 2:
                    if (embeddingLevel == 0) {
                        return 1;
                    }
                    break;
                case 9:
                    continue;
                case 14:
                case 15:
                    embeddingLevel++;
                    embeddingLevelDir = -1;
                    continue;
                case 16:
                case 17:
                    embeddingLevel++;
                    embeddingLevelDir = 1;
                    continue;
                case 18:
                    embeddingLevel--;
                    embeddingLevelDir = 0;
                    continue;
                default:
                    break;
            }
            // Weak or neutral characters at depth zero leave this at 0, so the scan goes on.
            firstNonEmptyEmbeddingLevel = embeddingLevel;
        }
        if (firstNonEmptyEmbeddingLevel == 0) {
            return 0;
        }
        // If the most recent push was never popped, its direction is the one holding the first
        // content.
        if (embeddingLevelDir != 0) {
            return embeddingLevelDir;
        }
        // Walk back to find the embedding that holds the first strong character.
        while (bidiScanner.pos > 0) {
            switch (bidiScanner.previousType()) {
                case 14:
                case 15:
                    if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
                        return -1;
                    }
                    embeddingLevel--;
                    break;
                case 16:
                case 17:
                    if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
                        return 1;
                    }
                    embeddingLevel--;
                    break;
                case 18:
                    embeddingLevel++;
                    break;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Walks back from the end, so a pop (18) raises the depth and a push lowers it. A strong
     * character at depth zero returns its direction; otherwise the depth of the last non-neutral
     * character is remembered, and the push that opened that depth decides.
     */
    public static int getExitDirection(CharSequence str) {
        BidiScanner bidiScanner = new BidiScanner(str);
        bidiScanner.pos = bidiScanner.length;
        int embeddingLevel = 0;
        int lastNonEmptyEmbeddingLevel = 0;
        while (bidiScanner.pos > 0) {
            switch (bidiScanner.previousType()) {
                case 0:
                    if (embeddingLevel == 0) {
                        return -1;
                    }
                    if (lastNonEmptyEmbeddingLevel == 0) {
                        lastNonEmptyEmbeddingLevel = embeddingLevel;
                    }
                    break;
                case 1:
                case 2:
                    if (embeddingLevel == 0) {
                        return 1;
                    }
                    if (lastNonEmptyEmbeddingLevel == 0) {
                        lastNonEmptyEmbeddingLevel = embeddingLevel;
                    }
                    break;
                case 9:
                    break;
                case 14:
                case 15:
                    // This push opened the embedding that holds the last non-neutral content, so
                    // its direction is the exit direction.
                    if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                        return -1;
                    }
                    embeddingLevel--;
                    break;
                case 16:
                case 17:
                    if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                        return 1;
                    }
                    embeddingLevel--;
                    break;
                case 18:
                    embeddingLevel++;
                    break;
                default:
                    if (lastNonEmptyEmbeddingLevel == 0) {
                        lastNonEmptyEmbeddingLevel = embeddingLevel;
                    }
                    break;
            }
        }
        // The text had only neutral characters, or no push matched the remembered depth.
        return 0;
    }
}
