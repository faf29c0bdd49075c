/*
 * Three modes for choosing members: all, only non-synthesized, or none.
 */
package unnamed;

public enum MemberFilter {
    ALL,
    ONLY_NON_SYNTHESIZED,
    NONE;
}
