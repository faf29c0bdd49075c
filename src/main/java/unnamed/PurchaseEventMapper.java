/*
 * Builds, once at class load, a table from PurchaseEventType ordinals to case numbers 1 to 3 for
 * use in switches.
 */
package unnamed;

// Maps PurchaseEventType ordinals to switch case indexes.
public abstract class PurchaseEventMapper {
    public static final int[] $SwitchMap$unnamed$PurchaseEventType;

    static {
        int[] is = new int[PurchaseEventType.values().length];
        // Each assignment is guarded by NoSuchFieldError, so a missing constant leaves its slot at
        // 0, as does any unlisted constant.
        try {
            is[PurchaseEventType.PURCHASE_INITIATED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[PurchaseEventType.CANCEL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[PurchaseEventType.PURCHASE_ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$PurchaseEventType = is;
    }
}
