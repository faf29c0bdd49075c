/*
 * Implements two qa0 checks picked by kind: kind 0 tests the element at index 1 of J() against a
 * type built from qv4.d, and kind 1 rejects any element of J() that fails its own test. a() gives
 * each check's message, b() runs the check, and c() delegates to JobLogger.F for both kinds.
 */
package unnamed;

import java.util.List;

public final class ParameterRule implements qa0 {
    /**
     * Kind 0, matched in a(), b() and c().
     */
    public static final ParameterRule PROPERTY_PARAM = new ParameterRule(0);
    /**
     * Kind 1, the default branch everywhere.
     */
    public static final ParameterRule VARARGS_DEFAULT = new ParameterRule(1);
    public final int kind;

    public ParameterRule(int kind) {
        this.kind = kind;
    }

    @Override // unnamed.qa0
    public final String a() {
        // Any kind other than 0 gets the varargs/default message.
        switch (this.kind) {
            case 0:
                return "second parameter must be of type KProperty<*> or its supertype";
            default:
                return "should not have varargs or parameters with default values";
        }
    }

    @Override // unnamed.qa0
    public final boolean b(jl2 jl2Var) {
        ef5 p;
        int i = this.kind;
        boolean z = false;
        switch (i) {
            case 0:
                // Reads index 1 of J(), so the list must hold at least two elements or get throws.
                ug6 parameter = (rg6) jl2Var.J().get(1);
                o93 kPropertyType = qv4.d;
                parameter.getClass();
                int i2 = r31.a;
                ph3 p2 = p31.d(parameter);
                p2.getClass();
                kPropertyType.getClass();
                // When v is null, p stays null and the check returns false.
                lh3 v = ParallelismChecker.v(p2, vm5.R);
                if (v != null) {
                    u76.b.getClass();
                    u76 u76Var = u76.c;
                    List parameters = v.o().getParameters();
                    parameters.getClass();
                    // G0 takes the first of v.o().getParameters(); it is then wrapped in a
                    // one-element list for HashUtils.P.
                    Object obj = ListUtils.G0(parameters);
                    obj.getClass();
                    x86 typeParameter = (x86) obj;
                    List listY = AudioRouteHolder.y(new ym5(typeParameter));
                    p = HashUtils.P(u76Var, v, listY);
                } else {
                    p = null;
                }
                // Only a non-null p is compared, via dx2.a.b, with the parameter's type as
                // returned by k96.g(…, false).
                if (p != null) {
                    bx2 bx2Var = parameter.getType();
                    bx2Var.getClass();
                    ce6 typeUnwrapped = k96.g(bx2Var, false);
                    z = dx2.a.b(p, typeUnwrapped);
                }
                return z;
            default:
                List valueParameters = jl2Var.J();
                valueParameters.getClass();
                // An empty list skips the loop and passes.
                if (!valueParameters.isEmpty()) {
                    for (rg6 next : (List<rg6>) valueParameters) {
                        next.getClass();
                        // Stops at the first element where r31.a holds or j is set; one such
                        // element fails the whole list.
                        if (r31.a(next) || next.j != null) {
                            return false;
                        }
                    }
                }
                return true;
        }
    }

    @Override // unnamed.qa0
    public final String c(jl2 jl2Var) {
        switch (this.kind) {
            case 0:
                // Both kinds give the same result; kind only changes a() and b().
                return JobLogger.F(this, jl2Var);
            default:
                return JobLogger.F(this, jl2Var);
        }
    }
}
