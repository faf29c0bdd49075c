/*
 * Value record for one paywall session, holding identifiers, revision, display settings,
 * exit-offer and error details, and tracing ids, all in final fields set once by the constructor.
 * Four fields must be non-null and the rest may be null. equals, hashCode and toString all walk
 * the same sixteen fields in the constructor's parameter order.
 */
package unnamed;

import java.util.UUID;

public final class PaywallSessionData {
    public static final PaywallDataCompanion Companion = new PaywallDataCompanion();
    public final boolean darkMode;
    public final ExitOfferType exitOfferType;
    public final String exitOfferingIdentifier;
    /**
     * Boxed so that an absent error code can be stored as null, apart from any number.
     */
    public final Integer errorCode;
    public final String errorMessage;
    public final String displayMode;
    public final String localeIdentifier;
    public final String packageIdentifier;
    public final String paywallIdentifier;
    /**
     * Primitive int, so it always has a value and is compared directly rather than through
     * HashUtils.
     */
    public final int paywallRevision;
    public final PresentedOfferingContext presentedOfferingContext;
    public final UUID sessionIdentifier;
    public final String stepId;
    public final String workflowId;
    public final String traceId;
    public final String productIdentifier;

    /**
     * Parameters come in the order that equals, hashCode and toString visit the fields; the field
     * declarations above use a different order.
     */
    public PaywallSessionData(String paywallIdentifier, PresentedOfferingContext presentedOfferingContext, int paywallRevision, UUID sessionIdentifier, String displayMode, String localeIdentifier, boolean darkMode, ExitOfferType exitOfferType, String exitOfferingIdentifier, String packageIdentifier, String productIdentifier, Integer errorCode, String errorMessage, String workflowId, String stepId, String traceId) {
        // Each getClass call throws NullPointerException on a null argument, so these four fields
        // are never null afterwards; every other reference field may be null.
        presentedOfferingContext.getClass();
        sessionIdentifier.getClass();
        displayMode.getClass();
        localeIdentifier.getClass();
        this.paywallIdentifier = paywallIdentifier;
        this.presentedOfferingContext = presentedOfferingContext;
        this.paywallRevision = paywallRevision;
        this.sessionIdentifier = sessionIdentifier;
        this.displayMode = displayMode;
        this.localeIdentifier = localeIdentifier;
        this.darkMode = darkMode;
        this.exitOfferType = exitOfferType;
        this.exitOfferingIdentifier = exitOfferingIdentifier;
        this.packageIdentifier = packageIdentifier;
        this.productIdentifier = productIdentifier;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.workflowId = workflowId;
        this.stepId = stepId;
        this.traceId = traceId;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        // The same reference short-circuits; a null or another type fails instanceof and is
        // unequal.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PaywallSessionData)) {
            return false;
        }
        PaywallSessionData paywallSessionData = (PaywallSessionData) obj;
        // Reference fields go through HashUtils.equal, while the revision and darkMode are
        // compared as primitives; the first difference returns false.
        if (!HashUtils.equal(this.paywallIdentifier, paywallSessionData.paywallIdentifier)) {
            return false;
        }
        if (!HashUtils.equal(this.presentedOfferingContext, paywallSessionData.presentedOfferingContext)) {
            return false;
        }
        if (this.paywallRevision != paywallSessionData.paywallRevision) {
            return false;
        }
        if (!HashUtils.equal(this.sessionIdentifier, paywallSessionData.sessionIdentifier)) {
            return false;
        }
        if (!HashUtils.equal(this.displayMode, paywallSessionData.displayMode)) {
            return false;
        }
        if (!HashUtils.equal(this.localeIdentifier, paywallSessionData.localeIdentifier)) {
            return false;
        }
        if (this.darkMode != paywallSessionData.darkMode) {
            return false;
        }
        // exitOfferType is compared by reference with != instead of through HashUtils.equal.
        if (this.exitOfferType != paywallSessionData.exitOfferType) {
            return false;
        }
        if (!HashUtils.equal(this.exitOfferingIdentifier, paywallSessionData.exitOfferingIdentifier)) {
            return false;
        }
        if (!HashUtils.equal(this.packageIdentifier, paywallSessionData.packageIdentifier)) {
            return false;
        }
        if (!HashUtils.equal(this.productIdentifier, paywallSessionData.productIdentifier)) {
            return false;
        }
        if (!HashUtils.equal(this.errorCode, paywallSessionData.errorCode)) {
            return false;
        }
        if (!HashUtils.equal(this.errorMessage, paywallSessionData.errorMessage)) {
            return false;
        }
        if (!HashUtils.equal(this.workflowId, paywallSessionData.workflowId)) {
            return false;
        }
        if (!HashUtils.equal(this.stepId, paywallSessionData.stepId)) {
            return false;
        }
        if (!HashUtils.equal(this.traceId, paywallSessionData.traceId)) {
            return false;
        }
        return true;
    }

    /**
     * Folds the fields in the order equals uses, with a multiply-by-31 chain in which a null field
     * adds 0; int overflow wraps silently.
     */
    @Override // java.lang.Object
    public final int hashCode() {
        int i = 0;
        String paywallId = this.paywallIdentifier;
        // presentedOfferingContext and sessionIdentifier call hashCode directly, which the
        // constructor's null checks make possible; the nullable paywallIdentifier is guarded.
        int hashCode = IteratorUtils.combineInt(this.paywallRevision, (this.presentedOfferingContext.hashCode() + ((paywallId == null ? 0 : paywallId.hashCode()) * 31)) * 31, 31);
        String display = this.displayMode;
        String locale = this.localeIdentifier;
        int combineBoolean = IteratorUtils.combineBoolean(IteratorUtils.combineString(IteratorUtils.combineString((this.sessionIdentifier.hashCode() + hashCode) * 31, 31, display), 31, locale), 31, this.darkMode);
        ExitOfferType exitOffer = this.exitOfferType;
        // From here each nullable field adds its hash, or 0, and the sum is multiplied by 31. E.g.
        // if exitOfferType through traceId are all null, the result is combineBoolean times 31 to
        // the eighth power, wrapped to int.
        int hashCode2 = (combineBoolean + (exitOffer == null ? 0 : exitOffer.hashCode())) * 31;
        String exitOffering = this.exitOfferingIdentifier;
        int hashCode3 = (hashCode2 + (exitOffering == null ? 0 : exitOffering.hashCode())) * 31;
        String packageId = this.packageIdentifier;
        int hashCode4 = (hashCode3 + (packageId == null ? 0 : packageId.hashCode())) * 31;
        String productId = this.productIdentifier;
        int hashCode5 = (hashCode4 + (productId == null ? 0 : productId.hashCode())) * 31;
        Integer code = this.errorCode;
        int hashCode6 = (hashCode5 + (code == null ? 0 : code.hashCode())) * 31;
        String message = this.errorMessage;
        int hashCode7 = (hashCode6 + (message == null ? 0 : message.hashCode())) * 31;
        String workflow = this.workflowId;
        int hashCode8 = (hashCode7 + (workflow == null ? 0 : workflow.hashCode())) * 31;
        String step = this.stepId;
        int hashCode9 = (hashCode8 + (step == null ? 0 : step.hashCode())) * 31;
        String trace = this.traceId;
        // traceId is added last with no further multiplication, which ends the chain.
        if (trace != null) {
            i = trace.hashCode();
        }
        return hashCode9 + i;
    }

    /**
     * Text starts with "Data(" and lists each field as name=value in constructor order; null
     * values appended here print as null through StringBuilder.append.
     */
    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Data(paywallIdentifier=");
        sb.append(this.paywallIdentifier);
        sb.append(", presentedOfferingContext=");
        sb.append(this.presentedOfferingContext);
        sb.append(", paywallRevision=");
        sb.append(this.paywallRevision);
        sb.append(", sessionIdentifier=");
        sb.append(this.sessionIdentifier);
        sb.append(", displayMode=");
        sb.append(this.displayMode);
        sb.append(", localeIdentifier=");
        sb.append(this.localeIdentifier);
        sb.append(", darkMode=");
        sb.append(this.darkMode);
        sb.append(", exitOfferType=");
        sb.append(this.exitOfferType);
        sb.append(", exitOfferingIdentifier=");
        sb.append(this.exitOfferingIdentifier);
        sb.append(", packageIdentifier=");
        sb.append(this.packageIdentifier);
        sb.append(", productIdentifier=");
        sb.append(this.productIdentifier);
        sb.append(", errorCode=");
        sb.append(this.errorCode);
        sb.append(", errorMessage=");
        sb.append(this.errorMessage);
        sb.append(", workflowId=");
        sb.append(this.workflowId);
        sb.append(", stepId=");
        sb.append(this.stepId);
        sb.append(", traceId=");
        // The trace id and ')' are passed to IteratorUtils.appendLast, and its result is returned
        // as the string.
        return IteratorUtils.appendLast(sb, this.traceId, ')');
    }
}
