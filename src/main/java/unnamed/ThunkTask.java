package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.modal.ReactModalHostManager;

import expo.modules.kotlin.records.Field;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import uk.co.pelraria.legato.exoplayer.guide.ExpoSqlite;

/**
 * Holds two captured values and a kind selector; invoke runs the branch for kind, and any branch
 * outside 0 to 12 takes the provider lookup path.
 */
public final class ThunkTask implements ThunkSupplier {

    public final int kind;

    public final Object first;

    public final Object second;

    public ThunkTask(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Every throwable, checked ones included, leaves through rethrow as it is, without wrapping.
     */
    @Override
    public final Object invoke() {
        try {
            int kind = this.kind;
            switch (kind) {
                case 0:
                    return new OwnerHandle((TrackedOwner) this.first, (WeakReference) this.second);
                case 1: {
                    // Removing a class that has no entry leaves the map unchanged.
                    ClassRegistry registry = (ClassRegistry) this.first;
                    Class cls = (Class) this.second;
                    ((LinkedHashMap) registry.entries).remove(cls);
                    return Unit.INSTANCE;
                }
                case 2: {
                    Context context = (Context) this.first;
                    Uri uri = (Uri) this.second;
                    ContentResolver contentResolver = context.getContentResolver();
                    int sdkInt = Build.VERSION.SDK_INT;
                    Bitmap bitmap;
                    // ImageDecoder exists only from API 28, so older devices use
                    // MediaStore.getBitmap instead.
                    if (sdkInt < 28) {
                        bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);
                    } else {
                        ImageDecoder.Source source = ImageDecoder.createSource(contentResolver, uri);
                        bitmap = ImageDecoder.decodeBitmap(source);
                    }
                    return bitmap;
                }
                case 3: {
                    q57 strategy = (sj2) this.first;
                    e86 converterProvider = (e86) this.second;
                    // Builds one descriptor per property that carries a Field annotation and skips
                    // the rest. Without introspection data it reports through qb1.h and returns
                    // null.
                    qt3 introspection = ((g86) strategy.a).a.b();
                    if (introspection != null) {
                        st3[] properties = introspection.a;
                        ArrayList result = new ArrayList();
                        for (st3 property : properties) {
                            i23[] annotations = property.b;
                            String propertyName = property.a;
                            int annotationCount = annotations.length;
                            int index = 0;
                            i23 fieldAnnotation;
                            // The first Field annotation on the property wins.
                            while (true) {
                                if (index >= annotationCount) {
                                    fieldAnnotation = null;
                                    break;
                                }
                                fieldAnnotation = annotations[index];
                                if (((Class) fieldAnnotation.b_3).equals(Field.class)) {
                                    break;
                                }
                                index++;
                            }
                            rj2 descriptor;
                            if (fieldAnnotation != null) {
                                // A missing "key" entry also resolves to the property name.
                                Object keyValue = ((Map) fieldAnnotation.c).getOrDefault("key", propertyName);
                                String key = (String) keyValue;
                                // An empty key falls back to the property name.
                                String resolvedKey = key.length() == 0 ? propertyName : key;
                                i23[] propertyAnnotations = property.b;
                                int propertyAnnotationCount = propertyAnnotations.length;
                                int markerIndex = 0;
                                boolean isMarked;
                                // isMarked is true when any annotation on the property is of class
                                // py4.
                                while (true) {
                                    if (markerIndex >= propertyAnnotationCount) {
                                        isMarked = false;
                                        break;
                                    }
                                    if (((Class) propertyAnnotations[markerIndex].b_3).equals(py4.class)) {
                                        isMarked = true;
                                        break;
                                    }
                                    markerIndex++;
                                }
                                wj4 type = vy5.i(property.c);
                                n7 config = new n7(16);
                                g86 typeInfo = new g86(type, config);
                                ww setter = new ww(2, property, st3.class, "set",
                                        "set(Ljava/lang/Object;Ljava/lang/Object;)V", 0, 10);
                                v86.g(2, setter);
                                c86 converter = converterProvider.a(typeInfo);
                                descriptor = new rj2(resolvedKey, typeInfo, setter, converter, isMarked);
                            } else {
                                descriptor = null;
                            }
                            if (descriptor != null) {
                                result.add(descriptor);
                            }
                        }
                        return result;
                    }
                    qb1.h("Introspectable data is required for IntrospectableRecordConversionStrategy");
                    return null;
                }
                // Kind 4 moved to RssSampler, which KdfBenchmark starts.
                case 5: {
                    InputStream inputStream = (InputStream) this.first;
                    Double sizeLimit = ((SourceConfig) this.second).sizeLimit;
                    // Without a sizeLimit the limit is 2147483648 (2^31). A fractional limit is
                    // truncated, so 1000.9 gives 1000.
                    return new GuideTextReader(inputStream, sizeLimit != null ? (long) sizeLimit.doubleValue() : 2147483648L);
                }
                case 6: {
                    SourceConfig sourceConfig = (SourceConfig) this.first;
                    CancelFlag cancelFlag = (CancelFlag) this.second;
                    long minInterval = sourceConfig.minIntervalMs;
                    // Waits until the minimum interval since the last request has passed,
                    // for at most 5 seconds or until cancelled.
                    if (minInterval > 0) {
                        // The 5000 ms cap counts from this call, not from
                        // RequestTimer.lastUptimeMs, and a minInterval of 0 or less returns at
                        // once. This branch never updates lastUptimeMs.
                        long waitStart = SystemClock.uptimeMillis();
                        while (true) {
                            long now = SystemClock.uptimeMillis();
                            long elapsed = now - RequestTimer.lastUptimeMs;
                            if (elapsed < minInterval && now - waitStart < 5000 && !cancelFlag.cancelled.get()) {
                                // Sleeps in steps of at most 50 ms and at least 5 ms. With
                                // minInterval 120 and elapsed 100 it sleeps 20 ms; with elapsed
                                // 118 the 2 ms becomes 5, overshooting by up to 3 ms.
                                long delay = Math.min(minInterval - elapsed, 50L);
                                if (delay < 5) {
                                    delay = 5;
                                }
                                Thread.sleep(delay);
                            } else {
                                break;
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 7: {
                    MapProvider firstProvider = (MapProvider) this.first;
                    // The first supplier is invoked before the second.
                    return v93.x0((Map) firstProvider.supplier.invoke(), (Map) ((MapProvider) this.second).supplier.invoke());
                }
                case 8: {
                    ListenerRegistry registry = (ListenerRegistry) this.first;
                    ListenerEvent event = (ListenerEvent) this.second;
                    List listeners = null;
                    // The listener list is taken while holding the registry lock, and the
                    // listeners run only after the lock is released. When no map exists for the
                    // key, df1.a is used.
                    synchronized (registry) {
                        Map map = (Map) registry.listeners.get(event.key);
                        if (map != null) {
                            Collection values = map.values();
                            if (values != null) {
                                listeners = rf0.R0(values);
                            }
                        }
                        if (listeners == null) {
                            listeners = df1.a;
                        }
                    }
                    Iterator it = listeners.iterator();
                    while (it.hasNext()) {
                        ((Function1) it.next()).invoke(event);
                    }
                    return Unit.INSTANCE;
                }
                case 9:
                    return CanvasPainter.paint((CanvasPainter) this.first, (Canvas) this.second);
                case 10: {
                    tn4 modalHost = (tn4) this.first;
                    ri0 closeEvent = (ri0) this.second;
                    rn4 closeListener = modalHost.d;
                    // Without a close listener it reports through rj4.r and returns null.
                    if (closeListener != null) {
                        si callback = (si) closeListener;
                        ReactModalHostManager.b((EventDispatcher) callback.b, (p06) callback.c, (tn4) callback.d, closeEvent);
                        return Unit.INSTANCE;
                    }
                    rj4.r("onRequestClose callback must be set if back key is expected to close the modal");
                    return null;
                }
                case 11: {
                    g86 typeInfo = (g86) this.first;
                    e86 converterProvider = (e86) this.second;
                    ArrayList properties = yf6.z(w35.A(typeInfo.a.a()));
                    ArrayList entries = new ArrayList();
                    // Kotlin-reflection form of kind 3: the first Field annotation wins, and
                    // properties without one are skipped.
                    for (ht2 property : (ArrayList<ht2>) properties) {
                        Iterator it = property.getAnnotations().iterator();
                        Object fieldAnnotation;
                        do {
                            if (!it.hasNext()) {
                                fieldAnnotation = null;
                                break;
                            }
                            fieldAnnotation = it.next();
                        } while (!((Annotation) fieldAnnotation instanceof Field));
                        Field field = (Field) fieldAnnotation;
                        Pair pair;
                        if (field != null) {
                            c86 converter = converterProvider.a(uy5.f(property.getReturnType()));
                            String key = field.key();
                            // When qp5.E0 holds for the key, or the key is null, the property name
                            // is used.
                            if (qp5.E0(key)) {
                                key = null;
                            }
                            if (key == null) {
                                key = property.getName();
                            }
                            Iterator markerIterator = property.getAnnotations().iterator();
                            Object marker;
                            do {
                                if (!markerIterator.hasNext()) {
                                    marker = null;
                                    break;
                                }
                                marker = markerIterator.next();
                            } while (!((Annotation) marker instanceof py4));
                            // isMarked is true when any annotation on the property is a py4.
                            boolean isMarked = (py4) marker != null;
                            pv4 descriptor = new pv4(converter, key, isMarked);
                            pair = new Pair(property, descriptor);
                        } else {
                            pair = null;
                        }
                        if (pair != null) {
                            entries.add(pair);
                        }
                    }
                    return v93.D0(entries);
                }
                case 12: {
                    GuideStore guideStore = (GuideStore) this.first;
                    List ranges = (List) this.second;
                    HashMap resolvedIds = new HashMap();
                    ExpoSqlite expoSqlite = guideStore.sqlite;
                    HashMap gidCache = guideStore.gidCache;
                    // For each range, deletes programmes with a matching gid, a start in [start,
                    // end), and a run below guideStore.lastTime. changes adds up the rows removed
                    // per range.
                    SqlStatement statement = expoSqlite.prepare("DELETE FROM programmes WHERE gid = ? AND start >= ? AND start < ? AND run < ?");
                    int changes = 0;
                    try {
                        for (t66 range : (List<t66>) ranges) {
                            String channelKey = (String) range.a;
                            long start = ((Number) range.b).longValue();
                            long end = ((Number) range.c).longValue();
                            Long cached = (Long) gidCache.get(channelKey);
                            long gid;
                            // Ids are looked up in gidCache first, then among ids resolved earlier
                            // in this call, and only then through getGuideId.
                            if (cached == null && (cached = (Long) resolvedIds.get(channelKey)) == null) {
                                gid = guideStore.getGuideId(channelKey);
                                resolvedIds.put(channelKey, gid);
                            } else {
                                gid = cached;
                            }
                            statement.bindLong(1, gid);
                            statement.bindLong(2, start);
                            statement.bindLong(3, end);
                            statement.bindLong(4, guideStore.lastTime);
                            statement.step();
                            changes += ExpoSqlite.changes(guideStore.sqlite.handle);
                            // reset lets the same prepared statement be rebound for the next
                            // range.
                            statement.reset();
                        }
                    } catch (Throwable th) {
                        // On failure v86.k receives the statement and the throwable before it
                        // propagates; close runs only on the normal path.
                        try {
                            throw th;
                        } finally {
                            v86.k(statement, th);
                        }
                    }
                    statement.close();
                    // Newly resolved ids reach gidCache only when every range succeeded, so a
                    // failure partway leaves the cache unchanged.
                    gidCache.putAll(resolvedIds);
                    return changes;
                }
                default: {
                    GuideStore guideStore = (GuideStore) this.first;
                    String providerId = (String) this.second;
                    ExpoSqlite expoSqlite = guideStore.sqlite;
                    // INSERT OR IGNORE leaves an existing provider row untouched, so repeated
                    // calls keep the same pid.
                    SqlStatement insertStatement = expoSqlite.prepare("INSERT OR IGNORE INTO providers (provider_id) VALUES (?)");
                    try {
                        insertStatement.bindString(1, providerId);
                        insertStatement.step();
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            v86.k(insertStatement, th);
                        }
                    }
                    insertStatement.close();
                    SqlStatement selectStatement = expoSqlite.prepare("SELECT pid, max_programme_ms, guide_run FROM providers WHERE provider_id = ?");
                    long pid;
                    try {
                        selectStatement.bindString(1, providerId);
                        if (!selectStatement.step()) {
                            throw new IllegalStateException("provider row missing");
                        }
                        // Column indexes follow the SELECT order: 0 pid, 1 max_programme_ms, 2
                        // guide_run.
                        guideStore.lastSyncedMs = selectStatement.getLong(1);
                        guideStore.lastTime = selectStatement.getLong(2);
                        pid = selectStatement.getLong(0);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            v86.k(selectStatement, th);
                        }
                    }
                    selectStatement.close();
                    return pid;
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
