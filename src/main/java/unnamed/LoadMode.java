/*
 * Three load modes that carry no data; callers tell them apart only by constant.
 */
package unnamed;

public enum LoadMode {
    MAIN,

    LOAD_SHEDDER,

    FALLBACK
}
