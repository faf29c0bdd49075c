/*
 * Value object pairing a receipt post's customer info, a per-product map and the raw JSON body,
 * with equality and hashing over all three.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class PostReceiptResponse {
    public final CustomerInfo customerInfo;
    public final Map productInfoByProductId;
    public final JSONObject body;

    public PostReceiptResponse(CustomerInfo customerInfo, LinkedHashMap productInfoByProductId, JSONObject body) {
        this.customerInfo = customerInfo;
        this.productInfoByProductId = productInfoByProductId;
        this.body = body;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof PostReceiptResponse) {
                PostReceiptResponse other = (PostReceiptResponse) o;
                // customerInfo is dereferenced directly, so it must be non-null; the map and body
                // go through HashUtils.areEqual instead.
                return customerInfo.equals(other.customerInfo)
                        && HashUtils.areEqual(productInfoByProductId, other.productInfoByProductId)
                        && HashUtils.areEqual(body, other.body);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // A null map counts as 0 and body must be non-null; with customerInfo hash 2, a null map
        // and body hash 5, the result is 5 + (2*31 + 0)*31 = 1927.
        return body.hashCode() + ((((customerInfo.hashCode() * 31) + (productInfoByProductId == null ? 0 : productInfoByProductId.hashCode())) * 31));
    }

    @Override
    public final String toString() {
        return "PostReceiptResponse(customerInfo=" + customerInfo + ", productInfoByProductId=" + productInfoByProductId + ", body=" + body + ')';
    }
}
