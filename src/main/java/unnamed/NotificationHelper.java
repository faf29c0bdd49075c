/*
 * Bundles many unrelated jobs behind one type: the int field kind and three untyped slots,
 * primary, secondary and tertiary, hold whatever each constructor stores, and each group of
 * methods casts the slots back to the types its constructor put there, so a method assumes an
 * instance built by the matching constructor. The groups cover copying a NotificationBuilder into
 * a platform Notification.Builder, reading styled attributes, a file store of config blobs with a
 * lazily loaded name set, per-key timeout bookkeeping for choosing a delay, a trimmed line reader
 * with one line of lookahead, scheduling upload jobs with JobScheduler, resolving Java types into
 * Kotlin types, showing and tearing down a logbox dialog, timing and forwarding network callbacks,
 * feeding samples to an extractor track, and building a name=value string. toString, track,
 * seekMap and endTracks branch on kind. Kind 13 instances chain kind 12 entry nodes through their
 * tertiary slots.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;
import android.widget.EditText;

import androidx.core.graphics.drawable.IconCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import javax.inject.Provider;

import kotlin.Pair;

import org.json.JSONObject;

public final class NotificationHelper implements LifecycleHooks, PlaybackControl, CallDispatcher, ExtractorOutput, Visibility, Resettable, Releasable {
    /**
     * Selects the branch taken in toString, track, seekMap and endTracks; the other methods ignore
     * it and rely on which constructor filled the slots.
     */
    public int kind;
    /**
     * Untyped slots whose meaning is fixed by the constructor that filled them; each method casts
     * them to what that constructor stored.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;

    /**
     * Copies a NotificationBuilder into a platform Notification.Builder kept in primary, with the
     * compat builder in secondary and a side Bundle of extras in tertiary. Later setters override
     * earlier ones, so the API 26+ channel branch near the end wins over the sound, lights and
     * vibration set at the top.
     */
    public NotificationHelper(NotificationBuilder compat) {
        this.kind = 11;
        this.tertiary = new Bundle();
        this.secondary = compat;
        Context context = compat.context;
        ArrayList people = compat.people;
        ArrayList persons = compat.persons;
        ArrayList invisibleActions = compat.invisibleActions;
        // Channel-aware builder from API 26; on older platforms the channel id is not passed at
        // all.
        if (Build.VERSION.SDK_INT >= 26) {
            this.primary = Api26Impl.createBuilder(context, compat.channelId);
        } else {
            this.primary = new Notification.Builder(context);
        }
        // Each flag bit of the source notification is tested on its own and passed to its own
        // setter; for example flags 0x12 turn on ongoing and auto-cancel but not only-alert-once.
        Notification notification = compat.notification;
        ((Notification.Builder) this.primary).setWhen(notification.when)
                .setSmallIcon(notification.icon, notification.iconLevel).setContent(notification.contentView)
                .setTicker(notification.tickerText, null).setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags & 2) != 0).setOnlyAlertOnce((notification.flags & 8) != 0)
                .setAutoCancel((notification.flags & 0x10) != 0).setDefaults(notification.defaults)
                .setContentTitle(compat.contentTitle).setContentText(compat.contentText)
                .setContentInfo(null).setContentIntent(compat.contentIntent).setDeleteIntent(notification.deleteIntent)
                .setFullScreenIntent(null, (notification.flags & 0x80) != 0).setNumber(0).setProgress(0, 0, false);
        ((Notification.Builder) this.primary).setLargeIcon((Icon) null);
        ((Notification.Builder) this.primary).setSubText(null).setUsesChronometer(false).setPriority(compat.priority);
        // Each action becomes a platform Notification.Action carrying a copy of its extras plus
        // the compat flags written under android.support keys.
        for (NotificationAction action : (ArrayList<NotificationAction>) compat.actions) {
            // Resolves the icon lazily from iconRes and stores it back on the action, so the
            // invisible-action loop below reuses it; iconRes 0 leaves the icon null.
            if (action.icon == null) {
                int iconRes = action.iconRes;
                if (iconRes != 0) {
                    action.icon = IconCompat.a(iconRes);
                }
            }
            IconCompat icon = action.icon;
            boolean allowGeneratedReplies = action.allowGeneratedReplies;
            Bundle actionExtras = action.extras;
            Icon platformIcon;
            // The labelled block lets the case that already holds a platform Icon (-1) leave with
            // break convert, skipping the tint steps that a plain break reaches.
            convert: {
                if (icon != null) {
                    int type = icon.mType;
                    switch (type) {
                        case -1:
                            platformIcon = (Icon) icon.mObj1;
                            break convert;
                        case 1:
                            platformIcon = Icon.createWithBitmap((Bitmap) icon.mObj1);
                            break;
                        case 2:
                            {
                                String resPackage;
                                if (type == -1) {
                                    Object iconObject = icon.mObj1;
                                    if (Build.VERSION.SDK_INT >= 28) {
                                        resPackage = Api28Impl.getResPackage(iconObject);
                                    } else {
                                        try {
                                            resPackage = (String) iconObject.getClass().getMethod("getResPackage", null).invoke(iconObject, null);
                                        } catch (IllegalAccessException e) {
                                            Log.e("IconCompat", "Unable to get icon package", e);
                                            resPackage = null;
                                        } catch (InvocationTargetException e) {
                                            Log.e("IconCompat", "Unable to get icon package", e);
                                            resPackage = null;
                                        } catch (NoSuchMethodException e) {
                                            Log.e("IconCompat", "Unable to get icon package", e);
                                            resPackage = null;
                                        }
                                    }
                                } else {
                                    if (type != 2) {
                                        Checks.failOn(icon, "called getResPackage() on ");
                                        throw null;
                                    }
                                    // The package comes from mString1 when it is non-empty,
                                    // otherwise from the text before the first ':' of the resource
                                    // name kept in mObj1; for "pkg:drawable/icon" that gives
                                    // "pkg".
                                    String packageName = icon.mString1;
                                    resPackage = packageName != null && !TextUtils.isEmpty(packageName)
                                            ? icon.mString1
                                            : ((String) icon.mObj1).split(":", -1)[0];
                                }
                                platformIcon = Icon.createWithResource(resPackage, icon.mInt1);
                                break;
                            }
                        case 3:
                            // mInt1 and mInt2 are the offset and length inside the byte array.
                            platformIcon = Icon.createWithData((byte[]) icon.mObj1, icon.mInt1, icon.mInt2);
                            break;
                        case 4:
                            platformIcon = Icon.createWithContentUri((String) icon.mObj1);
                            break;
                        case 5:
                            {
                                int sdk = Build.VERSION.SDK_INT;
                                Object bitmapObject = icon.mObj1;
                                if (sdk >= 26) {
                                    platformIcon = Api26Impl.createAdaptiveBitmapIcon((Bitmap) bitmapObject);
                                    break;
                                }
                                // Before API 26, adaptive bitmaps are drawn as a centered circular crop.
                                Bitmap bitmap = (Bitmap) bitmapObject;
                                // The crop side is two thirds of the shorter edge: a 300x200
                                // bitmap gives (int)(200 * 0.6666667) = 133.
                                int size = (int) (Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.6666667F);
                                Bitmap cropped = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(cropped);
                                Paint paint = new Paint(3);
                                float radius = size * 0.5F;
                                paint.setColor(-16777216);
                                Shader.TileMode mode = Shader.TileMode.CLAMP;
                                Shader shader = new BitmapShader(bitmap, mode, mode);
                                Matrix matrix = new Matrix();
                                // Shifts the shader so the crop window sits in the middle of the
                                // source; for 300x200 with size 133 the translation is (-83.5,
                                // -33.5).
                                matrix.setTranslate(-(bitmap.getWidth() - size) / 2.0F, -(bitmap.getHeight() - size) / 2.0F);
                                shader.setLocalMatrix(matrix);
                                paint.setShader(shader);
                                // The circle radius is 0.9166667 of half the side, about 60.96 px
                                // for size 133; pixels outside the circle stay transparent in the
                                // new ARGB_8888 bitmap.
                                canvas.drawCircle(radius, radius, radius * 0.9166667F, paint);
                                // Detaches the canvas from the bitmap before the bitmap is wrapped
                                // as an Icon.
                                canvas.setBitmap(null);
                                platformIcon = Icon.createWithBitmap(cropped);
                                break;
                            }
                        case 6:
                            // Adaptive icons from a content URI need API 30 here; below that the
                            // case reports through Fail.illegalArgument with the URI.
                            if (Build.VERSION.SDK_INT < 30) {
                                Fail.illegalArgument(icon.getUri(), "Context is required to resolve the file uri of the icon: ");
                                throw null;
                            }
                            platformIcon = Api30Impl.createWithAdaptiveBitmapContentUri(icon.getUri());
                            break;
                        default:
                            ErrorReporter.fail("Unknown type");
                            throw null;
                    }
                    // Reached by every case that ends with a plain break; the tint mode is applied
                    // only when it differs from IconCompat's default.
                    ColorStateList tintList = icon.mTintList;
                    if (tintList != null) {
                        platformIcon.setTintList(tintList);
                    }
                    PorterDuff.Mode tintMode = icon.mTintMode;
                    if (tintMode != IconCompat.DEFAULT_TINT_MODE) {
                        platformIcon.setTintMode(tintMode);
                    }
                } else {
                    platformIcon = null;
                }
            }
            CharSequence title = action.title;
            PendingIntent actionIntent = action.actionIntent;
            Notification.Action.Builder actionBuilder = new Notification.Action.Builder(platformIcon, title, actionIntent);
            Bundle bundle;
            // Copies the extras so the compat keys added below are not written into the action's
            // own bundle.
            if (actionExtras != null) {
                bundle = new Bundle(actionExtras);
            } else {
                bundle = new Bundle();
            }
            bundle.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies);
            actionBuilder.setAllowGeneratedReplies(allowGeneratedReplies);
            // The semantic action is recorded as 0; the platform setters after it run only on the
            // API levels that define them.
            bundle.putInt("android.support.action.semanticAction", 0);
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 28) {
                Api28Impl.setSemanticAction(actionBuilder);
            }
            if (sdk >= 29) {
                Api29Impl.setContextual(actionBuilder);
            }
            if (sdk >= 31) {
                Api31Impl.setAuthenticationRequired(actionBuilder);
            }
            bundle.putBoolean("android.support.action.showsUserInterface", action.showsUserInterface);
            actionBuilder.addExtras(bundle);
            ((Notification.Builder) this.primary).addAction(actionBuilder.build());
        }
        // Caller extras are copied into the side bundle in tertiary, separate from the extras
        // handed to the builder further down.
        Bundle extras = compat.extras;
        if (extras != null) {
            ((Bundle) this.tertiary).putAll(extras);
        }
        ((Notification.Builder) this.primary).setShowWhen(compat.showWhen);
        ((Notification.Builder) this.primary).setLocalOnly(compat.localOnly);
        ((Notification.Builder) this.primary).setGroup(null);
        ((Notification.Builder) this.primary).setSortKey(null);
        ((Notification.Builder) this.primary).setGroupSummary(false);
        ((Notification.Builder) this.primary).setCategory(null);
        ((Notification.Builder) this.primary).setColor(0);
        ((Notification.Builder) this.primary).setVisibility(0);
        ((Notification.Builder) this.primary).setPublicVersion(null);
        ((Notification.Builder) this.primary).setSound(notification.sound, notification.audioAttributes);
        // Builds the people list: below API 28 persons are converted and merged with people, from
        // API 28 people are used directly and persons are checked later.
        List list;
        if (Build.VERSION.SDK_INT < 28) {
            if (persons == null) {
                list = null;
            } else {
                int size = persons.size();
                list = new ArrayList<>(size);
                Iterator iterator = persons.iterator();
                // Any element in persons throws here, so this path only continues with an empty
                // persons list, which yields an empty list to merge.
                if (iterator.hasNext()) {
                    throw Unreachable.from(iterator);
                }
            }
            // Merge person entries with the plain people list.
            if (list == null) {
                list = people;
            } else if (people != null) {
                int size = list.size();
                int capacity = people.size() + size;
                SmallArraySet merged = new SmallArraySet(capacity);
                merged.addAll(list);
                merged.addAll(people);
                list = new ArrayList<>(merged);
            }
        } else {
            list = people;
        }
        // A null or empty list adds no people.
        if (list != null && !list.isEmpty()) {
            for (String person : (List<String>) list) {
                ((Notification.Builder) this.primary).addPerson(person);
            }
        }
        // Invisible actions are not added to the builder; they are stored as plain bundles keyed
        // by index inside the car extensions bundle of the extras.
        if (invisibleActions.size() > 0) {
            // Creates compat.extras when absent, which changes the caller's builder object.
            if (compat.extras == null) {
                compat.extras = new Bundle();
            }
            Bundle carExtensions = compat.extras.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            // The copy is taken before invisible_actions is added; both bundles then receive the
            // same actionsBundle below.
            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle actionsBundle = new Bundle();
            for (int index = 0; index < invisibleActions.size(); index++) {
                // Keys are the string indexes "0", "1", ... in list order.
                String key = Integer.toString(index);
                NotificationAction action = (NotificationAction) invisibleActions.get(index);
                Bundle actionBundle = new Bundle();
                if (action.icon == null) {
                    int iconRes = action.iconRes;
                    if (iconRes != 0) {
                        action.icon = IconCompat.a(iconRes);
                    }
                }
                IconCompat icon = action.icon;
                Bundle actionExtras = action.extras;
                // The icon is stored as its resource id, or 0 when the action has no icon.
                actionBundle.putInt("icon", icon != null ? icon.getResId() : 0);
                actionBundle.putCharSequence("title", action.title);
                actionBundle.putParcelable("actionIntent", action.actionIntent);
                Bundle actionExtrasCopy;
                if (actionExtras != null) {
                    actionExtrasCopy = new Bundle(actionExtras);
                } else {
                    actionExtrasCopy = new Bundle();
                }
                actionExtrasCopy.putBoolean("android.support.allowGeneratedReplies", action.allowGeneratedReplies);
                actionBundle.putBundle("extras", actionExtrasCopy);
                actionBundle.putParcelableArray("remoteInputs", null);
                actionBundle.putBoolean("showsUserInterface", action.showsUserInterface);
                actionBundle.putInt("semanticAction", 0);
                actionsBundle.putBundle(key, actionBundle);
            }
            // carExtensions may be the bundle already held inside compat.extras, so this can
            // update it in place; the put below stores it again in either case.
            carExtensions.putBundle("invisible_actions", actionsBundle);
            carExtensionsCopy.putBundle("invisible_actions", actionsBundle);
            if (compat.extras == null) {
                compat.extras = new Bundle();
            }
            compat.extras.putBundle("android.car.EXTENSIONS", carExtensions);
            ((Bundle) this.tertiary).putBundle("android.car.EXTENSIONS", carExtensionsCopy);
        }
        ((Notification.Builder) this.primary).setExtras(compat.extras);
        ((Notification.Builder) this.primary).setRemoteInputHistory((CharSequence[]) null);
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 26) {
            Api26Impl.applyBadgeIconType((Notification.Builder) this.primary);
            Api26Impl.applySettingsText((Notification.Builder) this.primary);
            Api26Impl.applyShortcutId((Notification.Builder) this.primary);
            Api26Impl.applyTimeoutAfter((Notification.Builder) this.primary);
            Api26Impl.applyGroupAlertBehavior((Notification.Builder) this.primary);
            // On API 26+ the notification channel owns sound, defaults, lights and vibration, so
            // with a channel id these are cleared, overriding the values set at the top.
            if (!TextUtils.isEmpty(compat.channelId)) {
                ((Notification.Builder) this.primary).setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        // From API 28 persons must still be empty: any element throws here.
        if (sdk >= 28) {
            Iterator iterator = persons.iterator();
            if (iterator.hasNext()) {
                throw Unreachable.from(iterator);
            }
        }
        if (sdk >= 29) {
            Api29Impl.setAllowSystemGeneratedContextualActions((Notification.Builder) this.primary, compat.allowContextualActions);
            Api29Impl.setBubbleMetadata((Notification.Builder) this.primary);
        }
        if (sdk >= 36) {
            Api36Impl.applyDefaults((Notification.Builder) this.primary);
        }
    }

    /**
     * Wraps the styled attributes in a kind 29 instance; the caller should call recycleAttrs once
     * the attribute getters are done.
     */
    public static NotificationHelper obtainStyledAttributes(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        return new NotificationHelper(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    /**
     * Best-effort delete: a false result or a SecurityException is logged as a warning and not
     * thrown, so callers can loop on without checks.
     */
    public static void deleteBlobFile(File file) {
        try {
            if (!file.delete()) {
                LogMessages.logger.warn("Failed to delete unreferenced remote config blob '" + file.getName() + "'.", null);
                return;
            }
            return;
        } catch (SecurityException e) {
            LogMessages.logger.warn("Failed to delete unreferenced remote config blob '" + file.getName() + "'.", e);
            return;
        }
    }

    /**
     * Builds a fresh encoder context per call from the class-to-encoder map in primary, the map in
     * secondary and the fallback in tertiary; an Event with no registered encoder throws
     * EncoderNotFoundException.
     */
    public final void encodeTo(Event event, ByteArrayOutputStream stream) throws IOException {
        HashMap encoders;
        EventEncoderContext context = new EventEncoderContext(stream, encoders = (HashMap) this.primary,
                (HashMap) this.secondary, (FallbackEncoder) this.tertiary);
        ObjectEncoder encoder = (FallbackEncoder) encoders.get(Event.class);
        if (encoder == null) {
            throw new EncoderNotFoundException(Messages.withPrefix(Event.class, "No encoder for "));
        }
        encoder.encode(event, context);
    }

    /**
     * Prefers resolving the attribute's resource id through DrawableCache with the stored Context,
     * and falls back to the TypedArray value when the attribute is absent, has resource id 0 (an
     * inline value) or the cache returns null.
     */
    public final ColorStateList getColorStateList(int index) {
        TypedArray attributes = (TypedArray) this.secondary;
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colors = DrawableCache.getColorStateList((Context) this.primary, resourceId);
                if (colors != null) {
                    return colors;
                }
            }
        }
        return attributes.getColorStateList(index);
    }

    /**
     * Same lookup order as getColorStateList, except that a non-zero resource id returns
     * DrawableResolver's result even when it is null.
     */
    public final Drawable getDrawableAttr(int index) {
        TypedArray attributes = (TypedArray) this.secondary;
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                return DrawableResolver.getDrawable((Context) this.primary, resourceId);
            }
        }
        return attributes.getDrawable(index);
    }

    /**
     * Unlike getDrawableAttr, gives null instead of falling back when there is no resource id; the
     * lookup holds the DrawableManager's monitor.
     */
    public Drawable getDrawableIfKnown(int index) {
        if (((TypedArray) this.secondary).hasValue(index)) {
            int resourceId = ((TypedArray) this.secondary).getResourceId(index, 0);
            if (resourceId != 0) {
                DrawableManager manager = DrawableManager.get();
                Context context = (Context) this.primary;
                Drawable drawable;
                synchronized (manager) {
                    drawable = manager.resourceManager.getDrawable(context, resourceId, true);
                }
                return drawable;
            }
        }
        return null;
    }

    /**
     * tertiary holds a TypedValue created on first use and reused by later calls. Returns null
     * when the attribute has no font resource id or the context is restricted; otherwise loads
     * through ResourceFontCache and passes the callback along.
     */
    public final Typeface getFontAttr(int index, int style, FontCallback callback) {
        int resourceId = ((TypedArray) this.secondary).getResourceId(index, 0);
        if (resourceId != 0) {
            if ((TypedValue) this.tertiary == null) {
                this.tertiary = new TypedValue();
            }
            Context context = (Context) this.primary;
            TypedValue value = (TypedValue) this.tertiary;
            if (!context.isRestricted()) {
                return ResourceFontCache.loadFont(context, resourceId, value, style, callback, true, false);
            }
        }
        return null;
    }

    /**
     * Looks up a fixed view id in the host window; null when the view is missing or is not an
     * EditText.
     */
    public EditText findEditText() {
        View view = ((HostWindow) this.primary).findViewById(2131362313);
        if (view instanceof EditText) {
            return (EditText) view;
        }
        return null;
    }

    /**
     * Delay in ms: 30000 when useLongTimeout or hasFallback is set. Otherwise it depends on
     * preferFast and on whether key timed out within the last ten minutes, as recorded by
     * updateCache: both give 2000, exactly one gives 5000, neither gives 15000.
     */
    public final long computeDelay(String key, boolean useLongTimeout, boolean preferFast, boolean hasFallback) {
        long delay = 30000L;
        if (!useLongTimeout && !hasFallback) {
            boolean timedOutRecently = false;
            // A null key skips the lookup and counts as no recent timeout.
            if (key != null) {
                ConcurrentHashMap timeouts = (ConcurrentHashMap) this.tertiary;
                Long recorded = (Long) timeouts.get(key);
                if (recorded != null) {
                    long timestamp = recorded.longValue();
                    // A recorded timeout only counts for ten minutes.
                    boolean expired = new Date().getTime() - timestamp >= 600000L;
                    if (expired) {
                        // The two-argument remove drops the entry only while it still holds this
                        // timestamp, so a newer timeout stored meanwhile by updateCache is kept;
                        // an entry stamped 11 minutes ago is removed.
                        timeouts.remove(key, Long.valueOf(timestamp));
                    }
                    timedOutRecently = !expired;
                }
            }
            if (preferFast && timedOutRecently) {
                delay = 2000L;
            } else {
                delay = 5000L;
                if (!preferFast && !timedOutRecently) {
                    delay = 15000L;
                }
            }
        }
        return delay;
    }

    /**
     * Fills the one-line lookahead in tertiary when it is empty: queued lines from the deque come
     * first and are returned untrimmed, then reader lines are trimmed and blank ones skipped.
     * Repeated calls without readLine2 keep the same line.
     */
    public final boolean hasNextLine() throws IOException {
        ArrayDeque pending = (ArrayDeque) this.secondary;
        if ((String) this.tertiary == null) {
            if (!pending.isEmpty()) {
                String line = (String) pending.poll();
                this.tertiary = line;
                return true;
            }
            String trimmed;
            do {
                String line = ((BufferedReader) this.primary).readLine();
                // tertiary takes the raw line first, so at end of stream it is left null and false
                // is returned.
                this.tertiary = line;
                if (line == null) {
                    return false;
                }
                trimmed = line.trim();
                this.tertiary = trimmed;
            } while (trimmed.isEmpty());
        }
        return true;
    }

    /**
     * Loads the ref set from the blob directory once and caches it in tertiary; writeBlob and
     * containsBlob hold the secondary lock around it. A missing directory or a failed listing
     * gives an empty set, which is cached as well.
     */
    public final Set getBlobRefs() {
        LinkedHashSet refs = (LinkedHashSet) this.tertiary;
        if (refs == null) {
            File dir = this.getBlobDir();
            if (!dir.exists()) {
                dir = null;
            }
            File[] files;
            LinkedHashSet loaded;
            if (dir != null && (files = dir.listFiles()) != null) {
                ItemSequence sequence = ArrayUtils.asSequence(files);
                BlobFilters filter = BlobFilters.FILTER;
                // Files are filtered and each kept file mapped to its ref through the BlobFilters
                // pair; the LinkedHashSet keeps the listing order.
                MappedSequence names = SequenceOps.map(new FilteredSequence(sequence, true, filter), BlobFilters.MAPPER);
                loaded = new LinkedHashSet<>();
                Iterator iterator = names.source.iterator();
                while (iterator.hasNext()) {
                    loaded.add(names.transform.invoke(iterator.next()));
                }
            } else {
                loaded = new LinkedHashSet<>();
            }
            this.tertiary = loaded;
            return loaded;
        }
        return refs;
    }

    /**
     * Returns and clears the lookahead so the next hasNextLine reads fresh input; with no line
     * left it defers to Fail.noSuchElement.
     */
    public final String readLine2() throws IOException {
        if (this.hasNextLine()) {
            String line = (String) this.tertiary;
            this.tertiary = null;
            return line;
        }
        Fail.noSuchElement();
        return null;
    }

    /**
     * Maintains the timeout map read by computeDelay: success on the main backend clears the key,
     * a main-source timeout stamps it with the current time, and other sources or a null key
     * change nothing.
     */
    public final void updateCache(String key, CacheSource source) {
        ConcurrentHashMap timeouts = (ConcurrentHashMap) this.tertiary;
        if (key != null) {
            switch (source) {
                case SUCCESS_ON_MAIN_BACKEND:
                    timeouts.remove(key);
                    return;
                case MAIN_SOURCE_TIMED_OUT:
                    timeouts.put(key, new Date().getTime());
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * The TypedArray must not be read after recycling, so call this after the attribute getters.
     */
    public final void recycleAttrs() {
        ((TypedArray) this.secondary).recycle();
    }

    /**
     * The controller hears only about codecs that were in the set, so unknown codecs are ignored;
     * with no controller yet the set is still updated.
     */
    public void removeMediaCodec(MediaCodec codec) {
        if (((HashSet) this.primary).remove(codec)) {
            LoudnessCodecController controller = (LoudnessCodecController) this.tertiary;
            if (controller != null) {
                controller.removeMediaCodec(codec);
            }
        }
    }

    /**
     * Builds a JobInfo for the upload service whose id is derived from the upload context, so
     * repeated calls for the same context reuse one id. Unless force is set, a pending job with
     * that id and an attempt number at least as high makes this return early; otherwise the job is
     * scheduled, replacing any pending one with the same id. The delay comes from JobConfig using
     * the stored next request time.
     */
    public final void scheduleUpload(UploadContext uploadContext, int attemptNumber, boolean force) {
        JobConfig config = (JobConfig) this.tertiary;
        Context context = (Context) this.primary;
        ComponentName serviceName = new ComponentName(context, JobInfoSchedulerService.class);
        JobScheduler scheduler = (JobScheduler) context.getSystemService("jobscheduler");
        // The job id is a checksum over the package, backend, priority and extras.
        Adler32 checksum = new Adler32();
        checksum.update(context.getPackageName().getBytes(Charset.forName("UTF-8")));
        String backendName = uploadContext.backendName;
        checksum.update(backendName.getBytes(Charset.forName("UTF-8")));
        ByteBuffer buffer = ByteBuffer.allocate(4);
        UploadPriority priority = uploadContext.priority;
        checksum.update(buffer.putInt(PriorityCodes.toInt(priority)).array());
        byte[] extras = uploadContext.extras;
        if (extras != null) {
            checksum.update(extras);
        }
        // The checksum is an unsigned 32-bit value held in a long; the cast keeps its low 32 bits,
        // so values of 2^31 and above become negative ids.
        int jobId = (int) checksum.getValue();
        if (!force) {
            for (JobInfo info : scheduler.getAllPendingJobs()) {
                // A pending job without this extra reads as 0.
                int scheduledAttempt = info.getExtras().getInt("attemptNumber");
                if (info.getId() == jobId) {
                    if (scheduledAttempt >= attemptNumber) {
                        JobLogger.debug("JobInfoScheduler", "Upload for context %s is already scheduled. Returning...", uploadContext);
                        return;
                    }
                    // A matching job with a lower attempt number ends the search and falls through
                    // to scheduling.
                    break;
                }
            }
        }
        // Reads the next allowed request time for this backend and priority; no row gives 0, and
        // the cursor is closed in finally even if reading fails.
        Cursor cursor = ((DatabaseProvider) this.secondary).getDatabase()
                .rawQuery("SELECT next_request_ms FROM transport_contexts WHERE backend_name = ? and priority = ?",
                new String[]{backendName, String.valueOf(PriorityCodes.toInt(priority))});
        Long nextRequestMs;
        try {
            if (cursor.moveToNext()) {
                nextRequestMs = cursor.getLong(0);
            } else {
                nextRequestMs = 0L;
            }
        } finally {
            cursor.close();
        }
        long nextRequest = nextRequestMs;
        JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceName);
        builder.setMinimumLatency(config.getScheduleDelay(priority, nextRequest, attemptNumber));
        Set flags = ((BackendState) config.configs.get(priority)).flags;
        if (flags.contains(NetworkCondition.NETWORK_UNMETERED)) {
            builder.setRequiredNetworkType(2);
        } else {
            builder.setRequiredNetworkType(1);
        }
        if (flags.contains(NetworkCondition.DEVICE_CHARGING)) {
            builder.setRequiresCharging(true);
        }
        if (flags.contains(NetworkCondition.DEVICE_IDLE)) {
            builder.setRequiresDeviceIdle(true);
        }
        // The job carries the attempt, backend, priority code and Base64-encoded extras;
        // attemptNumber is what the duplicate check above reads back.
        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt("attemptNumber", attemptNumber);
        bundle.putString("backendName", backendName);
        bundle.putInt("priority", PriorityCodes.toInt(priority));
        if (extras != null) {
            bundle.putString("extras", Base64.encodeToString(extras, 0));
        }
        builder.setExtras(bundle);
        // getScheduleDelay is called again with the same inputs only to fill the log message.
        Object[] args = {uploadContext, jobId, config.getScheduleDelay(priority, nextRequest, attemptNumber), nextRequestMs, attemptNumber};
        String tag = JobLogger.tagFor("JobInfoScheduler");
        // The message is formatted only when the tag is loggable at debug level.
        if (Log.isLoggable(tag, 3)) {
            Log.d(tag, String.format("Scheduling upload for context %s with jobId=%d in %dms(Backend next call timestamp %d). Attempt %d",
                    args));
        }
        scheduler.schedule(builder.build());
    }

    /**
     * Replaces any previous controller: the old one is closed first, then a new one for the
     * session id receives each tracked codec, and codecs it refuses are dropped from the set.
     */
    public void setAudioSessionId(int sessionId) {
        LoudnessCodecController current = (LoudnessCodecController) this.tertiary;
        if (current != null) {
            current.close();
            this.tertiary = null;
        }
        LoudnessCodecController controller = LoudnessApi.createController(sessionId, new LoudnessListener(this));
        this.tertiary = controller;
        Iterator iterator = ((HashSet) this.primary).iterator();
        while (iterator.hasNext()) {
            if (!controller.addMediaCodec((MediaCodec) iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * Builds an array type from arrayType's component. A non-void primitive component maps to the
     * matching primitive array with merged annotations, returned as is in annotation context and
     * otherwise as a flexible type from it to its nullable form. Other components are resolved in
     * COMMON mode: annotation context uses out variance for varargs and invariant otherwise, while
     * ordinary use yields a flexible type from an invariant array to a nullable out-variance
     * array.
     */
    public final FinalType resolveWildcard(KotlinWildcard arrayType, TypeVariance attrs, boolean isVararg) {
        TypeHolder holder = (TypeHolder) this.primary;
        ResolverComponents components = (ResolverComponents) holder.components;
        boolean forAnnotation = attrs.forAnnotation;
        JavaTypeRef componentType = arrayType.componentType;
        JavaPrimitiveRef primitive;
        if (componentType instanceof JavaPrimitiveRef) {
            primitive = (JavaPrimitiveRef) componentType;
        } else {
            primitive = null;
        }
        Class primitiveClass;
        PrimitiveKind primitiveKind;
        // void counts as non-primitive here and falls through to the generic component branch.
        if (primitive != null && !(primitiveClass = primitive.type).equals(void.class)) {
            primitiveKind = ClassIdResolver.fromName(primitiveClass.getName()).getPrimitiveKind();
        } else {
            primitiveKind = null;
        }
        TypeProvider annotations = new TypeProvider(holder, arrayType, true);
        if (primitiveKind != null) {
            ProjectionBase arrayOf = components.module.getBuiltIns().primitiveArrayType(primitiveKind);
            AnnotationGroup[] groups = {arrayOf.getAnnotations(), annotations};
            ProjectionBase annotated = TypeOps.replaceAnnotations(arrayOf, new AnnotationList(groups));
            PlainType plain = (PlainType) annotated;
            if (forAnnotation) {
                return plain;
            }
            return HashUtils.flexibleType(plain, plain.withNullability(true));
        }
        ProjectionBase component = resolveType(componentType, TypeVarianceDefaults.create(Mode.COMMON, forAnnotation, null, 6));
        ProjectionVariance invariant = ProjectionVariance.INVARIANT;
        ProjectionVariance out = ProjectionVariance.OUT_VARIANCE;
        if (forAnnotation) {
            ProjectionVariance variance = isVararg ? out : invariant;
            return components.module.getBuiltIns().arrayType(variance, component, annotations);
        }
        return HashUtils.flexibleType(components.module.getBuiltIns().arrayType(invariant, component, annotations),
                components.module.getBuiltIns().arrayType(out, component, annotations).withNullability(true));
    }

    /**
     * Dispatches on the kind of Java type: primitives, class types, arrays through
     * resolveWildcard, wildcards and null, and reports anything else through Checks.failWith.
     */
    public final ProjectionBase resolveType(JavaTypeRef type, TypeVariance attrs) {
        ResolverComponents components = (ResolverComponents) ((TypeHolder) this.primary).components;
        boolean isPrimitive = type instanceof JavaPrimitiveRef;
        PrimitiveKind primitiveKind = null;
        if (isPrimitive) {
            Class primitiveClass = ((JavaPrimitiveRef) type).type;
            // void has no primitive kind and resolves to the unit type.
            if (!primitiveClass.equals(void.class)) {
                primitiveKind = ClassIdResolver.fromName(primitiveClass.getName()).getPrimitiveKind();
            }
            if (primitiveKind != null) {
                return components.module.getBuiltIns().primitiveType(primitiveKind);
            }
            return components.module.getBuiltIns().unitType();
        }
        boolean isClass = type instanceof JavaClassType;
        if (isClass) {
            JavaClassType classType = (JavaClassType) type;
            Type reflectType = classType.reflectType;
            // Class types become flexible unless used in an annotation or as a supertype; raw
            // types take the two-bound path either way.
            boolean flexible = !attrs.forAnnotation && attrs.mode != Mode.SUPERTYPE;
            boolean raw = classType.isRaw();
            ErrorKind unresolved = ErrorKind.UNRESOLVED_JAVA_CLASS;
            // Neither raw nor flexible: a single conversion with the given attributes, or an
            // unresolved-class error type.
            if (!raw && !flexible) {
                PlainType simple = convertClass(classType, attrs, null);
                if (simple != null) {
                    return simple;
                }
                return ErrorTypes.create(unresolved, reflectType.toString());
            }
            PlainType lower = convertClass(classType, TypeVariance.copy(attrs, FlexibilityBound.FLEXIBLE_LOWER_BOUND, false, null, null, 61), null);
            if (lower == null) {
                return ErrorTypes.create(unresolved, reflectType.toString());
            }
            // The lower bound is passed in so convertClass can reuse it when the upper bound has
            // the same constructor.
            PlainType upper = convertClass(classType, TypeVariance.copy(attrs, FlexibilityBound.FLEXIBLE_UPPER_BOUND, false, null, null, 61), lower);
            if (upper == null) {
                return ErrorTypes.create(unresolved, reflectType.toString());
            }
            // Raw types get a RawBoundsType after the bounds are checked; the rest get a flexible
            // type from lower to upper.
            if (raw) {
                RawBoundsType rawType = new RawBoundsType(lower, upper, 0);
                JavaTypeFlexibilityResolver.INSTANCE.checkBounds(lower, upper);
                return rawType;
            }
            return HashUtils.flexibleType(lower, upper);
        }
        if (type instanceof KotlinWildcard) {
            return resolveWildcard((KotlinWildcard) type, attrs, false);
        }
        // A wildcard resolves to its bound, or to nullable Any when unbounded.
        if (type instanceof JavaWildcard) {
            JavaTypeRef bound = ((JavaWildcard) type).getBound();
            if (bound != null) {
                return resolveType(bound, attrs);
            }
            return components.module.getBuiltIns().nullableAnyType();
        }
        if (type == null) {
            return components.module.getBuiltIns().nullableAnyType();
        }
        Checks.failWith(type, "Unsupported type: ");
        return null;
    }

    /**
     * Writes bytes for a validated ref through an atomic file; a failed write calls failWrite and
     * is rethrown to the outer handler. The ref joins the cached set only after a successful
     * write, under the secondary lock. Malformed refs and IO failures are logged and give false.
     */
    public final boolean writeBlob(String ref, byte[] bytes) {
        File file;
        if (BlobRefValidator.INSTANCE.isValid(ref)) {
            file = new File(getBlobDir(), ref);
        } else {
            file = null;
        }
        if (file == null) {
            LogMessages.logger.warn("Refusing to write remote config blob with malformed ref '" + ref + "'.", null);
            return false;
        }
        try {
            AtomicBlobFile atomicFile = new AtomicBlobFile(file);
            FileOutputStream stream = atomicFile.startWrite();
            try {
                stream.write(bytes);
                atomicFile.finishWrite(stream);
            } catch (IOException e) {
                atomicFile.failWrite(stream);
                throw e;
            }
            synchronized (this.secondary) {
                getBlobRefs().add(ref);
            }
            return true;
        } catch (IOException e) {
            LogMessages.logger.warn("Failed to persist remote config blob '" + ref + "' to disk.", e);
            return false;
        }
    }

    @Override
    public final ClipDescription getClipDescription() {
        return (ClipDescription) this.secondary;
    }

    /**
     * Records the error code and message with the time elapsed since the start date in secondary,
     * then passes the error on to the listener in tertiary.
     */
    @Override
    public void onError(CallError error) {
        RequestTracker tracker = (RequestTracker) this.primary;
        MetricsRecorder metrics = tracker.metrics;
        ErrorInfo info = error.info;
        Integer code = info.getCode();
        String message = info.getMessage();
        Date startedAt = (Date) this.secondary;
        metrics.record(code, message, TypeRegistry.elapsedBetween(startedAt, new Date()));
        ((ResponseListener) this.tertiary).onError(error);
    }

    /**
     * Writes the whole remaining payload as one sample, after attachTo has set the clock and
     * output. The timestamp is the clock's last timestamp plus its offset, or its first timestamp
     * when last holds the marker value; clock values are read under the clock's monitor. If the
     * timestamp or offset equals that marker nothing is written. A changed offset first yields a
     * new format sent to the output before the sample.
     */
    @Override
    public void consume(ParsableBytes data) {
        ClockHolder clock = (ClockHolder) this.secondary;
        long timestamp;
        synchronized (clock) {
            long last = clock.lastTimestamp;
            timestamp = last != -9223372036854775807L ? last + clock.offset : clock.getFirstTimestamp();
        }
        ClockHolder offsetClock = (ClockHolder) this.secondary;
        long offset;
        synchronized (offsetClock) {
            offset = offsetClock.offset;
        }
        if (timestamp != -9223372036854775807L && offset != -9223372036854775807L) {
            FormatSpec format = (FormatSpec) this.primary;
            if (offset != format.subsampleOffsetUs) {
                FormatBuilder builder = format.buildUpon();
                builder.subsampleOffsetUs = offset;
                FormatSpec updated = new FormatSpec(builder);
                this.primary = updated;
                ((SampleOutput) this.tertiary).format(updated);
            }
            int size = data.bytesLeft();
            ((SampleOutput) this.tertiary).sampleData(size, data);
            ((SampleOutput) this.tertiary).sampleMetadata(timestamp, 1, size, 0, null);
        }
    }

    /**
     * Shows the logbox dialog unless one is already showing. It needs a current activity that is
     * not finishing, creates the root view through setLanguage when none exists, and stops if that
     * also fails, setLanguage having logged the warning.
     */
    @Override
    public final void onStart() {
        Dialog this_ = (LogBoxDialog) this.tertiary;
        boolean isShown = this_ == null || !this_.isShowing();
        if (isShown) {
            ReactHostHolder host = (ReactHostHolder) this.primary;
            Activity activity = host.getCurrentActivity();
            boolean unavailable = activity == null || activity.isFinishing();
            if (unavailable) {
                Logger2.warn("ReactNative", "Unable to launch logbox because react activity is not available, here is the error that logbox would've displayed: ");
            } else {
                if (!this.isPlaying()) {
                    this.setLanguage("LogBox");
                }

                if (this.isPlaying()) {
                    LogBoxDialog dialog = new LogBoxDialog(activity, (View) this.secondary);
                    this.tertiary = dialog;
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnCancelListener(new DialogCancelListener(2, this));
                    dialog.show();
                }
            }
        }
    }

    /**
     * True while a root view exists in secondary; onStart and resume both rely on this.
     */
    @Override
    public final boolean isPlaying() {
        return (View) this.secondary != null;
    }

    /**
     * Must run before consume: stores the clock, creates a track of type 5 under a freshly
     * generated id and sends it the initial format from primary.
     */
    @Override
    public final void attachTo(ClockHolder clock, ExtractorOutput output, TrackFormat idGenerator) {
        this.secondary = clock;
        idGenerator.generateNewId();
        idGenerator.checkInitialized();
        SampleOutput sampleOutput = output.track(idGenerator.trackId, 5);
        this.tertiary = sampleOutput;
        sampleOutput.format((FormatSpec) this.primary);
    }

    @Override
    public final Uri getUriValue() {
        return (Uri) this.primary;
    }

    /**
     * Resolves the three providers on each call and builds a kind 5 instance whose slots (context,
     * database, job config) match what scheduleUpload casts.
     */
    @Override
    public Object get() {
        Context context = (Context) ((Provider) this.primary).get();
        DatabaseProvider database = (DatabaseProvider) ((Provider) this.secondary).get();
        JobConfig config = (JobConfig) ((StreamProvider) this.tertiary).get();
        return new NotificationHelper(context, database, config, 5);
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final Uri getUriField() {
        return (Uri) this.tertiary;
    }

    /**
     * Destroys the root view through the host and clears it; does nothing when there is none, so
     * repeated calls are harmless.
     */
    @Override
    public final void resume() {
        View view = (View) this.secondary;
        if (view != null) {
            ((ReactHostHolder) this.primary).destroyRootView(view);
            this.secondary = null;
        }
    }

    @Override
    public Object getNullValue() {
        return null;
    }

    /**
     * Creates a root view through the host into secondary; the argument is not used. A null result
     * leaves secondary null and logs a warning.
     */
    @Override
    public final void setLanguage(String bundle) {
        if ((this.secondary = ((ReactHostHolder) this.primary).createRootView()) == null) {
            Logger2.warn("ReactNative", "Unable to launch logbox because react was unable to create the root view");
        }
    }

    /**
     * Tears down in order: dismiss a showing dialog, detach the root view from its parent, drop
     * the dialog, then destroy the root view through resume.
     */
    @Override
    public final void stop() {
        Dialog this_ = (LogBoxDialog) this.tertiary;
        boolean isShown = this_ != null && this_.isShowing();
        if (isShown) {
            Dialog dialog = (LogBoxDialog) this.tertiary;
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        View view = (View) this.secondary;
        ViewGroup parent = (ViewGroup) (view != null ? view.getParent() : null);
        if (parent != null) {
            parent.removeView((View) this.secondary);
        }

        this.tertiary = null;
        this.resume();
    }

    /**
     * Stores the value as its string form in a new entry at the tail of the list.
     */
    public final void putIntEntry(int value, String name) {
        String text = String.valueOf(value);
        this.appendEntry(text, name);
    }

    public final void putBoolEntry(String name, boolean value) {
        String text = String.valueOf(value);
        this.appendEntry(text, name);
    }

    /**
     * Forwards the failure to ResponseHandler together with the callback in tertiary.
     */
    @Override
    public final void onFailure(HttpCall call, IOException error) {
        ResponseHandler.deliverFailure((ResponseHandler) this.secondary, call, error, (ResponseCallback) this.tertiary);
    }

    /**
     * Success counterpart of onError: records a null code and message with the elapsed time, then
     * forwards the data.
     */
    @Override
    public void onReceived(ReceivedData data) {
        RequestTracker tracker = (RequestTracker) this.primary;
        MetricsRecorder metrics = tracker.metrics;
        Date startedAt = (Date) this.secondary;
        metrics.record(null, null, TypeRegistry.elapsedBetween(startedAt, new Date()));
        ((ResponseListener) this.tertiary).onReceived(data);
    }

    /**
     * Stamps the response time on the state, then routes the response: a null body or a
     * non-success status becomes an IOException carrying HttpErrorCode(7), otherwise the body
     * stream goes to callback.onData. Exceptions thrown while handling are reported as failures,
     * and the body is closed once handling returns.
     */
    @Override
    public void onResponse(HttpCall call, HttpResponse response) {
        ResponseCallback callback = (ResponseCallback) this.tertiary;
        DownloadState state = (DownloadState) this.primary;
        state.responseTime = SystemClock.elapsedRealtime();
        HttpBody body = response.body;
        ResponseHandler handler = (ResponseHandler) this.secondary;
        if (body != null) {
            try {
                try {
                    if (!response.isSuccessful()) {
                        String message = "Unexpected HTTP code " + response;
                        ResponseHandler.deliverFailure(handler, call, new IOException(message, new HttpErrorCode(7)), callback);
                    } else {
                        String contentRange = response.headers.get("Content-Range");
                        ByteRange range = RangeParser.parse(contentRange == null ? null : contentRange);
                        // A partial range means the response only covers part of the resource.
                        if (range != null && (range.offset != 0 || range.length != Integer.MAX_VALUE)) {
                            // A range starting at 0 with length Integer.MAX_VALUE counts as the
                            // whole resource and leaves the state unchanged; any other parsed
                            // range is recorded with state 8.
                            state.range = range;
                            state.state = 8;
                        }
                        // An unknown, negative content length is passed on as 0.
                        int length = body.contentLength() < 0L ? 0 : (int) body.contentLength();
                        callback.onData(body.stream(), length);
                    }
                } catch (Exception e) {
                    ResponseHandler.deliverFailure(handler, call, e, callback);
                }
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    Closeables.closeFinally(body, e);
                }
            }
            // Runs after onData returns, so the callback has to finish with the stream inside that
            // call.
            body.close();
            return;
        }
        String message = "Response body null: " + response;
        ResponseHandler.deliverFailure(handler, call, new IOException(message, new HttpErrorCode(7)), callback);
    }

    /**
     * Appends a node at the tail of the entry list: the current tail in tertiary links to the new
     * node through its own tertiary, then tertiary moves to the new node. A node's primary is the
     * name and secondary the value.
     */
    public final void appendEntry(Object value, String name) {
        NotificationHelper entry = new NotificationHelper(12, false);
        entry.secondary = value;
        entry.primary = name;
        ((NotificationHelper) this.tertiary).tertiary = entry;
        this.tertiary = entry;
    }

    /**
     * Lives under the app's no-backup files directory, so blobs are left out of backups.
     */
    public final File getBlobDir() {
        return new File(new File(((Context) this.primary).getNoBackupFilesDir(), "RevenueCat"), "blobs");
    }

    /**
     * Deletes each file in the blob directory best-effort and resets the cached set to empty
     * whatever each delete returned, all under the secondary lock.
     */
    public final void clearBlobs() {
        synchronized (this.secondary) {
            File dir = getBlobDir();
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        deleteBlobFile(file);
                    }
                }
            }
            this.tertiary = new LinkedHashSet<>();
        }
    }

    /**
     * Converts a Java class type into a simple type for one flexibility bound. It finds the
     * classifier's type constructor, mapping Java classes to built-ins or resolving type
     * parameters through the cache in secondary, decides nullability from the bound and mode, and
     * builds the arguments by erasing them, converting them one to one, or filling error types
     * when counts differ. A non-null lowerResult lends its attributes and may be returned made
     * nullable.
     */
    public final PlainType convertClass(JavaClassType javaType, TypeVariance attrs, PlainType lowerResult) {
        Mode mode = attrs.mode;
        FlexibilityBound flexibility = attrs.flexibility;
        boolean forAnnotation = attrs.forAnnotation;
        TypeHolder holder = (TypeHolder) this.primary;
        ResolverComponents components = (ResolverComponents) holder.components;
        SimpleScope typeAttributes;
        // Reuses the lower bound's attributes so both bounds share them; new ones are built only
        // for the first bound.
        if (lowerResult == null || (typeAttributes = lowerResult.getAttributes()) == null) {
            typeAttributes = ScopeHolder.of(new TypeProvider(holder, javaType, false));
        }
        ClassifierRef classifier = javaType.classifier;
        Type reflectType = javaType.reflectType;
        if (classifier != null) {
            ProjectionVariance out = ProjectionVariance.OUT_VARIANCE;
            Mode supertype = Mode.SUPERTYPE;
            FlexibilityBound lowerBound = FlexibilityBound.FLEXIBLE_LOWER_BOUND;
            TypeCtor constructor;
            if (classifier instanceof JavaClassRef) {
                JavaClassRef classRef = (JavaClassRef) classifier;
                QualifiedName fqName = classRef.getFqName();
                if (fqName == null) {
                    String message = "Class type should have a FQ name: " + classifier;
                    throw new AssertionError(message);
                }
                ClassDescriptorRef entry;
                if (forAnnotation && fqName.equals(FqNames.JAVA_LANG_CLASS)) {
                    // Class literals in annotation parameters resolve to the reflection class type.
                    ProviderHolder reflection = components.reflectionTypes;
                    PropertyRef property = ProviderHolder.PROPERTIES[0];
                    ClassIdPair name = ClassIdPair.of(TypeRegistry.capitalize(property.getName()));
                    Descriptor found = ((DescriptorCache) reflection.scope.getValue()).lookup(name, FromReflection.FROM_REFLECTION);
                    if (found instanceof ClassDescriptorRef) {
                        entry = (ClassDescriptorRef) found;
                    } else {
                        entry = null;
                    }
                    // Falls back to creating the class in the reflect package when the reflection
                    // scope has none.
                    if (entry == null) {
                        TypeHolder resolver = reflection.resolver;
                        QualifiedName reflectPackage = PrimitiveNames.REFLECT_PACKAGE;
                        entry = resolver.getOrCreateClass(new ClassDescriptorRequest(reflectPackage, name), ResolverHelper.listOf(1));
                    }
                } else {
                    ScopeBuilder builtIns = components.module.getBuiltIns();
                    // Maps the Java name to a Kotlin built-in; classes with no mapping leave entry
                    // null and are resolved from the module below.
                    ClassDescriptorRequest mapped = ClassMapper.mapJavaToKotlin(fqName);
                    if (mapped != null) {
                        entry = builtIns.classByFqName(mapped.asFqName());
                    } else {
                        entry = null;
                    }
                    if (entry == null) {
                        entry = null;
                    } else {
                        ClassFqName unsafeName = MapperUtils.unsafeName(entry);
                        HashMap mutableToReadOnly = ClassMapper.MUTABLE_TO_READ_ONLY;
                        // For mapped collections the mutable form is chosen for lower bounds and
                        // supertypes; elsewhere the read-only form stays unless the single
                        // argument is a bounded wildcard whose only upper bound is Object, a super
                        // wildcard, and the read-only class's single parameter is not out-variant.
                        if (mutableToReadOnly.containsKey(unsafeName)) {
                            if (flexibility != lowerBound && mode != supertype) {
                                JavaTypeRef argument = (JavaTypeRef) ListUtils.singleOrNull(javaType.getTypeArguments());
                                JavaWildcard wildcard;
                                if (argument instanceof JavaWildcard) {
                                    wildcard = (JavaWildcard) argument;
                                } else {
                                    wildcard = null;
                                }
                                if (wildcard != null && wildcard.getBound() != null) {
                                    Type[] upperBounds = wildcard.wildcard.getUpperBounds();
                                    if (HashUtils.areEqual(ArrayUtils.singleOrNull(upperBounds), Object.class)) {
                                        ClassFqName entryName = MapperUtils.unsafeName(entry);
                                        QualifiedName readOnlyName = (QualifiedName) mutableToReadOnly.get(entryName);
                                        if (readOnlyName == null) {
                                            ErrorReporter.failFor(entry, " is not a read-only collection", "Given class ");
                                            return null;
                                        }
                                        List parameters = ClassLookup.builtInsOf(entry).classByFqName(readOnlyName).getTypeConstructor().getParameters();
                                        TypeParam parameter = (TypeParam) ListUtils.singleOrNull(parameters);
                                        if (parameter != null) {
                                            ProjectionVariance variance = parameter.getVariance();
                                            if (variance != null && variance != out) {
                                                entry = MutabilityMapper.toMutable(entry);
                                            }
                                        }
                                    }
                                }
                            } else {
                                entry = MutabilityMapper.toMutable(entry);
                            }
                        }
                    }
                }
                // Anything still unresolved goes to the module resolver, which must already be
                // initialized.
                if (entry == null) {
                    ModuleProvider moduleProvider = components.moduleProvider;
                    ModuleDescriptorRef resolver = (ModuleDescriptorRef) moduleProvider.resolver;
                    if (resolver == null) {
                        HashUtils.throwUninitialized("resolver");
                        throw null;
                    }
                    entry = resolver.resolveClass(classRef);
                }
                if (entry == null || (constructor = entry.getTypeConstructor()) == null) {
                    Checks.failWith(reflectType, "Type not found: ");
                    return null;
                }
            } else {
                // Type parameters resolve through the cache in secondary; a miss leaves the
                // constructor null and the method returns null.
                if (!(classifier instanceof TypeParamRef)) {
                    Checks.failOn(classifier, "Unknown classifier kind: ");
                    return null;
                }
                Descriptor resolved = ((ClassifierCache) this.secondary).resolve((TypeParamRef) classifier);
                if (resolved != null) {
                    constructor = resolved.getTypeConstructor();
                } else {
                    constructor = null;
                }
            }
            if (constructor == null) {
                return null;
            }
            boolean nullable;
            // Only the flexible upper bound in ordinary use is nullable; lower bounds, annotation
            // context and supertypes give non-null types.
            if (flexibility == lowerBound || forAnnotation || mode == supertype) {
                nullable = false;
            } else {
                nullable = true;
            }
            // When the upper bound's constructor matches the lower result and the type is not raw,
            // the upper bound is the lower one made nullable, skipping argument conversion.
            if (HashUtils.areEqual(lowerResult != null ? lowerResult.getConstructor() : null, constructor) && !javaType.isRaw() && nullable) {
                return lowerResult.withNullability(true);
            }
            // Arguments are erased for raw types and for generic classes used without arguments.
            boolean eraseArguments = true;
            // A class with no arguments and no parameters keeps an empty argument list, while a
            // generic class written without arguments is erased like a raw type.
            if (!javaType.isRaw()) {
                if (javaType.getTypeArguments().isEmpty()) {
                    Collection parameters = constructor.getParameters();
                    if (parameters.isEmpty()) {
                        eraseArguments = false;
                    }
                } else {
                    eraseArguments = false;
                }
            }
            List parameters = constructor.getParameters();
            List arguments;
            if (eraseArguments) {
                int capacity = CollectionUtils.sizeOrDefault(parameters, 10);
                ArrayList projections = new ArrayList<>(capacity);
                arguments = projections;
                for (TypeParam parameter : (List<TypeParam>) parameters) {
                    TypeArg argument;
                    // A parameter already being visited gets a star projection, which stops the
                    // conversion from entering it again; others get a projection computed lazily
                    // through the storage.
                    if (TypeOps.isVisited(parameter, null, attrs.visited)) {
                        argument = TypeProjections.star(parameter, attrs);
                    } else {
                        ErrorHandler storage = components.storage;
                        TypeMapper mapper = new TypeMapper(this, parameter, attrs, constructor, javaType);
                        LazyTypeProvider lazyType = new LazyTypeProvider(storage, mapper);
                        argument = StreamProvider.computeProjection(parameter,
                                TypeVariance.copy(attrs, null, javaType.isRaw(), null, null, 59),
                                (LifecycleHolder) this.tertiary, lazyType);
                    }
                    projections.add(argument);
                }
            } else if (parameters.size() == javaType.getTypeArguments().size()) {
                IndexedList indexed = ListUtils.withIndex(javaType.getTypeArguments());
                int capacity = CollectionUtils.sizeOrDefault(indexed, 10);
                ArrayList projections = new ArrayList<>(capacity);
                Iterator iterator = indexed.iterator();
                while (true) {
                    IndexingIterator indexing = (IndexingIterator) iterator;
                    if (!indexing.source.hasNext()) {
                        break;
                    }
                    IndexedEntry item = (IndexedEntry) indexing.next();
                    int index = item.index;
                    JavaTypeRef argumentType = (JavaTypeRef) item.value;
                    TypeParam parameter = (TypeParam) parameters.get(index);
                    Mode common = Mode.COMMON;
                    TypeVariance argumentAttrs = TypeVarianceDefaults.create(common, false, null, 7);
                    ProjectionVariance invariant = ProjectionVariance.INVARIANT;
                    TypeArg projection;
                    if (argumentType instanceof JavaWildcard) {
                        JavaWildcard wildcard = (JavaWildcard) argumentType;
                        JavaTypeRef bound = wildcard.getBound();
                        Type[] upperBounds = wildcard.wildcard.getUpperBounds();
                        ProjectionVariance boundVariance;
                        // An upper bound other than Object marks an extends wildcard, giving out
                        // variance; an Object upper bound marks a super wildcard, giving in
                        // variance.
                        if (!HashUtils.areEqual(ArrayUtils.singleOrNull(upperBounds), Object.class)) {
                            boundVariance = out;
                        } else {
                            boundVariance = ProjectionVariance.IN_VARIANCE;
                        }
                        // The bound is kept only when the parameter is invariant or already has
                        // that variance; otherwise, and for unbounded wildcards, a star projection
                        // is used.
                        if (bound != null && (parameter.getVariance() == invariant || boundVariance == parameter.getVariance())) {
                            if (wildcard.getBound() == null) {
                                ErrorReporter.fail("Nullability annotations on unbounded wildcards aren't supported");
                                return null;
                            }
                            // Find the first nullability annotation placed on the wildcard.
                            Iterator annotations = new TypeProvider(holder, wildcard, false).iterator();
                            Object found;
                            // continue search moves to the next annotation when no listed name
                            // matches; the inner break followed by the outer break stops at the
                            // first match.
                            search: while (true) {
                                AnnotationIterator annotationIterator = (AnnotationIterator) annotations;
                                if (!annotationIterator.hasNext()) {
                                    found = null;
                                    break;
                                }
                                found = annotationIterator.next();
                                AnnotationRef annotation = (AnnotationRef) found;
                                QualifiedName[] names = NullabilityNames.ANNOTATIONS;
                                int length = names.length;
                                int nameIndex = 0;
                                while (true) {
                                    if (nameIndex >= length) {
                                        continue search;
                                    }
                                    QualifiedName name = names[nameIndex];
                                    if (HashUtils.areEqual(annotation.getFqName(), name)) {
                                        break;
                                    }
                                    nameIndex++;
                                }
                                break;
                            }
                            AnnotationRef nullability = (AnnotationRef) found;
                            ProjectionBase boundType = resolveType(bound, TypeVarianceDefaults.create(common, false, null, 7));
                            // The nullability annotation found on the wildcard is added to the
                            // bound type's own annotations.
                            if (nullability != null) {
                                ArrayList merged = ListUtils.plusElement(boundType.getAnnotations(), nullability);
                                boundType = TypeOps.replaceAnnotations(boundType, merged.isEmpty() ? EmptyAnnotations.INSTANCE : new AnnotationList(0, merged));
                            }
                            projection = TypeOps.projection(boundType, boundVariance, parameter);
                        } else {
                            projection = TypeProjections.star(parameter, argumentAttrs);
                        }
                    } else {
                        // Non-wildcard arguments become invariant projections of their resolved
                        // types.
                        ProjectionBase resolved = resolveType(argumentType, argumentAttrs);
                        projection = new TypeArgImpl(resolved, invariant);
                    }
                    projections.add(projection);
                }
                arguments = ListUtils.toList(projections);
            } else {
                int capacity = CollectionUtils.sizeOrDefault(parameters, 10);
                ArrayList projections = new ArrayList<>(capacity);
                Iterator iterator = parameters.iterator();
                while (iterator.hasNext()) {
                    String[] names = {((TypeParam) iterator.next()).getName().asString()};
                    ErrorTypeRef errorType = ErrorTypes.create(ErrorKind.MISSED_TYPE_ARGUMENT_FOR_TYPE_PARAMETER, names);
                    projections.add(new TypeArgImpl(errorType));
                }
                arguments = ListUtils.toList(projections);
            }
            return HashUtils.simpleType(typeAttributes, constructor, arguments, nullable);
        }
        Checks.failWith(reflectType, "Type not found: ");
        return null;
    }

    @Override
    public final void endTracks() {
        // Both branches forward to the output in primary.
        switch (this.kind) {
            case 23:
                ((ExtractorOutput) this.primary).endTracks();
                return;
            default:
                ((ExtractorOutput) this.primary).endTracks();
                return;
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb;
        // Kind 13 prints the name and the entry list in braces, e.g. name "Foo" with entries (a,
        // 1) and (null, int[]{1, 2}) gives "Foo{a=1, [1, 2]}"; other kinds use Object.toString.
        switch (this.kind) {
            case 13:
                String str = (String) this.primary;
                sb = new StringBuilder(32);
                sb.append(str);
                sb.append('{');
                String str2 = "";

                // Starts after the empty head node kept in secondary and follows each node's
                // tertiary link.
                for (NotificationHelper entry = (NotificationHelper) ((NotificationHelper) this.secondary).tertiary;
                        entry != null;
                        entry = (NotificationHelper) entry.tertiary) {
                    Object key = entry.secondary;
                    sb.append(str2);
                    String str3 = (String) entry.primary;
                    if (str3 != null) {
                        sb.append(str3);
                        sb.append('=');
                    }

                    if (key != null && key.getClass().isArray()) {
                        // Wrapping the value in an Object[] lets deepToString render primitive and
                        // nested arrays; the outer brackets it adds are then cut off.
                        String s = Arrays.deepToString(new Object[]{key});
                        sb.append(s, 1, s.length() - 1);
                    } else {
                        sb.append(key);
                    }

                    str2 = ", ";
                }

                sb.append('}');
                return sb.toString();
            default:
                return super.toString();
        }
    }

    @Override
    public final SampleOutput track(int id, int type) {
        // Kind 23 returns the output's track as is; other kinds require a non-null track and wrap
        // it with the id, the owner in secondary and the callback in tertiary.
        switch (this.kind) {
            case 23:
                {
                    SampleOutput output = ((ExtractorOutput) this.primary).track(id, type);
                    return output;
                }
            default:
                SampleOutput output = Objects.requireNonNull(((ExtractorOutput) this.primary).track(id, type));
                return new WrappedTrackOutput(output, id, (NotificationHelper) this.secondary, (TaggedCallback) this.tertiary);
        }
    }

    @Override
    public final void seekMap(TimedSample seekMap) {
        // Kind 23 ignores the given seek map and sends one built from the index table in tertiary
        // to the output in secondary.
        int kind = this.kind;
        switch (kind) {
            case 23:
                ((ExtractorOutput) this.secondary).seekMap(new IndexSeekInfo((IndexTable) ((IndexHolder) this.tertiary).table));
                return;
            default:
                ((ExtractorOutput) this.primary).seekMap(seekMap);
                return;
        }
    }

    public final boolean containsBlob(String ref) {
        boolean contains;
        synchronized (this.secondary) {
            contains = getBlobRefs().contains(ref);
        }
        return contains;
    }

    /**
     * Maps the configured store to its subscription management URI; an unrecognised store gives
     * JSONObject.NULL rather than null.
     */
    public final Object getSubscriptionUrl() {
        StoreType store = ((PlatformConfig) this.secondary).store;
        Object url;
        switch (store) {
            case PLAY_STORE:
                url = "https://play.google.com/store/account/subscriptions";
                break;
            case AMAZON:
                url = "amzn://apps/library/subscriptions";
                break;
            case GALAXY:
                url = "samsungapps://SubscriptionList/";
                break;
            default:
                url = null;
                break;
        }

        if (url == null) {
            url = JSONObject.NULL;
        }

        return url;
    }

    /**
     * primary and secondary hold the same output; tertiary holds the position source.
     */
    public NotificationHelper(ExtractorOutput output, PositionSource source, int kind) {
        this.kind = kind;
        this.secondary = output;
        this.tertiary = source;
        this.primary = output;
    }

    /**
     * Plain slot assignment, used by get() to build the kind 5 instance that scheduleUpload
     * expects.
     */
    public NotificationHelper(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.primary = first;
        this.secondary = second;
        this.tertiary = third;
    }

    /**
     * The timeout map in tertiary serves computeDelay and updateCache; kind is assigned twice with
     * the same value.
     */
    public NotificationHelper(PlatformConfig config) {
        this.kind = 1;
        TimestampProvider clock = new TimestampProvider(20);
        this.kind = 1;
        this.primary = config;
        this.secondary = clock;
        this.tertiary = new ConcurrentHashMap<>();
    }

    /**
     * Also creates the timeout map in tertiary used by computeDelay and updateCache.
     */
    public NotificationHelper(KeyedOwner owner, KeyedLoader loader) {
        this.kind = 17;
        this.primary = owner;
        this.secondary = loader;
        this.tertiary = new ConcurrentHashMap<>();
    }

    /**
     * secondary is the lock object for the blob store; tertiary stays null until getBlobRefs loads
     * the ref set.
     */
    public NotificationHelper(Context context) {
        this.kind = 22;
        this.primary = context;
        this.secondary = new Object();
    }

    /**
     * Logbox setup: the dialog in tertiary and the root view in secondary start empty.
     */
    public NotificationHelper(ReactHostHolder host) {
        this.kind = 7;
        this.primary = host;
    }

    /**
     * tertiary wraps a new StreamProvider in a LifecycleHolder, which convertClass passes to each
     * lazily computed projection.
     */
    public NotificationHelper(TypeHolder holder, ClassifierCache cache) {
        this.kind = 4;
        this.primary = holder;
        this.secondary = cache;
        StreamProvider provider = new StreamProvider();
        this.tertiary = new LifecycleHolder(provider);
    }

    /**
     * Picks the back handler by SDK level: the API 34 or API 33 variant, and none below 33.
     */
    public NotificationHelper(BackHandlerHost host, View view) {
        this.kind = 9;
        int sdk = Build.VERSION.SDK_INT;
        this.primary = sdk >= 34 ? new Api34BackHandler() : sdk >= 33 ? new Api33BackHandler() : null;
        this.secondary = host;
        this.tertiary = view;
    }

    /**
     * Kind 28 starts with a list holding 0L and two empty maps; any other kind gets an empty codec
     * set for setAudioSessionId and removeMediaCodec plus the default error reporter.
     */
    public NotificationHelper(int kind) {
        this.kind = kind;
        switch (kind) {
            case 28:
                this.primary = ListBuilders.mutableListOf(new Long[]{0L});
                this.secondary = new HashMap<>();
                this.tertiary = new HashMap<>();
                return;
            default:
                this.primary = new HashSet<>();
                this.secondary = ErrorReporter.DEFAULT;
                return;
        }
    }

    /**
     * Bare node for the toString entry list; the flag is not used.
     */
    public NotificationHelper(int kind, boolean unused) {
        this.kind = kind;
    }

    public NotificationHelper(SourceDescriptor descriptor, List items, NotificationHelper next) {
        this.kind = 19;
        this.primary = descriptor;
        this.secondary = items;
        this.tertiary = next;
    }

    /**
     * Created by obtainStyledAttributes; the attribute getters read secondary with primary as the
     * Context.
     */
    public NotificationHelper(Context context, TypedArray attributes) {
        this.kind = 29;
        this.primary = context;
        this.secondary = attributes;
    }

    public NotificationHelper(Runnable task) {
        this.kind = 10;
        this.secondary = new CopyOnWriteArrayList<>();
        this.tertiary = new HashMap<>();
        this.primary = task;
    }

    /**
     * The owner and callback are what track passes to each WrappedTrackOutput.
     */
    public NotificationHelper(ExtractorOutput output, NotificationHelper owner, TaggedCallback callback) {
        this.kind = 26;
        this.primary = output;
        this.secondary = owner;
        this.tertiary = callback;
    }

    /**
     * Kind 18 builds a format with a fixed normalized container type and value as the sample type,
     * later read by attachTo and consume; any other kind starts an entry list for toString with
     * value as the name.
     */
    public NotificationHelper(String value, int kind) {
        this.kind = kind;
        switch (kind) {
            case 18:
                {
                    FormatBuilder builder = new FormatBuilder();
                    builder.containerMimeType = MimeTypesHelper.normalize("video/mp2t");
                    builder.sampleMimeType = MimeTypesHelper.normalize(value);
                    this.primary = new FormatSpec(builder);
                    return;
                }
            default:
                // Head of the entry list printed by toString.
                this.tertiary = this.secondary = new NotificationHelper(12, false);
                this.primary = value;
                return;
        }
    }

    /**
     * Line reader: lines queued in the deque are handed out before the reader's; tertiary is the
     * lookahead slot.
     */
    public NotificationHelper(ArrayDeque pending, BufferedReader reader) {
        this.kind = 2;
        this.secondary = pending;
        this.primary = reader;
    }
}
