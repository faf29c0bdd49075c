/*
 * Exposes defaultState, one StateHolder created with Boolean.FALSE during class initialization and
 * shared by every reader of the field.
 */
package unnamed;

public final class Defaults {
    public static final StateHolder defaultState;

    public Defaults() {
        super();
    }

    static {
        int ignoredInt = IntConstants.e;
        Object[] ignoredArray = ArrayConstants.k;
        new FidoToken("FIDO");
        defaultState = new StateHolder(Boolean.FALSE);
    }
}
