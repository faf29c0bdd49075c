/*
 * Bundles several unrelated deferred jobs into one ThunkSupplier: the constructor captures a kind
 * and two objects, and invoke casts the objects to the types that kind needs and runs its job. The
 * jobs range from wrapping an owner with a weak reference, dropping a class from a registry and
 * decoding an image from a content Uri, to building record-field descriptors from introspection
 * data or from Kotlin reflection, merging two supplied maps, notifying listeners read under a
 * lock, painting a canvas and forwarding a modal close.
 */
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

    /**
     * Picks the branch in invoke; first and second are cast to that branch's types, so a kind
     * paired with the wrong objects fails with ClassCastException only when invoke runs.
     */
    public final int kind;

    public final Object first;

    public final Object second;

    /**
     * The arguments come in the order first, kind, second, unlike the fields; swapping first and
     * second changes which object each branch casts.
     */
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
                    // Both captured values go into a new OwnerHandle on every call, so each invoke
                    // yields a distinct handle.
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
                        // getBitmap and decodeBitmap throw IOException when the Uri can't be
                        // opened or decoded, and rethrow passes it on unwrapped.
                        bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);
                    } else {
                        ImageDecoder.Source source = ImageDecoder.createSource(contentResolver, uri);
                        // Each invoke decodes the image again at full size; no result is kept.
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
                        // Descriptors keep the order of introspection.a, and properties without
                        // the annotation leave no gap.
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
                                // A key value that isn't a String throws ClassCastException, which
                                // leaves invoke through rethrow.
                                String key = (String) keyValue;
                                // An empty key falls back to the property name.
                                String resolvedKey = key.length() == 0 ? propertyName : key;
                                // For example, key "" on a property named title resolves to title,
                                // while key "name" stays name.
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
                                // The type info, setter and converter are made afresh for each
                                // annotated property, so descriptors share none of them.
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
                case 7: {
                    // Both suppliers run on every invoke and neither map is cached; if the first
                    // supplier throws, the second never runs.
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
                    // Running the listeners outside the lock means a slow listener doesn't hold up
                    // other threads that need the registry.
                    Iterator it = listeners.iterator();
                    while (it.hasNext()) {
                        ((Function1) it.next()).invoke(event);
                    }
                    return Unit.INSTANCE;
                }
                case 9:
                    // Returns CanvasPainter.paint's result for this canvas.
                    return CanvasPainter.paint((CanvasPainter) this.first, (Canvas) this.second);
                case 10: {
                    tn4 modalHost = (tn4) this.first;
                    ri0 closeEvent = (ri0) this.second;
                    rn4 closeListener = modalHost.d;
                    // Without a close listener it reports through rj4.r and returns null.
                    if (closeListener != null) {
                        si callback = (si) closeListener;
                        // The close event goes to ReactModalHostManager.b together with the three
                        // objects that the close listener holds.
                        ReactModalHostManager.b((EventDispatcher) callback.b, (p06) callback.c, (tn4) callback.d, closeEvent);
                        return Unit.INSTANCE;
                    }
                    rj4.r("onRequestClose callback must be set if back key is expected to close the modal");
                    return null;
                }
                case 11: {
                    g86 typeInfo = (g86) this.first;
                    e86 converterProvider = (e86) this.second;
                    // The descriptor pairs follow the order of this property list.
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
                            // Unlike kind 3, the converter is fetched before the key is resolved
                            // and no setter is built; the descriptor holds only the converter, the
                            // key and the marker flag, and is paired with the property itself.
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
                    // Returns v93.D0 applied to the property and descriptor pairs, which are empty
                    // when no property carries the annotation.
                    return v93.D0(entries);
                }
            }
        } catch (Throwable th) {
            // rethrow never returns; writing throw keeps the compiler from asking for a value
            // after the catch.
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure leaves the cast to T unchecked, so it never fails, and the original throwable,
        // checked or not, propagates unchanged.
        throw (T) thrown;
    }
}
