package unnamed;

/**
 * Maps {@link CaseKind} ordinals to switch case labels.
 */
public abstract class CaseKindSwitchMap {
    public static final int[] $SwitchMap$unnamed$CaseKind;

    static {
        int[] map = new int[CaseKind.values().length];
        try {
            map[3] = 1;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$unnamed$CaseKind = map;
    }
}
