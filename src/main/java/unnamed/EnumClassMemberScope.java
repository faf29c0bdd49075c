/*
 * Supplies the members of the Java class jClass for lookup, and adds extra names and members when
 * the class descriptor reports an enum. Name listings and per-name function lookups draw on three
 * sources: the declared members from the lazily invoked e, the supertype members gathered through
 * FileUtils.y with an ly2 collector, and the super class's non-static scope from d06.c. Function
 * candidates go through LogMessages.O together with the current result, using the reporter and
 * type checker from the components held in b. Classifiers are never contributed here.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class EnumClassMemberScope extends ny2 {
    public static final int FLAGS = 0;
    public final qu4 classDescriptor;
    public final ux2 jClass;

    public EnumClassMemberScope(RouteMonitor routeMonitor, qu4 classDescriptor, ux2 jClass) {
        super(routeMonitor, null);
        // getClass() acts as a null check, so a null descriptor fails here with a
        // NullPointerException; jClass gets no such check.
        classDescriptor.getClass();
        this.classDescriptor = classDescriptor;
        this.jClass = jClass;
    }

    // Members of kind 2 are reduced through their source members; any other member is returned as is.
    public static r84 flattenType(r84 member) {
        if (member.k() != 2) {
            return member;
        }
        Iterable sources = member.i();
        sources.getClass();
        ArrayList flattened = new ArrayList(CollectionUtils.Y(sources, 10));
        Iterator it = sources.iterator();
        while (it.hasNext()) {
            r84 source = (r84) it.next();
            source.getClass();
            flattened.add(flattenType(source));
        }
        // Each source is flattened first, so nested kind-2 members are reduced before the combined
        // collection is reduced to one member.
        return (r84) ListUtils.G0(ListUtils.R0(ListUtils.U0(flattened)));
    }

    @Override // unnamed.ny2
    public final qd0 getContributedClassifier(zj3 name, yn3 location) {
        name.getClass();
        location.getClass();
        return null;
    }

    @Override // unnamed.ny2
    public final Set getContributedVariables(h31 filter, Function1 nameFilter) {
        filter.getClass();
        return if1.a;
    }

    @Override // unnamed.ny2
    public final DataSource createDefaultScope() {
        return new tc0(this.classDescriptor, yu2.e);
    }

    @Override // unnamed.ny2
    public final Set getNonDeclaredFunctions(h31 filter, yu2 predicate) {
        filter.getClass();
        // Starts from the declared function names and then unions in the super class's names;
        // because names is a set, a name found in both appears once.
        Set names = ListUtils.U0(((DataSource) e.invoke()).a());
        ux2 javaClass = this.jClass;
        ky2 superClassNonStaticScope = d06.c(javaClass);
        Set superNames = superClassNonStaticScope != null ? superClassNonStaticScope.b() : null;
        if (superNames == null) {
            superNames = if1.a;
        }
        names.addAll(superNames);
        // Enum classes also list wm5.c and wm5.a, which addFunctionsAfterResolution then backs
        // with members.
        if (this.classDescriptor.a.isEnum()) {
            names.addAll(ThrowHelper.T(new zj3[]{wm5.c, wm5.a}));
        }
        RouteMonitor routeMonitor = this.b;
        ((TimestampProvider) ((nl2) routeMonitor.b).x).getClass();
        javaClass.getClass();
        routeMonitor.getClass();
        names.addAll(new ArrayList());
        return names;
    }

    @Override // unnamed.ny2
    public final void addSyntheticFunctions(zj3 name, ArrayList result) {
        name.getClass();
        RouteMonitor routeMonitor = this.b;
        ((TimestampProvider) ((nl2) routeMonitor.b).x).getClass();
        this.jClass.getClass();
        name.getClass();
        routeMonitor.getClass();
    }

    @Override // unnamed.ny2
    public final void addFunctionsAfterResolution(LinkedHashSet result, zj3 name) {
        name.getClass();
        ux2 javaClass = this.jClass;
        ky2 superClassNonStaticScope = d06.c(javaClass);
        Set fromSuper = superClassNonStaticScope == null ? if1.a : ListUtils.V0(superClassNonStaticScope.a(name, yn3.WHEN_GET_SUPER_MEMBERS));
        nl2 components = (nl2) this.b.b;
        th1 reporter = components.f;
        nt3 typeChecker = ((vn3) components.u).d;
        // LogMessages.O sees the current result alongside fromSuper, and its output goes back into
        // the same LinkedHashSet, so duplicates fold away.
        result.addAll(LogMessages.O(reporter, this.jClass, name, typeChecker, result, fromSuper));
        // Only the exact enum names get an extra member: wm5.c gets CloseableUtils.q and wm5.a
        // gets CloseableUtils.r.
        if (this.classDescriptor.a.isEnum()) {
            if (name.equals(wm5.c)) {
                result.add(CloseableUtils.q(javaClass));
            } else if (name.equals(wm5.a)) {
                result.add(CloseableUtils.r(javaClass));
            }
        }
    }

    @Override // unnamed.ny2
    public final void addFunctionsFromSupertype(zj3 name, ArrayList result) {
        name.getClass();
        LinkedHashSet fromSupertypes = new LinkedHashSet();
        r nameMatcher = new r(21, name);
        ux2 javaClass = this.jClass;
        // Walks the supertypes of jClass, and the ly2 collector puts the functions accepted by
        // nameMatcher into fromSupertypes.
        FileUtils.y(AudioRouteHolder.y(javaClass), SecureStoreHelper.l, new ly2(javaClass, fromSupertypes, nameMatcher));
        // When declared functions are already present, all supertype functions are resolved
        // against them in one call; otherwise they are grouped first.
        if (!result.isEmpty()) {
            nl2 components = (nl2) this.b.b;
            th1 reporter = components.f;
            nt3 typeChecker = ((vn3) components.u).d;
            result.addAll(LogMessages.O(reporter, this.jClass, name, typeChecker, result, fromSupertypes));
        } else {
            // Groups supertype functions by their flattened member, in first-seen order, so
            // functions that flatten to the same member are resolved together; three functions
            // where two flatten alike yield two groups.
            LinkedHashMap byFlattened = new LinkedHashMap();
            for (Object function : fromSupertypes) {
                r84 flattened = flattenType((r84) function);
                Object group = byFlattened.get(flattened);
                if (group == null) {
                    group = new ArrayList();
                    byFlattened.put(flattened, group);
                }
                ((List) group).add(function);
            }
            ArrayList merged = new ArrayList();
            for (Map.Entry entry : (Set<Map.Entry>) byFlattened.entrySet()) {
                Collection group = (Collection) entry.getValue();
                nl2 components = (nl2) this.b.b;
                th1 reporter = components.f;
                nt3 typeChecker = ((vn3) components.u).d;
                CollectionMerger.c0(merged, LogMessages.O(reporter, this.jClass, name, typeChecker, result, group));
            }
            // merged is added only after the loop, so every group's LogMessages.O call sees the
            // same, still empty, result.
            result.addAll(merged);
        }
        // Enum classes get one more member for the name wm5.b; a null from CloseableUtils.p adds
        // nothing.
        if (this.classDescriptor.a.isEnum() && name.equals(wm5.b)) {
            t84 enumMember = CloseableUtils.p(javaClass);
            if (enumMember != null) {
                result.add(enumMember);
            }
        }
    }

    @Override // unnamed.ny2
    public final Set getVariableNames(h31 filter) {
        filter.getClass();
        // Variable names are the declared ones from e, then the supertype names the ly2 collector
        // adds under yu2.f, then wm5.b for enums; the set drops repeats.
        Set names = ListUtils.U0(((DataSource) e.invoke()).f());
        yu2 predicate = yu2.f;
        ux2 javaClass = this.jClass;
        FileUtils.y(AudioRouteHolder.y(javaClass), SecureStoreHelper.l, new ly2(javaClass, names, predicate));
        if (this.classDescriptor.a.isEnum()) {
            names.add(wm5.b);
        }
        return names;
    }

    @Override // unnamed.ny2
    public final sv0 getOwnerClass() {
        return this.jClass;
    }
}
