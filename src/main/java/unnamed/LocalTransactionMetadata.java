/*
 * Immutable value of five fields: a token, receipt info, optional paywall post-receipt data, a
 * PurchasesAreCompletedBy value and optional workflow metadata. A plain constructor fills all
 * five, while a second one takes a presence bitmask and nulls optional fields whose bit is clear;
 * equals, hashCode and toString cover all five fields in the same order.
 */
package unnamed;

public final class LocalTransactionMetadata {
    public static final l53 Companion = new l53();
    /**
     * Five slots in field order; only the fourth, matching purchasesAreCompletedBy, is filled,
     * with an eh1 built from the enum's qualified name and all its values.
     */
    public static final wt2[] f = {null, null, null, new eh1("com.revenuecat.purchases.PurchasesAreCompletedBy", PurchasesAreCompletedBy.values()), null};
    public final String token;
    public final ls4 receiptInfo;
    public final nz3 paywallPostReceiptData;
    public final PurchasesAreCompletedBy purchasesAreCompletedBy;
    public final dt6 workflowMetadata;

    public LocalTransactionMetadata(String token, ls4 receiptInfo, nz3 paywallPostReceiptData, PurchasesAreCompletedBy purchasesAreCompletedBy, dt6 workflowMetadata) {
        super();
        this.token = token;
        this.receiptInfo = receiptInfo;
        this.paywallPostReceiptData = paywallPostReceiptData;
        this.purchasesAreCompletedBy = purchasesAreCompletedBy;
        this.workflowMetadata = workflowMetadata;
    }
    /**
     * Bitmask constructor: bit 4 gates paywallPostReceiptData and bit 16 gates workflowMetadata,
     * while mask 11 demands bits 1, 2 and 8. Example: i = 15 keeps the paywall data and nulls
     * workflowMetadata; i = 9 gives 11 & 9 = 9, which fails the check.
     */
    public LocalTransactionMetadata(int i, String token, ls4 receiptInfo, nz3 paywallPostReceiptData, PurchasesAreCompletedBy purchasesAreCompletedBy, dt6 workflowMetadata) {
        super();
        // When a demanded bit is missing, v86.n0 is called with the mask, 11 and k53.b, and throw
        // null makes sure the constructor cannot finish even if that call returns.
        if (11 != (i & 11)) {
            v86.n0(i, 11, k53.b);
            throw null;
        }
        this.token = token;
        this.receiptInfo = receiptInfo;
        // A clear bit forces null whatever argument was passed.
        if ((i & 4) == 0) {
            this.paywallPostReceiptData = null;
        } else {
            this.paywallPostReceiptData = paywallPostReceiptData;
        }
        this.purchasesAreCompletedBy = purchasesAreCompletedBy;
        if ((i & 16) == 0) {
            this.workflowMetadata = null;
        } else {
            this.workflowMetadata = workflowMetadata;
        }
    }
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof LocalTransactionMetadata)) {
            return false;
        } else {
            LocalTransactionMetadata that = (LocalTransactionMetadata) other;
            // Fields are compared in declaration order: the enum by identity, every other field
            // through mj2.e.
            if (!mj2.e(this.token, that.token)) {
                return false;
            } else if (!mj2.e(this.receiptInfo, that.receiptInfo)) {
                return false;
            } else if (!mj2.e(this.paywallPostReceiptData, that.paywallPostReceiptData)) {
                return false;
            } else if (this.purchasesAreCompletedBy != that.purchasesAreCompletedBy) {
                return false;
            } else if (!mj2.e(this.workflowMetadata, that.workflowMetadata)) {
                return false;
            }

        }
        return true;
    }

    @Override
    public String toString() {
        return "LocalTransactionMetadata(token=" + this.token + ", receiptInfo=" + this.receiptInfo + ", paywallPostReceiptData=" + this.paywallPostReceiptData + ", purchasesAreCompletedBy=" + this.purchasesAreCompletedBy + ", workflowMetadata=" + this.workflowMetadata + ")";
    }

    @Override
    public int hashCode() {
        // token, receiptInfo and purchasesAreCompletedBy are dereferenced directly and must be
        // non-null here; the two optional fields add 0 when null.
        int result = this.token.hashCode();
        result = result * 31 + this.receiptInfo.hashCode();
        result = result * 31 + (this.paywallPostReceiptData == null ? 0 : this.paywallPostReceiptData.hashCode());
        result = result * 31 + this.purchasesAreCompletedBy.hashCode();
        result = result * 31 + (this.workflowMetadata != null ? this.workflowMetadata.hashCode() : 0);
        return result;
    }
}
