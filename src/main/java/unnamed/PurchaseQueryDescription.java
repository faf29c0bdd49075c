/*
 * Supplies a log message describing a purchase query: the user history's requests joined into one
 * string, a space, then the product ID and purchase type name formatted into the message.
 */
package unnamed;

public final class PurchaseQueryDescription extends LambdaBase implements ThunkSupplier {
    public final int kind;

    public PurchaseQueryDescription(UserHistory userHistory, String productID, PurchaseType purchaseType, int kind) {
        super(0);
        this.kind = kind;
        this.source = userHistory;
        this.productId = productID;
        this.purchaseType = purchaseType;
    }

    public final UserHistory source;
    public final String productId;
    public final PurchaseType purchaseType;

    @Override
    public Object invoke() {
        // Both branches build the same text, so the kind value does not change the result.
        switch (this.kind) {
            case 0: {
                StringBuilder sb = new StringBuilder();
                // The requests are joined with an empty separator, so they run together before the
                // space appended below.
                String joinedRequests = ListUtils.joinToString(this.source.getRequests(), "", null, null, null, 62);
                return IteratorUtils.formatInto(new Object[]{this.productId, this.purchaseType.name()}, 2, "Querying Purchase with %s and type %s", sb.append(joinedRequests).append(' '));
            }
            default: {
                StringBuilder sb = new StringBuilder();
                String joinedRequests = ListUtils.joinToString(this.source.getRequests(), "", null, null, null, 62);
                return IteratorUtils.formatInto(new Object[]{this.productId, this.purchaseType.name()}, 2, "Querying Purchase with %s and type %s", sb.append(joinedRequests).append(' '));
            }
        }
    }
}
