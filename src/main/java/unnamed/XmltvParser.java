/*
 * Streams XMLTV text in chunks, pulls `<channel>` and `<programme>` records out of a growing text
 * buffer, and writes programmes to binary bucket files chosen by day offset. push appends a chunk
 * and runs parseBuffer, which finds record starts and hands each to parseProgramme; text that
 * cannot be finished yet stays in buffer for the next push. Programmes without a stop wait in
 * pending, one per channel, until the channel's next programme or finish gives them a stop.
 * storeProgramme then validates, widens per-channel spans, and either defers a programme or
 * encodes it, while channels go to the ingestor spool. The untyped fields are cast on every use,
 * so context, stats, pending, matcher, childMatcher and buffer must hold the right types before
 * the first push, and finish must be called once after the last push.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class XmltvParser {
    /**
     * Tag names are stored without '<'; searches prefix it, so `<programme` is 10 chars and
     * `<channel` 8, the offsets used during resync.
     */
    private static final String TAG_CHANNEL = "channel";
    private static final String TAG_PROGRAMME = "programme";
    /**
     * Searched as exact text from the end of the opening tag; recordEnd lands right after it.
     */
    private static final String CLOSE_CHANNEL = "</channel>";
    private static final String CLOSE_PROGRAMME = "</programme>";

    /**
     * Set when a broken or oversized record is abandoned; the next parseBuffer pass then hunts for
     * a real `<programme`/`<channel` instead of scanning every '<'. It survives across pushes.
     */
    public boolean needsResync;
    /**
     * Set by finish; after that push throws IllegalStateException and finish does nothing.
     */
    public boolean finished;
    /**
     * Cast to ParserContext: supplies the accepts filter, epochStart, cutoff, spans, the deferred
     * list and the ingestor.
     */
    public Object context;
    /**
     * Cast to ParseStats; counters are updated in place and never reset here.
     */
    public Object stats;
    /**
     * Holds the unconsumed text as a String; it must already be a String (empty at start) because
     * push casts it and reads its length.
     */
    public Serializable buffer;
    /**
     * LinkedHashMap from channel id to the last ProgramRecord seen without a stop attribute; at
     * most one entry per channel.
     */
    public Object pending;
    /**
     * TagMatcher reused for each record's opening tag; each parse overwrites attributeValues,
     * position and selfClosing.
     */
    public Object matcher;
    /**
     * Separate TagMatcher used only for child elements inside a record.
     */
    public Object childMatcher;

    // entrada e um pedaco de texto do arquivo.
    public void push(String chunk) throws IOException, InterruptedException, XmltvException {
        if (!finished) {
            // Prepends the leftover tail so a tag split across chunks is seen whole, e.g. leftover
            // `<progr` plus `amme start=...` becomes one string.
            if (((String) buffer).length() > 0) {
                chunk = ((String) buffer).concat(chunk);
            }
            buffer = chunk;
            ParseStats parseStats = (ParseStats) stats;
            // chunk already includes the leftover, so this is the full buffer length.
            if (chunk.length() > parseStats.maxBufferLength) {
                parseStats.maxBufferLength = ((String) buffer).length();
            }
            // With atEof false, incomplete records are left in buffer rather than dropped.
            parseBuffer(false);
            return;
        }
        throw new IllegalStateException("XmltvParser: push after end");
    }

    // chamado ao fim do stream, parseia o que restou e forca finalizacao
    public void finish() throws IOException, InterruptedException, XmltvException {
        LinkedHashMap pendingByChannel = (LinkedHashMap) pending;
        if (!finished) {
            // Final pass with atEof true, so unterminated tails are consumed or counted instead of
            // kept.
            parseBuffer(true);
            finished = true;
            buffer = "";
            Collection values = pendingByChannel.values();
            // Snapshot first, then clear, so pending is empty once finish returns.
            List leftovers = new ArrayList(values);
            pendingByChannel.clear();
            for (ProgramRecord r : (List<ProgramRecord>) leftovers) {
                // A still-pending programme had no later programme on its channel, so it gets a
                // one-hour stop, e.g. start 21:00 gives stop 22:00; skipValidation is false, so
                // the duration and accepts checks run.
                ProgramRecord rd = new ProgramRecord(r.channelId, r.start, r.start + 60L * 60L * 1000L,
                        r.title, r.subtitle, r.episode, r.desc, r.isNew);
                storeProgramme(rd, false);
            }
        }
    }


    // state machine sobre o buffer, avanca por `<programme`, `<channel`, comentarios, CDATA
    // e descarta tudo ate o ultimo byte processado, preservando parcial para proximo push.
    public void parseBuffer(boolean atEof) throws IOException, InterruptedException, XmltvException {
        // pos only moves forward; everything before it is dropped when the method ends.
        String data = (String) buffer;
        int pos = 0;

        while (true) {
            if (needsResync) {
                // procura o proximo `<programme` ou `<channel` seguido de separador para retomar o parse,
                // sem confundir com `<programme-id>`; usado depois que um registro quebrado e pulado.
                String[] tagNames = XmlHelper.ELEMENT_NAMES;
                int candidate = pos;
                while (true) {
                    // Both searches restart from candidate each round and the earlier hit wins, so
                    // a `<channel` before a `<programme` is tried first.
                    int programmePos = data.indexOf('<' + TAG_PROGRAMME, candidate);
                    candidate = data.indexOf('<' + TAG_CHANNEL, candidate);
                    if (programmePos >= 0) {
                        if (candidate < 0) {
                            candidate = programmePos;
                        } else {
                            candidate = Math.min(programmePos, candidate);
                        }
                    }
                    if (candidate >= 0) {
                        // Index just past the name: 10 for `<programme`, 8 for `<channel`; e.g.
                        // `<channel>` found at 40 gives afterTag 48, the '>'.
                        int afterTag = (candidate == programmePos ? 10 : 8) + candidate;
                        int nextChar = afterTag >= 0 && afterTag < data.length() ? data.charAt(afterTag) : -1;
                        if (nextChar >= 0) {
                            // A longer name such as `<programme-id` fails tagEnd; candidate++
                            // steps past it and both searches run again.
                            if (!tagEnd(data, afterTag)) {
                                candidate++;
                                continue;
                            }
                            break;
                        }
                    }
                    // Reached when nothing is found or the char after the name is not yet in the
                    // buffer.
                    candidate = -1;
                    break;
                }
                if (candidate < 0) {
                    // With no resync point, keep only the last 16 chars (or from pos if later) so
                    // a tag cut at the chunk edge is found after the next push; needsResync stays
                    // set.
                    pos = Math.max(pos, data.length() - 16);
                    break;
                }
                needsResync = false;
                pos = candidate;
            }

            // Only '<' can start anything handled here; text between tags is ignored.
            pos = data.indexOf('<', pos);
            if (pos < 0) {
                pos = data.length();
                break;
            }

            // Waits for more data unless at least 16 chars follow pos; that guarantees the char
            // after `<programme` (pos+10) exists when tagEnd checks it.
            if (data.length() - pos < 16 && !atEof) {
                break;
            }

            int nextPos = pos + 1;
            int next = nextPos < data.length() ? data.charAt(nextPos) : -1;
            int skip = 1;

            handled:
            {
                // A separator must follow the name, so `<programme-x` is not taken as a record.
                if (next == 'p' && data.startsWith(TAG_PROGRAMME, nextPos)
                        && tagEnd(data, pos + 1 + TAG_PROGRAMME.length())) {
                    // Returns where scanning resumes; -1 means the record is incomplete, and pos
                    // stays on its '<' so it is retried after the next push.
                    nextPos = parseProgramme(data, pos, true, atEof);
                    // parse retornou -1 = dados incompletos
                    if (nextPos == -1) {
                        // This unlabeled break leaves the while loop, not just the labeled block.
                        break;
                    }
                    break handled;
                }

                if (next == 'c' && data.startsWith(TAG_CHANNEL, nextPos)
                        && tagEnd(data, pos + 1 + TAG_CHANNEL.length())) {
                    // Channel records go through the same method with isProgramme false.
                    nextPos = parseProgramme(data, pos, false, atEof);
                    if (nextPos == -1) {
                        break;
                    }
                    break handled;
                }

                // Comments, CDATA and other `<!` constructs are skipped whole, so tags inside them
                // are never parsed.
                if (next == '!') {
                    int end;
                    if (data.startsWith("!--", nextPos)) {
                        // Search begins after `<!--` so the opener's own dashes cannot end it.
                        end = data.indexOf("-->", pos + 4);
                    } else if (data.startsWith("![CDATA[", nextPos)) {
                        end = data.indexOf("]]>", pos + 9);
                    } else {
                        end = data.indexOf('>', pos + 2);
                    }
                    if (end < 0) {
                        // At EOF an unterminated block swallows the rest of the buffer.
                        if (atEof) {
                            pos = data.length();
                            break;
                        }
                        // An unterminated block longer than 65536 chars is counted as truncated
                        // and abandoned; resync from pos+2 looks for the next record instead of
                        // buffering without limit.
                        if (data.length() - pos > 65536) {
                            ((ParseStats) stats).truncated++;
                            needsResync = true;
                            pos += 2;
                            continue;
                        }
                        // Otherwise wait for the terminator in a later push.
                        break;
                    }
                    // em `-->` e `]]>` o indice aponta para o inicio do terminador de 3 caracteres
                    if ((end < data.length() ? data.charAt(end) : -1) != '>') {
                        skip = 3;
                    }
                    pos = end + skip;
                    continue;
                }
            }

            // Any other '<' (closing tags, unknown elements) advances one char; after a record
            // nextPos is already past it.
            pos = nextPos;
        }

        // Keeps only the unconsumed tail; push prepends it to the next chunk.
        buffer = pos >= data.length() ? "" : data.substring(pos);
    }

    /**
     * True only for whitespace, '>' or '/' after a name; false at the end of the string, so a name
     * cut at the edge is never accepted.
     */
    private static boolean tagEnd(String s, int pos) {
        if (pos >= s.length()) return false;
        char c = s.charAt(pos);
        return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '>' || c == '/';
    }

    /**
     * Parses one record starting at its '<'. Returns the resume position: recordEnd when handled
     * or skipped, a nested record's start, tagContentStart after abandoning with needsResync set,
     * data.length() when an unclosed record is dropped at EOF, or -1 to wait for more text.
     */
    public int parseProgramme(String data, int start, boolean isProgramme, boolean atEof) throws IOException, InterruptedException, XmltvException {
        ParserContext ctx = (ParserContext) context;
        TagMatcher childTags = (TagMatcher) childMatcher;
        ParseStats parseStats = (ParseStats) stats;
        String tag = isProgramme ? TAG_PROGRAMME : TAG_CHANNEL;
        String closeTag = isProgramme ? CLOSE_PROGRAMME : CLOSE_CHANNEL;
        int tagContentStart = start + 1 + tag.length();
        TagMatcher tagMatcher = (TagMatcher) matcher;
        // Fills tagMatcher with the opening tag's attributes and sets its position past the tag;
        // false is treated as incomplete or broken below.
        boolean parsed = XmlHelper.parseTagAttributes(data, tagContentStart, tagMatcher);
        String[] values = (String[]) tagMatcher.attributeValues;
        if (!parsed) {
            // A failed opening tag is abandoned at EOF or once more than 65536 chars follow it;
            // otherwise -1 waits for more text.
            if (atEof || data.length() - start > 65536) {
                parseStats.truncated++;
                needsResync = true;
                return tagContentStart;
            }
            return -1;
        }

        int end;
        int recordEnd;
        // A self-closing record has no children; end and recordEnd both sit right after the tag.
        if (tagMatcher.selfClosing) {
            end = tagMatcher.position;
            recordEnd = end;
        } else {
            end = data.indexOf(closeTag, tagMatcher.position);
            // The close tag must start within 65536 chars of the record; e.g. start 100 with the
            // close at 70000 is too far and the record is truncated.
            if (end >= 0 && end - start <= 65536) {
                recordEnd = end + closeTag.length();
            } else {
                // No close yet, not at EOF and still under the limit: wait for more text.
                if (end < 0 && !atEof && data.length() - start <= 65536) {
                    return -1;
                }
                // At EOF an unclosed record is dropped together with the rest of the buffer.
                if (end < 0 && atEof) {
                    parseStats.skipped++;
                    return data.length();
                }
                // Close too far away, or missing past the limit: abandon and resync from after the
                // tag name.
                parseStats.truncated++;
                needsResync = true;
                return tagContentStart;
            }
        }


        // um novo `<programme`/`<channel` antes do fechamento indica registro sem fechamento;
        // o parse recomeca nele.
        int nestedCandidate = data.indexOf(isProgramme ? '<' + TAG_PROGRAMME : '<' + TAG_CHANNEL, tagMatcher.position);
        // Only a real tag name counts, so a hit like `<programme-x` inside the record is ignored.
        if (nestedCandidate >= 0 && nestedCandidate < end) {
            int afterNested = nestedCandidate + 1 + tag.length();
            if (tagEnd(data, afterNested)) {
                parseStats.skipped++;
                return nestedCandidate;
            }
        }

        // Children are scanned from the end of the opening tag up to end, where the close tag
        // starts.
        int childPos = tagMatcher.position;

        if (isProgramme) {
            LinkedHashMap pendingByChannel = (LinkedHashMap) pending;
            // Attribute slots as used here: 1 channel, 2 start, 3 stop; slot 0 is the channel id
            // and 4 and 5 are read from children.
            String attrChannel = values[1];
            String attrStart = values[2];
            // A Long.MIN_VALUE result is treated as an unparsable start below.
            long startMs = XmlHelper.parseXmltvTime(attrStart != null ? attrStart : "");
            String attrStop = values[3];
            // Long.MIN_VALUE also marks a missing stop; attrStop != null tells it apart from a bad
            // one.
            long stopMs = attrStop != null ? XmlHelper.parseXmltvTime(attrStop) : Long.MIN_VALUE;
            String channelId;
            if (attrChannel == null) {
                channelId = "";
            } else if (attrChannel.indexOf('&') < 0 && attrChannel.length() <= 200) {
                channelId = XmlHelper.trimXmlWhitespace(attrChannel);
            } else {
                channelId = XmlHelper.cleanText(200 + 1, attrChannel);
            }

            // Skipped here before pending is touched, so such records do not close the channel's
            // open programme.
            if (channelId.length() == 0 || channelId.length() > 200 || startMs == Long.MIN_VALUE
                    || attrStop != null && stopMs == Long.MIN_VALUE) {
                parseStats.skipped++;
                return recordEnd;
            }

            // anterior sem `stop=`: reescrito no proximo start ou 1h.
            ProgramRecord prev = (ProgramRecord) pendingByChannel.remove(channelId);
            if (prev != null) {
                long fixedStop;
                if (startMs > prev.start && startMs - prev.start <= 86400000L) {
                    fixedStop = startMs;
                } else {
                    fixedStop = prev.start + 3600000L;
                }
                ProgramRecord fixed = new ProgramRecord(prev.channelId, prev.start, fixedStop, prev.title,
                        prev.subtitle, prev.episode, prev.desc, prev.isNew);
                // skipValidation false, so the derived span still passes through the duration and
                // accepts checks.
                storeProgramme(fixed, false);
            }

            boolean knownStop = stopMs != Long.MIN_VALUE;
            if (knownStop) {
                // Duration must be positive and at most one day (86400000 ms).
                if (stopMs <= startMs || stopMs - startMs > 86400000L) {
                    parseStats.skipped++;
                    return recordEnd;
                }
                if (!ctx.accepts(startMs, channelId, stopMs)) {
                    parseStats.rejected++;
                    return recordEnd;
                }
            } else {
                // With no stop, the filter is asked about a 1 ms span at start.
                if (!ctx.accepts(startMs, channelId, startMs + 1L)) {
                    parseStats.rejected++;
                    return recordEnd;
                }
            }

            String title = null;
            String subtitle = null;
            String episodeNum = null;
            String xmltvNs = null;
            String description = null;
            boolean isNew = false;

            // Walks child elements; every break keeps the fields found so far and still builds the
            // record.
            while (childPos < end) {
                int childTagStart = data.indexOf('<', childPos);
                if (childTagStart < 0 || childTagStart >= end) break;
                char childNext = childTagStart + 1 < data.length() ? data.charAt(childTagStart + 1) : (char) -1;

                // Closing tags and `<?` are stepped over by two chars; the next '<' search resumes
                // after them.
                if (childNext == '/' || childNext == '?') {
                    childPos = childTagStart + 2;
                    continue;
                }

                if (childNext == '!') {
                    int childEnd;
                    if (data.startsWith("!--", childTagStart + 1)) {
                        childEnd = data.indexOf("-->", childTagStart + 4);
                    } else if (data.startsWith("![CDATA[", childTagStart + 1)) {
                        childEnd = data.indexOf("]]>", childTagStart + 9);
                    } else {
                        childEnd = data.indexOf('>', childTagStart + 2);
                    }
                    if (childEnd < 0 || childEnd >= end) break;
                    childPos = childEnd + 1;
                    continue;
                }

                // Finds where the child name ends, never past end.
                int childNameEnd = childTagStart + 1;
                while (childNameEnd < end) {
                    char c = childNameEnd < data.length() ? data.charAt(childNameEnd) : (char) -1;
                    if (c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '>' || c == '/') break;
                    childNameEnd++;
                }
                if (childNameEnd >= end) break;

                // elementIndex gives a slot read by the switches below: 1 title, 2 subtitle, 3
                // description, 4 episode number, 6 new flag; 0 and 7 get no text here.
                int ti = XmlHelper.elementIndex(childTagStart + 1, childNameEnd, data);
                // childTags is reused for every child; a failed attribute parse ends the child
                // scan.
                if (!XmlHelper.parseTagAttributes(data, childNameEnd, childTags)) break;
                String[] childValues = (String[]) childTags.attributeValues;
                int contentStart = childTags.position;
                if (contentStart > end) break;

                // self-closing pula pro proximo filho
                if (childTags.selfClosing) {
                    // Each field keeps its first value; later duplicates are ignored through the
                    // null checks.
                    switch (ti) {
                        case 1:
                            if (title == null) {
                                title = XmlHelper.cleanText(200 + 100, data.substring(contentStart, contentStart));
                            }
                            break;
                        case 2:
                            if (subtitle == null) {
                                subtitle = XmlHelper.cleanText(200 * 10, data.substring(contentStart, contentStart));
                            }
                            break;
                        case 3:
                            if (description == null) {
                                description = XmlHelper.cleanText(200, data.substring(contentStart, contentStart));
                            }
                            break;
                        case 4:
                            String system = childValues[5];
                            // Only episode-num with system onscreen or xmltv_ns is kept; onscreen
                            // wins later when both exist.
                            if ("onscreen".equals(system) && episodeNum == null) {
                                episodeNum = XmlHelper.cleanText(200, data.substring(contentStart, contentStart));
                            } else if ("xmltv_ns".equals(system) && xmltvNs == null) {
                                xmltvNs = XmlHelper.cleanText(200, data.substring(contentStart, contentStart));
                            }
                            break;
                        case 6:
                            isNew = true;
                            break;
                        default:
                            break;
                    }
                    childPos = childTags.position;
                    continue;
                }

                // texto do filho parseado com indexOfText limitado a `end`, nao ao EOF
                if (ti != 0 && ti != 7) {
                    // Content runs to the first matching close tag within the record; e.g.
                    // `<title>News</title>` yields `News`, and scanning resumes after `</title>`.
                    String childClose = XmlHelper.CLOSING_TAGS[ti];
                    int valueEnd = data.indexOf(childClose, contentStart);
                    // A close tag missing or beyond end stops the child scan.
                    if (valueEnd < 0 || valueEnd > end) break;
                    switch (ti) {
                        case 1:
                            if (title == null) {
                                title = XmlHelper.cleanText(200 + 100, data.substring(contentStart, valueEnd));
                            }
                            break;
                        case 2:
                            if (subtitle == null) {
                                subtitle = XmlHelper.cleanText(200 * 10, data.substring(contentStart, valueEnd));
                            }
                            break;
                        case 3:
                            if (description == null) {
                                description = XmlHelper.cleanText(200, data.substring(contentStart, valueEnd));
                            }
                            break;
                        case 4:
                            String system = childValues[5];
                            if ("onscreen".equals(system) && episodeNum == null) {
                                episodeNum = XmlHelper.cleanText(200, data.substring(contentStart, valueEnd));
                            } else if ("xmltv_ns".equals(system) && xmltvNs == null) {
                                xmltvNs = XmlHelper.cleanText(200, data.substring(contentStart, valueEnd));
                            }
                            break;
                        case 6:
                            isNew = true;
                            break;
                        default:
                            break;
                    }
                    childPos = valueEnd + childClose.length();
                } else {
                    // Slots 0 and 7 resume right after their start tag, so their own children are
                    // still scanned.
                    switch (ti) {
                        case 1:
                            if (title == null) {
                                title = XmlHelper.cleanText(200 + 100, data.substring(contentStart, contentStart));
                            }
                            break;
                        case 2:
                            if (subtitle == null) {
                                subtitle = XmlHelper.cleanText(200 * 10, data.substring(contentStart, contentStart));
                            }
                            break;
                        case 3:
                            if (description == null) {
                                description = XmlHelper.cleanText(200, data.substring(contentStart, contentStart));
                            }
                            break;
                        case 4:
                            String system = childValues[5];
                            if ("onscreen".equals(system) && episodeNum == null) {
                                episodeNum = XmlHelper.cleanText(200, data.substring(contentStart, contentStart));
                            } else if ("xmltv_ns".equals(system) && xmltvNs == null) {
                                xmltvNs = XmlHelper.cleanText(200, data.substring(contentStart, contentStart));
                            }
                            break;
                        case 6:
                            isNew = true;
                            break;
                        default:
                            break;
                    }
                    childPos = childTags.position;
                }
            }

            // A programme with no title is dropped; the pending update above has already happened.
            if (title == null || title.length() == 0) {
                parseStats.skipped++;
                return recordEnd;
            }

            // episodio vindo de `<episode-num system="xmltv_ns">`
            if ((episodeNum == null || episodeNum.length() <= 0) && xmltvNs != null) {
                // Whitespace is removed, then the text is split on '.', and only the first two
                // parts are used; e.g. ` 1 . 4 . 0/1` becomes `1.4.0/1`, season part `1`, episode
                // part `4`.
                StringBuilder ns = new StringBuilder(xmltvNs.length());
                for (int i = 0; i < xmltvNs.length(); i++) {
                    char c = xmltvNs.charAt(i);
                    if (!XmlHelper.isXmlWhitespace(c)) ns.append(c);
                }
                List parts = StringsKt.split(ns.toString(), new char[]{'.'}, false, 0);
                String seasonPart = (String) (parts.size() > 0 ? parts.get(0) : "");
                String episodePart = (String) (1 < parts.size() ? parts.get(1) : "");
                Integer parsedSeason = XmlHelper.parseEpisodeNumber(seasonPart);
                Integer parsedEpisode = XmlHelper.parseEpisodeNumber(episodePart);
                // Built from what parseEpisodeNumber returns, e.g. 2 and 5 give `S2 E5`; if
                // neither parses there is no episode.
                if (parsedSeason != null && parsedEpisode != null) {
                    episodeNum = "S" + parsedSeason + " E" + parsedEpisode;
                } else if (parsedEpisode != null) {
                    episodeNum = "E" + parsedEpisode;
                } else if (parsedSeason != null) {
                    episodeNum = "S" + parsedSeason;
                } else {
                    episodeNum = null;
                }
            }

            // Empty strings become null, so they set no presence bit in storeProgramme.
            String finalSubtitle = subtitle != null && subtitle.length() > 0 ? subtitle : null;
            String finalEpisode = episodeNum != null && episodeNum.length() > 0 ? episodeNum : null;
            String finalDesc = description != null && description.length() > 0 ? description : null;

            ProgramRecord pr = new ProgramRecord(channelId, startMs, stopMs, title, finalSubtitle, finalEpisode, finalDesc, isNew);
            // With a stop it is stored now; otherwise it becomes the channel's pending record, the
            // old one having been removed above.
            if (knownStop) {
                storeProgramme(pr, true);
            } else {
                pendingByChannel.put(channelId, pr);
            }
            return recordEnd;
        }

        // registro de canal
        String attrId = values[0];
        // The channel id always goes through cleanText; empty or over 200 chars is skipped.
        String channelId = XmlHelper.cleanText(200 + 1, attrId != null ? attrId : "");
        if (channelId.length() == 0 || channelId.length() > 200) {
            parseStats.skipped++;
            return recordEnd;
        }

        ArrayList<String> displayNames = new ArrayList<>();
        String iconSrc = null;

        // Same child walk as for programmes, keeping up to 8 non-empty display names (slot 5) and
        // the first icon src (slot 7, attribute 4) of 1 to 200 chars.
        while (childPos < end) {
            int childTagStart = data.indexOf('<', childPos);
            if (childTagStart < 0 || childTagStart >= end) break;
            char childNext = childTagStart + 1 < data.length() ? data.charAt(childTagStart + 1) : (char) -1;

            if (childNext == '/' || childNext == '?') {
                childPos = childTagStart + 2;
                continue;
            }
            if (childNext == '!') {
                int childEnd;
                if (data.startsWith("!--", childTagStart + 1)) {
                    childEnd = data.indexOf("-->", childTagStart + 4);
                } else if (data.startsWith("![CDATA[", childTagStart + 1)) {
                    childEnd = data.indexOf("]]>", childTagStart + 9);
                } else {
                    childEnd = data.indexOf('>', childTagStart + 2);
                }
                if (childEnd < 0 || childEnd >= end) break;
                childPos = childEnd + 1;
                continue;
            }

            int childNameEnd = childTagStart + 1;
            while (childNameEnd < end) {
                char c = childNameEnd < data.length() ? data.charAt(childNameEnd) : (char) -1;
                if (c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '>' || c == '/') break;
                childNameEnd++;
            }
            if (childNameEnd >= end) break;

            int ti = XmlHelper.elementIndex(childTagStart + 1, childNameEnd, data);
            if (!XmlHelper.parseTagAttributes(data, childNameEnd, childTags)) break;
            String[] childValues = (String[]) childTags.attributeValues;
            int contentStart = childTags.position;
            if (contentStart > end) break;

            if (childTags.selfClosing) {
                if (ti == 5 && displayNames.size() < 8) {
                    String dn = XmlHelper.cleanText(200, data.substring(contentStart, contentStart));
                    if (dn.length() > 0) {
                        displayNames.add(dn);
                    }
                } else if (ti == 7 && iconSrc == null) {
                    // The icon comes from the src attribute, so self-closing and full tags give
                    // the same result.
                    String src = childValues[4] != null ? childValues[4] : "";
                    String sanitized = XmlHelper.cleanText(200 + 1, src);
                    if (sanitized.length() > 0 && sanitized.length() <= 200) {
                        iconSrc = sanitized;
                    }
                }
                childPos = childTags.position;
                continue;
            }

            if (ti != 0 && ti != 7) {
                String childClose = XmlHelper.CLOSING_TAGS[ti];
                int valueEnd = data.indexOf(childClose, contentStart);
                if (valueEnd < 0 || valueEnd > end) break;
                if (ti == 5 && displayNames.size() < 8) {
                    String dn = XmlHelper.cleanText(200, data.substring(contentStart, valueEnd));
                    if (dn.length() > 0) {
                        displayNames.add(dn);
                    }
                } else if (ti == 7 && iconSrc == null) {
                    String src = childValues[4] != null ? childValues[4] : "";
                    String sanitized = XmlHelper.cleanText(200 + 1, src);
                    if (sanitized.length() > 0 && sanitized.length() <= 200) {
                        iconSrc = sanitized;
                    }
                }
                childPos = valueEnd + childClose.length();
            } else {
                if (ti == 5 && displayNames.size() < 8) {
                    String dn = XmlHelper.cleanText(200, data.substring(contentStart, contentStart));
                    if (dn.length() > 0) {
                        displayNames.add(dn);
                    }
                } else if (ti == 7 && iconSrc == null) {
                    String src = childValues[4] != null ? childValues[4] : "";
                    String sanitized = XmlHelper.cleanText(200 + 1, src);
                    if (sanitized.length() > 0 && sanitized.length() <= 200) {
                        iconSrc = sanitized;
                    }
                }
                childPos = childTags.position;
            }
        }

        // Channels are counted and spooled without any accepts filter.
        parseStats.channels++;
        ChannelEntry childEnd = new ChannelEntry(channelId, displayNames, iconSrc);
        ((GuideIngestor) ctx.ingestor).spool.add(childEnd);
        return recordEnd;
    }

    // grava o programa no arquivo `bucket-N.bin` do seu indice; programas com stop depois de `cutoff`
    // e start antes de `epochStart` vao para a lista adiada.
    public void storeProgramme(ProgramRecord pr, boolean skipValidation) throws IOException, InterruptedException,
            XmltvException {
        ParserContext ctx = (ParserContext) context;
        String channelId = pr.channelId;
        ParseStats parseStats = (ParseStats) stats;
        // Callers that already ran these checks pass true to skip them.
        if (!skipValidation) {
            if (pr.stop <= pr.start || pr.stop - pr.start > 86400000L) {
                parseStats.skipped++;
                return;
            }
            if (!ctx.accepts(pr.start, channelId, pr.stop)) {
                parseStats.rejected++;
                return;
            }
        }
        // Counted even when the programme is deferred below.
        parseStats.programmes++;
        long windowStartMs = ctx.epochStart;
        long finalStop = pr.stop;
        long finalStart = pr.start;
        // spans keeps each channel's earliest start and latest stop, also for deferred programmes;
        // e.g. [20:00, 21:00] plus 19:00-20:00 becomes [19:00, 21:00].
        LinkedHashMap finalBounds = (LinkedHashMap) ctx.spans;
        long[] bounds = (long[]) finalBounds.get(channelId);
        if (bounds == null) {
            finalBounds.put(channelId, new long[]{finalStart, finalStop});
        } else {
            if (finalStart < bounds[0]) bounds[0] = finalStart;
            if (finalStop > bounds[1]) bounds[1] = finalStop;
        }
        long cutoffMs = ctx.cutoff;
        if (finalStop > cutoffMs && finalStart < windowStartMs) {
            ((ArrayList) ((Ref.ObjectRef) ctx.deferred).element).add(pr);
            return;
        }
        BucketStore cache = ((GuideIngestor) ctx.ingestor).cache;
        int bucketIndex;
        // Before cutoff goes to bucket 1; otherwise the day offset from epochStart picks it, with
        // 0 for the first day or earlier and offset+1 after; e.g. 2.5 days after epochStart gives
        // offset 2 and bucket 3, so bucket 2 holds the second day.
        if (finalStart < cutoffMs) {
            bucketIndex = 1;
        } else {
            long dayOffset = Math.floorDiv(finalStart - windowStartMs, 86400000L);
            if (dayOffset <= 0L) {
                bucketIndex = 0;
            } else {
                bucketIndex = (int) (dayOffset + 1L);
            }
        }
        String desc = pr.desc;
        String episode = pr.episode;
        String subtitle = pr.subtitle;
        HashMap buckets = (HashMap) cache.buckets;
        Integer key = bucketIndex;
        Object bucket = buckets.get(key);
        // Bucket files are created on first use and kept in cache.buckets by index for later
        // writes.
        if (bucket == null) {
            BucketFile created = new BucketFile(new File((File) cache.directory, "bucket-" + bucketIndex + ".bin"));
            buckets.put(key, created);
            bucket = created;
        }
        BucketFile bucketFile = (BucketFile) bucket;
        HashMap channelIndex = bucketFile.channelIndex;
        RecordWriter writer = bucketFile.writer;
        Integer index = (Integer) channelIndex.get(channelId);
        if (index == null) {
            // primeira ocorrencia do canal no bucket: 0 seguido do id
            channelIndex.put(channelId, channelIndex.size());
            writer.writeLong(0L);
            writer.writeString(channelId);
        } else {
            // Repeat channels write their insertion index plus 1, keeping 0 for new ids; e.g. the
            // second channel seen in a bucket is written as 2.
            writer.writeLong(index.intValue() + 1L);
        }
        // inicio em zigzag, depois a duracao
        writer.writeLong(finalStart << 1 ^ finalStart >> 63);
        byte[] buf = (byte[]) writer.buf;
        writer.writeLong(finalStop - finalStart);
        writer.writeString(pr.title);
        // bits de presenca dos campos opcionais, mais 8 para isNew
        int presence = (subtitle != null ? 1 : 0) | (episode != null ? 2 : 0) | (desc != null ? 4 : 0);
        // e.g. a new programme with subtitle and desc gives 8 | 1 | 4 = 13.
        int flags = (pr.isNew ? 8 : 0) | presence;
        int position = writer.position;
        // The flag byte goes straight into the writer buffer, which is flushed to the stream first
        // if it has no free byte.
        if (position + 1 > buf.length) {
            ((FileOutputStream) writer.out).write(buf, 0, position);
            writer.position = 0;
        }
        buf[writer.position++] = (byte) flags;
        // Optional strings follow in subtitle, episode, desc order, the same order as their bits.
        if (subtitle != null) {
            writer.writeString(subtitle);
        }
        if (episode != null) {
            writer.writeString(episode);
        }
        if (desc != null) {
            writer.writeString(desc);
        }
        // Counted per bucket and across the whole cache.
        bucketFile.count++;
        cache.count++;
    }

}
