/*
 * Reports the system caption settings as a map, and keeps a CaptioningManager listener registered
 * from construction until stop. The constructor stores the sink, looks up the captioning service
 * and registers the listener only when that service exists. getCaptionStyle reads the manager
 * afresh on each call to build the map, and stop removes the same listener kept in tertiary. All
 * shared state lives in the three Object fields, which each method casts back before use.
 */
package unnamed;

import android.content.Context;
import android.view.accessibility.CaptioningManager;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

/**
 * The system caption settings for JavaScript (NotificationHelper's kind 27, moved here): sink
 * hears them again whenever they change, until stop.
 */
public final class CaptionWatcher {
    /**
     * Held as Object and cast back where used: primary is the sink, secondary the
     * CaptioningManager or null, and tertiary the listener that stop must remove.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;

    public CaptionWatcher(Context context, Function1<Map<String, Object>, Unit> sink) {
        this.primary = sink;
        // The lookup goes through the application context. Any object that isn't a
        // CaptioningManager leaves secondary null, which every method treats as having no
        // captioning service.
        Object systemService = context.getApplicationContext().getSystemService("captioning");
        CaptioningManager manager;
        if (systemService instanceof CaptioningManager) {
            manager = (CaptioningManager) systemService;
        } else {
            manager = null;
        }
        this.secondary = manager;
        // The listener is built and kept even without a manager, so stop can always read tertiary.
        // It receives this watcher, not the sink.
        CaptionChangeListener listener = new CaptionChangeListener(this);
        this.tertiary = listener;
        // The listener is registered only when the captioning service is available.
        if (manager != null) {
            manager.addCaptioningChangeListener(listener);
        }
    }

    /**
     * Returns "enabled", "fontScale" and "style". style is null whenever captions are disabled.
     */
    public final Map getCaptionStyle() {
        // The manager is queried on every call, so the map reflects the settings at that moment
        // rather than at construction.
        CaptioningManager manager = (CaptioningManager) this.secondary;
        Map style = null;
        CaptionSettings settings;
        // Without a captioning service, captions report as disabled with scale 1.
        if (manager == null) {
            settings = new CaptionSettings(false, 1.0F, null, null, null, null);
        } else {
            // Each colour and the edge type is boxed only when the user style sets it. Unset ones
            // stay null and leave their key out of style.
            CaptioningManager.CaptionStyle userStyle = manager.getUserStyle();
            settings = new CaptionSettings(manager.isEnabled(), manager.getFontScale(),
                    userStyle.hasForegroundColor() ? Integer.valueOf(userStyle.foregroundColor) : null,
                    userStyle.hasBackgroundColor() ? Integer.valueOf(userStyle.backgroundColor) : null,
                    userStyle.hasEdgeType() ? Integer.valueOf(userStyle.edgeType) : null,
                    userStyle.hasEdgeColor() ? Integer.valueOf(userStyle.edgeColor) : null);
        }
        boolean enabled = settings.enabled;
        Boolean enabledValue = enabled;
        Pair enabledPair = new Pair<>("enabled", enabledValue);
        float fontScale = settings.fontScale;
        // Widening keeps the float's exact value, so a scale of 1.1F is reported as about
        // 1.100000023841858 in both fontScale and textScale.
        double scale = fontScale;
        Double scaleValue = scale;
        Pair fontScalePair = new Pair<>("fontScale", scaleValue);
        // When captions are disabled, style stays null, yet the map still carries it under its key
        // next to enabled and fontScale.
        if (enabled) {
            style = new LinkedHashMap<>();
            // The check keeps only finite positive scales; NaN and infinity fail the comparison.
            if (Math.abs(fontScale) <= Float.MAX_VALUE && fontScale > 0.0F) {
                style.put("textScale", scale);
            }
            Number foreground = settings.foregroundColor;
            // The mask stops sign extension, so ARGB -65536 prints as "#FFFF0000" rather than with
            // a leading minus.
            if (foreground != null) {
                style.put("textColour",
                        String.format("#%08X",
                        Arrays.copyOf(new Object[]{Long.valueOf(foreground.intValue() & 0xffffffffL)}, 1)));
            }
            Integer edgeType = settings.edgeType;
            // Edge type 0 gives "none", 1 "outline", and 2 to 4 "shadow". Any other value, or
            // none, adds no edge entry.
            if (edgeType == null || edgeType.intValue() != 0) {
                if (edgeType == null || edgeType.intValue() != 1) {
                    if (edgeType != null && edgeType.intValue() == 2 || edgeType != null && edgeType.intValue() == 3
                            || edgeType != null && edgeType.intValue() == 4) {
                        style.put("edge", "shadow");
                    }
                } else {
                    style.put("edge", "outline");
                }
            } else {
                style.put("edge", "none");
            }
            Number edgeColor = settings.edgeColor;
            if (edgeColor != null) {
                style.put("edgeColour",
                        String.format("#%08X", Arrays.copyOf(new Object[]{Long.valueOf(edgeColor.intValue() & 0xffffffffL)}, 1)));
            }
            Number background = settings.backgroundColor;
            if (background != null) {
                int color = background.intValue();
                // Only report a background box when it is not fully transparent.
                if (color >>> 24 > 0) {
                    style.put("boxColour",
                            String.format("#%08X", Arrays.copyOf(new Object[]{Long.valueOf(0xffffffffL & color)}, 1)));
                }
            }
        }
        // mapOf keeps insertion order, so callers see enabled, fontScale and style in that order.
        return MapsKt.mapOf(enabledPair, fontScalePair, new Pair<>("style", style));
    }

    /**
     * Removes the listener stored at construction. Without a manager nothing was registered, so
     * nothing is removed.
     */
    public final void stop() {
        CaptioningManager captioningManager = (CaptioningManager) this.secondary;
        if (captioningManager != null) {
            captioningManager.removeCaptioningChangeListener((CaptionChangeListener) this.tertiary);
        }
    }
}
