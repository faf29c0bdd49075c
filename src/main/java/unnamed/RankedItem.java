/*
 * Model carrying one integer rank that is fixed at construction.
 */
package unnamed;

public final class RankedItem extends RankedModel {
    public final int rank;

    public RankedItem(int i) {
        this.rank = i;
    }
}
