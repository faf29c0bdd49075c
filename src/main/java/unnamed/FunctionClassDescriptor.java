/*
 * Models the class behind a function type of a given kind and arity. The constructor stores its
 * package, declaration, kind and arity, then creates its type constructor and member scope around
 * this object. It builds the type parameter list once: an in-variant P1 to Pn followed by an
 * out-variant R. The overrides give fixed answers, such as false for isExternal and isInline, null
 * from o0 and p0, and the same stored scope and constructor on every call.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

/**
 * Class descriptor for a function type of the given kind and arity, named by
 * functionKind.a(arity).
 */
public final class FunctionClassDescriptor extends w {
    /**
     * Two shared class ids, named Function and KFunction, each built once when the class loads.
     */
    public static final ad0 functionClassId = new ad0(wm5.l, zj3.e("Function"));
    public static final ad0 kFunctionClassId = new ad0(wm5.i, zj3.e("KFunction"));
    public final q63 containingPackage;
    public final hu3 containingDeclaration;
    public final v12 functionKind;
    public final int arity;
    public final g12 typeConstructor;
    public final j12 memberScope;
    /**
     * Fixed at construction and returned unchanged by h0.
     */
    public final List typeParameters;

    public FunctionClassDescriptor(q63 containingPackage, c30 containingDeclaration, v12 functionKind, int arity) {
        // containingDeclaration is null-checked before the superclass constructor runs.
        containingDeclaration.getClass();
        super(containingPackage, functionKind.a(arity));
        this.containingPackage = containingPackage;
        this.containingDeclaration = containingDeclaration;
        this.functionKind = functionKind;
        this.arity = arity;
        // The type constructor and the member scope both receive this object before typeParameters
        // is set.
        this.typeConstructor = new g12(this);
        this.memberScope = new j12(containingPackage, this);
        ArrayList parameters = new ArrayList<>();
        // Ranges from 1 to arity inclusive in steps of 1. With arity 0 only R exists, and with
        // arity 2 the parameters are P1, P2, R at indices 0, 1, 2.
        gi2 range = new ii2(1, arity, 1);
        ArrayList units = new ArrayList<>(tf0.Y(range, 10));
        Iterator iterator = range.iterator();
        // One input parameter P1..Pn per argument, then the result parameter R.
        while (true) {
            // The iterator is cast to hi2 so the loop can test its c field and call nextInt on it
            // directly.
            hi2 progression = (hi2) iterator;
            // c is false once the range is used up, so with arity 0 the range 1 to 0 is empty and
            // the loop ends at once.
            if (!progression.c) {
                break;
            }
            // With arity 3 this yields the names P1, P2 and P3 in that order.
            zj3 name = zj3.e("P" + progression.nextInt());
            int size = parameters.size();
            // The index passed is the current list size, so each parameter's index always equals
            // its position.
            parameters.add(y86.S0(this, yg6.IN_VARIANCE, name, size, this.containingPackage));
            units.add(Unit.INSTANCE);
        }
        // R is added only after the loop, so it always sits last, at index arity.
        zj3 resultName = zj3.e("R");
        int size = parameters.size();
        // R is the only parameter with OUT_VARIANCE, and every input parameter is IN_VARIANCE.
        parameters.add(y86.S0(this, yg6.OUT_VARIANCE, resultName, size, this.containingPackage));
        // The finished list, R included, is passed to rf0.R0, and the result is what h0 returns.
        this.typeParameters = rf0.R0(parameters);
        v12 kind = this.functionKind;
        i12.a.getClass();
        kind.getClass();
        if (kind.equals(r12.c) || kind.equals(u12.c) || kind.equals(s12.c)) {
            return;
        }
        kind.equals(t12.c);
    }

    @Override
    public final boolean A() {
        return false;
    }

    @Override
    public final ai5 e() {
        return ai5.R;
    }

    @Override
    public final boolean f0() {
        return false;
    }

    @Override
    public final yb getAnnotations() {
        return by0.d;
    }

    @Override
    public final s31 getVisibility() {
        // t31.e is null-checked and then returned as the visibility on every call.
        s31 visibility = t31.e;
        visibility.getClass();
        return visibility;
    }

    @Override
    public final sv0 h_3() {
        // Returns the declaration passed to the constructor.
        return this.containingDeclaration;
    }

    @Override
    public final List h0() {
        return this.typeParameters;
    }

    @Override
    public final ue3 i0() {
        return te3.b;
    }

    @Override
    public final boolean isExternal() {
        return false;
    }

    @Override
    public final boolean isInline() {
        return false;
    }

    @Override
    public final Collection j() {
        return df1.a;
    }

    @Override
    public final ue3 n0(hx2 kotlinTypeRefiner) {
        // The same member scope is returned whatever kotlinTypeRefiner is passed.
        return this.memberScope;
    }

    @Override
    public final z76 o() {
        return this.typeConstructor;
    }

    @Override
    public final qc0 o0() {
        return null;
    }

    @Override
    public final fh3 p() {
        return fh3.ABSTRACT;
    }

    @Override
    public final gg6 p0() {
        return null;
    }

    @Override
    public final boolean q0() {
        return false;
    }

    @Override
    public final boolean r0() {
        return false;
    }

    @Override
    public final boolean s0() {
        return false;
    }

    @Override
    public final boolean t0() {
        return false;
    }

    @Override
    public final String toString() {
        // toString gives only the descriptor's name string.
        String asString = getName().b();
        asString.getClass();
        return asString;
    }

    @Override
    public final cd0 y() {
        // Always reports INTERFACE, while p() reports ABSTRACT and j() returns df1.a.
        return cd0.INTERFACE;
    }

    @Override
    public final boolean z() {
        return false;
    }
}
