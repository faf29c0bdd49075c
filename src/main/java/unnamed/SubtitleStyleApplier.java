/*
 * Applies a CaptionStyle to a media3 SubtitleView and rewrites cues before they are shown. The two
 * apply methods push the style's colours, text size, bottom padding and embedded-style flag into
 * the view, and differ only in how they build the CaptionStyleCompat. adjustCues returns a list of
 * the same length and order as its input. Bitmap cues with fully known fractional geometry become
 * boxes, are split by vertical centre, are laid out again through CueBoxLayout and are written
 * back. Text cues may get their line replaced, cleared or capped, and their text size scaled.
 * Equality and hash code follow the style alone.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.media3.common.text.Cue;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.SubtitleView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class SubtitleStyleApplier implements SubtitleStyling {
    public final CaptionStyle style;

    public SubtitleStyleApplier(CaptionStyle captionStyle) {
        // A null style is rejected at construction with NullPointerException.
        captionStyle.getClass();
        this.style = captionStyle;
    }

    public boolean equals(Object other) {
        // Matches hashCode, which also depends only on the style.
        return (other instanceof SubtitleStyleApplier) && Objects.equals(((SubtitleStyleApplier) other).style, this.style);
    }

    @Override // unnamed.SubtitleStyling
    public void applyBaseStyle(SubtitleView subtitleView) {
        subtitleView.getClass();
        // Unlike applyEmbeddedStyle, this passes 0 for the second and third arguments and a fixed
        // drop shadow for the fourth instead of taking them from the style.
        subtitleView.setStyle(new CaptionStyleCompat(this.style.foregroundColor, 0, 0, CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW, this.style.shadowColor, null));
        subtitleView.setFractionalTextSize(this.style.fractionalTextSize);
        subtitleView.setBottomPaddingFraction(this.style.bottomPaddingFraction);
        boolean applyEmbeddedStyles = this.style.applyEmbeddedStyles;
        // Embedded styles and embedded font sizes share the one style flag, so they are always on
        // or off together.
        subtitleView.setApplyEmbeddedStyles(applyEmbeddedStyles);
        subtitleView.setApplyEmbeddedFontSizes(applyEmbeddedStyles);
    }

    @Override // unnamed.SubtitleStyling
    public void applyEmbeddedStyle(SubtitleView subtitleView) {
        subtitleView.getClass();
        // Unlike applyBaseStyle, the background, edge type and edge colour come from the style;
        // the third argument is still 0.
        subtitleView.setStyle(new CaptionStyleCompat(this.style.foregroundColor, this.style.backgroundColor, 0, this.style.edgeType, this.style.edgeColor, null));
        subtitleView.setFractionalTextSize(this.style.fractionalTextSize);
        subtitleView.setBottomPaddingFraction(this.style.bottomPaddingFraction);
        boolean applyEmbeddedStyles = this.style.applyEmbeddedStyles;
        subtitleView.setApplyEmbeddedStyles(applyEmbeddedStyles);
        subtitleView.setApplyEmbeddedFontSizes(applyEmbeddedStyles);
    }

    public int hashCode() {
        return this.style.hashCode();
    }

    @Override // unnamed.SubtitleStyling
    public List adjustCues(List list) {
        list.getClass();
        boolean applyEmbeddedStyles = this.style.applyEmbeddedStyles;
        float bottomPaddingFraction = this.style.bottomPaddingFraction;
        Float positionFraction = this.style.positionFraction;
        float spacing = this.style.spacing;
        // An empty list is returned as the same instance; any other input gets a newly built list.
        if (list.isEmpty()) {
            return list;
        }
        // cueBoxes stays index-aligned with list and holds null for each cue that gets no box.
        ArrayList cueBoxes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (Object element : list) {
            Cue cue = (Cue) element;
            CueBox cueBox = null;
            if (cue.bitmap != null) {
                float position = cue.position;
                // A box is built only when the bitmap is present, position, line, size and
                // bitmapHeight are all set, and lineType is LINE_TYPE_FRACTION.
                if (position != Cue.DIMEN_UNSET) {
                    float line = cue.line;
                    if (line != Cue.DIMEN_UNSET) {
                        float size = cue.size;
                        if (size != Cue.DIMEN_UNSET) {
                            float bitmapHeight = cue.bitmapHeight;
                            if (bitmapHeight != Cue.DIMEN_UNSET && cue.lineType == Cue.LINE_TYPE_FRACTION) {
                                int positionAnchor = cue.positionAnchor;
                                int lineAnchor = cue.lineAnchor;
                                // Converts the anchored position/line into the box's left/top.
                                // A middle anchor shifts back by half the size and an end anchor by
                                // the whole size. For example, position 0.5, size 0.2 and a middle
                                // anchor give left 0.4.
                                if (positionAnchor == Cue.ANCHOR_TYPE_MIDDLE) {
                                    position -= size / 2.0f;
                                } else if (positionAnchor == Cue.ANCHOR_TYPE_END) {
                                    position -= size;
                                }
                                if (lineAnchor == Cue.ANCHOR_TYPE_MIDDLE) {
                                    line -= bitmapHeight / 2.0f;
                                } else if (lineAnchor == Cue.ANCHOR_TYPE_END) {
                                    line -= bitmapHeight;
                                }
                                cueBox = new CueBox(position, line, size, bitmapHeight);
                            }
                        }
                    }
                }
            }
            cueBoxes.add(cueBox);
        }
        // Starts as cueBoxes itself, so when no box exists the later comparison finds every entry
        // unchanged.
        ArrayList adjustedBoxes = cueBoxes;
        boolean hasBox = false;
        for (Object box : cueBoxes) {
            if (box != null) {
                hasBox = true;
                break;
            }
        }
        // Boxes are only laid out again when at least one bitmap cue has a known box
        if (hasBox) {
            // The target edge is measured from the bottom: positionFraction 0.8 gives 0.2, and
            // without a positionFraction the bottom padding fraction is used.
            float targetEdge = positionFraction != null ? 1.0f - positionFraction.floatValue() : bottomPaddingFraction;
            // IntRange is inclusive, so this walks every index from 0 to size - 1.
            IntProgression range = new IntRange(0, cueBoxes.size() - 1);
            ArrayList indices = new ArrayList<>();
            for (Object index : range) {
                if (cueBoxes.get(((Number) index).intValue()) != null) {
                    indices.add(index);
                }
            }
            if (!indices.isEmpty()) {
                ArrayList upper = new ArrayList<>();
                for (Object index : indices) {
                    CueBox box = (CueBox) cueBoxes.get(((Number) index).intValue());
                    box.getClass();
                    // A box goes into upper when its vertical centre is 0.5 or more: top 0.7 with
                    // height 0.2 has centre 0.8 and qualifies, while top 0.2 with height 0.1 does
                    // not.
                    if (box.top + (box.height / 2.0f) >= 0.5f) {
                        upper.add(index);
                    }
                }
                Collection upperSet = CollectionsKt.toSet(upper);
                // If upper is empty, every boxed index goes into lower; otherwise lower keeps the
                // boxed indices not in upper, in their original order.
                List lower = upperSet.isEmpty() ? CollectionsKt.toList(indices) : new ArrayList();
                if (!upperSet.isEmpty()) {
                    for (Object index : indices) {
                        if (!upperSet.contains(index)) {
                            lower.add(index);
                        }
                    }
                }
                // Works on a copy, so replacing boxes never changes cueBoxes, which stays the
                // baseline for spotting moved boxes later.
                adjustedBoxes = new ArrayList<>(cueBoxes);
                // Limits the target edge to the range 0 to 1 before it is used for shifting.
                float clamp = RangesKt.coerceIn(targetEdge, 0.0f, 1.0f);
                if (!upper.isEmpty()) {
                    ArrayList upperBoxes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(upper, 10));
                    for (Object index : upper) {
                        CueBox box = (CueBox) cueBoxes.get(((Number) index).intValue());
                        box.getClass();
                        upperBoxes.add(box);
                    }
                    List layout = CueBoxLayout.layout(upperBoxes, spacing, true);
                    // The first laid-out box is the reference point for shifting the whole group.
                    CueBox first = (CueBox) CollectionsKt.first(layout);
                    float shift = 0.0f;
                    // Above 0.5, the group moves only when there are no lower boxes, so that the
                    // first top lands on 1 - clamp: clamp 0.9 and top 0.3 give a shift of -0.2. At
                    // 0.5 or below, the group only ever moves up, by as much as the first box's
                    // bottom passes 1 - clamp.
                    if (clamp > 0.5f) {
                        if (lower.isEmpty()) {
                            shift = (1.0f - clamp) - first.top;
                        }
                    } else {
                        shift = Math.min(0.0f, (1.0f - clamp) - first.getBottom());
                    }
                    if (shift != 0.0f) {
                        ArrayList shiftedLayout = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(layout, 10));
                        for (Object element : layout) {
                            CueBox box = (CueBox) element;
                            // Only the vertical position changes; left, width and height are kept.
                            shiftedLayout.add(new CueBox(box.left + 0.0f, box.top + shift, box.width, box.height));
                        }
                        layout = shiftedLayout;
                    }
                    List normalizedUpper = CueBoxLayout.normalize(layout);
                    int counter = 0;
                    for (Object index : upper) {
                        int nextCounter = counter + 1;
                        if (counter < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        // Pairs the n-th box of the normalized layout with the n-th index in
                        // upper, so both must keep the same order and length.
                        adjustedBoxes.set(((Number) index).intValue(), normalizedUpper.get(counter));
                        counter = nextCounter;
                    }
                }
                if (!lower.isEmpty()) {
                    ArrayList lowerBoxes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(lower, 10));
                    for (Object index : lower) {
                        CueBox box = (CueBox) cueBoxes.get(((Number) index).intValue());
                        box.getClass();
                        lowerBoxes.add(box);
                    }
                    // The lower group is laid out with the false flag and is never shifted toward
                    // the target edge.
                    List normalizedLower = CueBoxLayout.normalize(CueBoxLayout.layout(lowerBoxes, spacing, false));
                    int counter = 0;
                    for (Object index : lower) {
                        int nextCounter = counter + 1;
                        if (counter < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        adjustedBoxes.set(((Number) index).intValue(), normalizedLower.get(counter));
                        counter = nextCounter;
                    }
                }
            }
        }
        // Second pass: walks list, cueBoxes and adjustedBoxes together by index, so all three must
        // have the same length.
        ArrayList adjustedCues = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        int cueIndex = 0;
        for (Object element : list) {
            int nextCueIndex = cueIndex + 1;
            if (cueIndex < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            Cue cue = (Cue) element;
            CueBox box = (CueBox) adjustedBoxes.get(cueIndex);
            if (box != null) {
                // A boxed cue is rebuilt only when its box moved, and an unchanged box keeps the
                // original Cue object. The rebuilt cue uses start anchors and a fraction line, so
                // left and top can be set directly.
                if (!box.equals(cueBoxes.get(cueIndex))) {
                    Cue.Builder builder = cue.buildUpon();
                    builder.setPosition(box.left);
                    builder.setPositionAnchor(Cue.ANCHOR_TYPE_START);
                    builder.setLine(box.top, Cue.LINE_TYPE_FRACTION);
                    builder.setLineAnchor(Cue.ANCHOR_TYPE_START);
                    builder.setSize(box.width);
                    builder.setBitmapHeight(box.height);
                    cue = builder.build();
                }
            } else {
                Bitmap bitmap = cue.bitmap;
                int lineType = cue.lineType;
                float line = cue.line;
                // Cues without a box are adjusted only when the bitmap is null. Other unboxed cues
                // pass through unchanged.
                if (bitmap == null) {
                    boolean scalesTextSize = false;
                    // Forced requires embedded styles to be off and line to be set. It then also
                    // needs either LINE_TYPE_NUMBER with a negative line, or LINE_TYPE_FRACTION
                    // with line at or past 0.5.
                    boolean isForced = !applyEmbeddedStyles && line != Cue.DIMEN_UNSET && (lineType == Cue.LINE_TYPE_NUMBER ? line < 0.0f : lineType == Cue.LINE_TYPE_FRACTION && line >= 0.5f);
                    float textSize = cue.textSize;
                    int textSizeType = cue.textSizeType;
                    // positionFraction replaces the line for cues that have no line and for forced
                    // cues.
                    boolean usesPositionFraction = positionFraction != null && (line == Cue.DIMEN_UNSET || isForced);
                    boolean mayCapLine = !isForced && positionFraction == null && line != Cue.DIMEN_UNSET && lineType == Cue.LINE_TYPE_FRACTION && cue.lineAnchor == Cue.ANCHOR_TYPE_END && line >= 0.5f;
                    Float cappedLine = mayCapLine && line > 1.0f - bottomPaddingFraction ? Float.valueOf(1.0f - bottomPaddingFraction) : null;
                    // Text size is scaled by spacing only when embedded styles are on, spacing is
                    // not 1, and both textSizeType and textSize are set. For example, textSize 0.05
                    // with spacing 1.2 gives 0.06.
                    if (!(!applyEmbeddedStyles || spacing == 1.0f || textSizeType == Cue.TYPE_UNSET || textSize == Cue.DIMEN_UNSET)) {
                        scalesTextSize = true;
                    }
                    if (isForced || usesPositionFraction || cappedLine != null || scalesTextSize) {
                        Cue.Builder builder = cue.buildUpon();
                        // usesPositionFraction takes precedence over isForced, which takes
                        // precedence over the cap; text scaling can combine with any of them.
                        if (usesPositionFraction) {
                            positionFraction.getClass();
                            builder.setLine(positionFraction, Cue.LINE_TYPE_FRACTION);
                            builder.setLineAnchor(Cue.ANCHOR_TYPE_START);
                        } else if (isForced) {
                            // A forced cue with no positionFraction has both its line and its line
                            // anchor cleared.
                            builder.setLine(Cue.DIMEN_UNSET, Cue.TYPE_UNSET);
                            builder.setLineAnchor(Cue.TYPE_UNSET);
                        } else if (cappedLine != null) {
                            builder.setLine(cappedLine.floatValue(), Cue.LINE_TYPE_FRACTION);
                        }
                        if (scalesTextSize) {
                            builder.setTextSize(textSize * spacing, textSizeType);
                        }
                        cue = builder.build();
                    }
                }
            }
            adjustedCues.add(cue);
            cueIndex = nextCueIndex;
        }
        return adjustedCues;
    }

    @Override // unnamed.SubtitleStyling
    public boolean isEnabled() {
        return this.style.enabled;
    }
}
