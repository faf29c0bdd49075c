/*
 * Tree-visiting callback with three behaviours chosen by kind: kind 0 records in a one-element
 * boolean array whether any visited node satisfies the predicate, kind 1 keeps the first
 * DescriptorNode the predicate accepts, and every other kind builds a member signature under each
 * visited class and stores the first MemberStatus found in the MemberLists sets. beforeChildren
 * returns true only while no result is held, afterChildren performs the kind 1 test, and result
 * reads the answer out of the shared state. state must match kind: a boolean[] for kind 0 and a
 * RegexWrapper otherwise.
 */
package unnamed;

import java.io.Serializable;

import kotlin.jvm.functions.Function1;

public final class ClassMemberFilter extends JobLogger {

    public final int kind;      // 0: any-match flag, 1: first matching node, other: member status lookup
    public final Object predicate;

    // mutable state; typed as Serializable because the jobs use different shapes
    public final Serializable state;

    /**
     * predicate must be a Function1 returning Boolean for kinds 0 and 1, and a String member name
     * for other kinds.
     */
    public ClassMemberFilter(Object predicate, Serializable state, int kind) {

        this.kind = kind;
        this.predicate = predicate;
        this.state = state;
    }

    // first matching node
    public ClassMemberFilter(RegexWrapper state, Function1 inlineClassFqName) {

        // Fixes kind 1, so the state must start with a null pattern for any node to be recorded.
        this.kind = 1;
        this.state = state;
        this.predicate = inlineClassFqName;
    }

    @Override
    public final Object result() {
        switch (kind) {
            case 0:
                return ((boolean[]) state)[0];
            case 1:
                return (DescriptorNode) ((RegexWrapper) state).pattern;
            default:
                MemberStatus group = (MemberStatus) ((RegexWrapper) state).pattern;
                // When no list matched, NOT_CONSIDERED is returned instead of null.
                return (group != null) ? group : MemberStatus.NOT_CONSIDERED;
        }
    }

    @Override
    public void afterChildren(Object value) {
        switch (kind) {
            case 1: {
                DescriptorNode group = (DescriptorNode) value;
                group.getClass();
                RegexWrapper wrapper = (RegexWrapper) state;
                // Once a node is stored later nodes are not tested, so the first match in the
                // order afterChildren is called wins.
                if (wrapper.pattern != null) return;
                // The predicate must return a non-null Boolean; unboxing null on the next line
                // throws NullPointerException.
                Boolean target = (Boolean) ((Function1) this.predicate).invoke(group);
                if (target) {
                    wrapper.pattern = group;
                }
                return;
            }
            case 0:
            default:
                return;
        }
    }

    @Override
    public final boolean beforeChildren(Object lhData) {
        switch (kind) {
            case 0: { // any match of the predicate
                boolean[] hit = (boolean[]) state;
                Boolean result = (Boolean) ((Function1) this.predicate).invoke(lhData);
                // The flag is only ever set, never cleared, so one match makes every later call
                // return false.
                if (result) hit[0] = true;
                return !hit[0]; // not yet seen -> keep checking
            }

            case 1: { // first matching node
                DescriptorNode data = (DescriptorNode) lhData;
                data.getClass();
                RegexWrapper wrapper = (RegexWrapper) state;
                // Only reports whether a node is still wanted; the predicate test happens in
                // afterChildren.
                return wrapper.pattern == null;
            }

            default: { // member status lookup
                ClassDeclaration irFunction = (ClassDeclaration) lhData;
                RegexWrapper wrapper = (RegexWrapper) state;
                irFunction.getClass();

                String memberName = (String) predicate;
                String classPrefix = JavaClassMap.PREFIX;
                // A class known to JavaClassMap uses the internal name of its mapped ClassId; any
                // other class has its internal name computed from the declaration.
                ClassId classId = JavaClassMap.mapToJava(Descriptors.fqNameOf(irFunction).value);
                String parentFqName = (classId != null)
                        ? ClassIdNames.internalName(classId)
                        : ParallelismChecker.computeInternalName(irFunction, TimestampProvider.DEFAULT);

                String fqName = TextUtils2.join(parentFqName, '.', memberName);
                // Sets are checked in a fixed order, so a signature in both the hidden and visible
                // sets counts as HIDDEN.
                if (MemberLists.HIDDEN_SIGNATURES.contains(fqName)) {
                    wrapper.pattern = MemberStatus.HIDDEN;
                } else if (MemberLists.VISIBLE_SIGNATURES.contains(fqName)) {
                    wrapper.pattern = MemberStatus.VISIBLE;
                } else if (MemberLists.DEPRECATED_LIST_METHOD_SIGNATURES.contains(fqName)) {
                    wrapper.pattern = MemberStatus.DEPRECATED_LIST_METHODS;
                } else if (MemberLists.DROP_SIGNATURES.contains(fqName)) {
                    wrapper.pattern = MemberStatus.DROP;
                }
                // If no set contains the signature, any status stored for an earlier node is kept.
                return wrapper.pattern == null;
            }
        }
    }
}
