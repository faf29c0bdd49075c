package unnamed;

import android.graphics.Bitmap;

import androidx.media3.common.text.Cue;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.SubtitleView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/**
 * Adjusts subtitle views and cues from one CaptionStyle. Equality and hash go by that style alone,
 * so two appliers with equal styles are interchangeable.
 */
public final class SubtitleStyleApplier implements SubtitleStyleApplier2 {
    public final CaptionStyle style;

    public SubtitleStyleApplier(CaptionStyle captionStyle) {
        captionStyle.getClass();
        this.style = captionStyle;
    }

    public boolean equals(Object other) {
        return (other instanceof SubtitleStyleApplier) && Objects.equals(((SubtitleStyleApplier) other).style, this.style);
    }

    @Override // unnamed.SubtitleStyleApplier2
    public void applyBaseStyle(SubtitleView subtitleView) {
        subtitleView.getClass();
        // Unlike applyEmbeddedStyle, this passes 0 for the second and third arguments and a fixed
        // 2 for the fourth instead of taking them from the style.
        subtitleView.setStyle(new CaptionStyleCompat(this.style.foregroundColor, 0, 0, 2, this.style.typeface, null));
        float f = this.style.fractionalTextSize;
        subtitleView.setFractionalTextSize(f);
        subtitleView.setBottomPaddingFraction(this.style.bottomPaddingFraction);
        boolean z = this.style.applyEmbeddedStyles;
        subtitleView.setApplyEmbeddedStyles(z);
        // Embedded font sizes follow the same flag as embedded styles, so they are always switched
        // on or off together.
        subtitleView.setApplyEmbeddedFontSizes(z);
    }

    @Override // unnamed.SubtitleStyleApplier2
    public void applyEmbeddedStyle(SubtitleView subtitleView) {
        subtitleView.getClass();
        subtitleView.setStyle(new CaptionStyleCompat(this.style.foregroundColor, this.style.backgroundColor, 0, this.style.edgeType, this.style.edgeColor, null));
        float f = this.style.fractionalTextSize;
        subtitleView.setFractionalTextSize(f);
        subtitleView.setBottomPaddingFraction(this.style.bottomPaddingFraction);
        boolean z = this.style.applyEmbeddedStyles;
        subtitleView.setApplyEmbeddedStyles(z);
        subtitleView.setApplyEmbeddedFontSizes(z);
    }

    public int hashCode() {
        return this.style.hashCode();
    }

    @Override // unnamed.SubtitleStyleApplier2
    public List adjustCues(List list) {
        list.getClass();
        boolean z = this.style.applyEmbeddedStyles;
        float f = this.style.bottomPaddingFraction;
        Float f2 = this.style.positionFraction;
        float f3 = this.style.spacing;
        if (list.isEmpty()) {
            return list;
        }
        // Holds one entry per cue, with null where no box can be built, so indices stay aligned
        // with the input list.
        ArrayList cueBoxes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Cue cue = (Cue) it.next();
            CueBox cueBox = null;
            if (cue.bitmap != null) {
                float f4 = cue.position;
                // -Float.MAX_VALUE marks an unset value. A box is built only when the bitmap is
                // present, position, line, size and bitmapHeight are all set, and lineType is 0.
                if (f4 != -Float.MAX_VALUE) {
                    float f5 = cue.line;
                    if (f5 != -Float.MAX_VALUE) {
                        float f6 = cue.size;
                        if (f6 != -Float.MAX_VALUE) {
                            float f7 = cue.bitmapHeight;
                            if (f7 != -Float.MAX_VALUE && cue.lineType == 0) {
                                int i2 = cue.positionAnchor;
                                int i3 = cue.lineAnchor;
                                // Converts the anchored position/line into the box's left/top.
                                // Anchor 1 shifts back by half the size and anchor 2 by the whole
                                // size. For example, position 0.5, size 0.2 and anchor 1 give left
                                // 0.4.
                                if (i2 == 1) {
                                    f4 -= f6 / 2.0f;
                                } else if (i2 == 2) {
                                    f4 -= f6;
                                }
                                if (i3 == 1) {
                                    f5 -= f7 / 2.0f;
                                } else if (i3 == 2) {
                                    f5 -= f7;
                                }
                                cueBox = new CueBox(f4, f5, f6, f7);
                            }
                        }
                    }
                }
            }
            cueBoxes.add(cueBox);
        }
        ArrayList cues = cueBoxes;
        boolean hasBox = false;
        Iterator it2 = cueBoxes.iterator();
        while (it2.hasNext()) {
            if (((CueBox) it2.next()) != null) {
                hasBox = true;
                break;
            }
        }
        // Boxes are only laid out again when at least one bitmap cue has a known box
        if (hasBox) {
            // The target edge is 1 minus positionFraction when that is set, otherwise
            // bottomPaddingFraction. For example, positionFraction 0.8 gives 0.2.
            float f8 = f2 != null ? 1.0f - f2.floatValue() : f;
            IntProgression range = new IntRange(0, cueBoxes.size() - 1);
            ArrayList indices = new ArrayList<>();
            Iterator it3 = range.iterator();
            while (it3.hasNext()) {
                Object index = it3.next();
                if (cueBoxes.get(((Number) index).intValue()) != null) {
                    indices.add(index);
                }
            }
            if (!indices.isEmpty()) {
                ArrayList upper = new ArrayList<>();
                Iterator it4 = indices.iterator();
                while (it4.hasNext()) {
                    Object index = it4.next();
                    CueBox cueBox2 = (CueBox) cueBoxes.get(((Number) index).intValue());
                    cueBox2.getClass();
                    // A box goes to upper when its vertical centre is at or past 0.5. For example,
                    // top 0.7 with height 0.2 gives a centre of 0.8.
                    if (cueBox2.top + (cueBox2.height / 2.0f) >= 0.5f) {
                        upper.add(index);
                    }
                }
                Collection upperSet = CollectionsKt.toSet(upper);
                // lower holds every boxed index not in upper, or all of them when upper is empty.
                List lower = upperSet.isEmpty() ? CollectionsKt.toList(indices) : new ArrayList();
                if (!upperSet.isEmpty()) {
                    Iterator it5 = indices.iterator();
                    while (it5.hasNext()) {
                        Object next = it5.next();
                        if (!upperSet.contains(next)) {
                            lower.add(next);
                        }
                    }
                }
                // Works on a copy, so cueBoxes keeps the original boxes for the change check
                // further down.
                cues = new ArrayList<>(cueBoxes);
                float clamp = RangesKt.coerceIn(f8, 0.0f, 1.0f);
                if (!upper.isEmpty()) {
                    ArrayList upperBoxes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(upper, 10));
                    Iterator it6 = upper.iterator();
                    while (it6.hasNext()) {
                        CueBox cueBox3 = (CueBox) cueBoxes.get(((Number) it6.next()).intValue());
                        cueBox3.getClass();
                        upperBoxes.add(cueBox3);
                    }
                    List layout = DrawableResolver.layout(upperBoxes, f3, true);
                    CueBox first = (CueBox) CollectionsKt.first(layout);
                    float f9 = 0.0f;
                    // Above 0.5 the group moves only when there is no lower group, putting the
                    // first top at 1 - clamp. Otherwise it only ever moves up. For example, clamp
                    // 0.1 and a bottom of 0.95 give a shift of -0.05.
                    if (clamp > 0.5f) {
                        if (lower.isEmpty()) {
                            f9 = (1.0f - clamp) - first.top;
                        }
                    } else {
                        f9 = Math.min(0.0f, (1.0f - clamp) - first.getBottom());
                    }
                    if (f9 != 0.0f) {
                        ArrayList list2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(layout, 10));
                        Iterator it7 = layout.iterator();
                        while (it7.hasNext()) {
                            CueBox cueBox4 = (CueBox) it7.next();
                            list2.add(new CueBox(cueBox4.left + 0.0f, cueBox4.top + f9, cueBox4.width, cueBox4.height));
                        }
                        layout = list2;
                    }
                    List normalizedLayout = DrawableResolver.normalize(layout);
                    int counter = 0;
                    Iterator iterator = upper.iterator();
                    while (iterator.hasNext()) {
                        Object next2 = iterator.next();
                        int i4 = counter + 1;
                        // A negative counter means the int index has overflowed.
                        if (counter < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        // Results are assigned by position. layout and normalize must therefore
                        // return one box per input, in input order.
                        cues.set(((Number) next2).intValue(), normalizedLayout.get(counter));
                        counter = i4;
                    }
                }
                if (!lower.isEmpty()) {
                    ArrayList lowerBoxes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(lower, 10));
                    Iterator it9 = lower.iterator();
                    while (it9.hasNext()) {
                        CueBox cueBox5 = (CueBox) cueBoxes.get(((Number) it9.next()).intValue());
                        cueBox5.getClass();
                        lowerBoxes.add(cueBox5);
                    }
                    List normalizedLayout2 = DrawableResolver.normalize(DrawableResolver.layout(lowerBoxes, f3, false));
                    int counter2 = 0;
                    for (Object next3 : lower) {
                        int i5 = counter2 + 1;
                        if (counter2 < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        cues.set(((Number) next3).intValue(), normalizedLayout2.get(counter2));
                        counter2 = i5;
                    }
                }
            }
        }
        ArrayList adjustedCues = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        int counter3 = 0;
        for (Object next4 : list) {
            int i6 = counter3 + 1;
            if (counter3 < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            Cue cue2 = (Cue) next4;
            CueBox cueBox6 = (CueBox) cues.get(counter3);
            if (cueBox6 != null) {
                // A cue is rebuilt only when its box actually moved. Unmoved bitmap cues keep
                // their original positioning fields.
                if (!cueBox6.equals(cueBoxes.get(counter3))) {
                    Cue.Builder builder = cue2.buildUpon();
                    // Anchors and line type are set to 0 because the box stores top-left
                    // fractions, not anchored ones.
                    builder.setPosition(cueBox6.left);
                    builder.setPositionAnchor(0);
                    builder.setLine(cueBox6.top, 0);
                    builder.setLineAnchor(0);
                    builder.setSize(cueBox6.width);
                    builder.setBitmapHeight(cueBox6.height);
                    cue2 = builder.build();
                }
            } else {
                Bitmap bitmap = cue2.bitmap;
                int i7 = cue2.lineType;
                float f10 = cue2.line;
                // Cues without a box are adjusted only when the bitmap is null. Other unboxed cues
                // pass through unchanged.
                if (bitmap == null) {
                    boolean z2 = false;
                    // Forced requires embedded styles to be off and line to be set. It then also
                    // needs either lineType 1 with a negative line, or lineType 0 with line at or
                    // past 0.5.
                    boolean isForced = !z && f10 != -Float.MAX_VALUE && (i7 == 1 ? f10 < 0.0f : i7 == 0 && f10 >= 0.5f);
                    float f11 = cue2.textSize;
                    int i8 = cue2.textSizeType;
                    // positionFraction overrides the line when the line is unset or forced.
                    boolean z4 = f2 != null && (f10 == -Float.MAX_VALUE || isForced);
                    boolean z3 = !isForced && f2 == null && f10 != -Float.MAX_VALUE && i7 == 0 && cue2.lineAnchor == 2 && f10 >= 0.5f;
                    Float valueOf = z3 && f10 > 1.0f - f ? Float.valueOf(1.0f - f) : null;
                    // Text size is scaled by spacing only when embedded styles are on, spacing is
                    // not 1, and both textSizeType and textSize are set. For example, textSize 0.05
                    // with spacing 1.2 gives 0.06.
                    if (!(!z || f3 == 1.0f || i8 == Integer.MIN_VALUE || f11 == -Float.MAX_VALUE)) {
                        z2 = true;
                    }
                    if (isForced || z4 || valueOf != null || z2) {
                        Cue.Builder builder2 = cue2.buildUpon();
                        // Precedence is positionFraction first, then clearing a forced line, then
                        // the padding cap. The text size scaling applies on top of any of these.
                        if (z4) {
                            f2.getClass();
                            builder2.setLine(f2, 0);
                            builder2.setLineAnchor(0);
                        } else if (isForced) {
                            builder2.setLine(-Float.MAX_VALUE, Integer.MIN_VALUE);
                            builder2.setLineAnchor(Integer.MIN_VALUE);
                        } else if (valueOf != null) {
                            builder2.setLine(valueOf.floatValue(), 0);
                        }
                        if (z2) {
                            builder2.setTextSize(f11 * f3, i8);
                        }
                        cue2 = builder2.build();
                    }
                }
            }
            adjustedCues.add(cue2);
            counter3 = i6;
        }
        return adjustedCues;
    }

    @Override // unnamed.SubtitleStyleApplier2
    public boolean isEnabled() {
        return this.style.enabled;
    }
}
