/*
 * Value type pairing a URL string with a PolicyMethod. The four-argument constructor builds an
 * instance from a deserializer. Its bitmask records which of the two fields were read, and it
 * rejects incomplete input. The direct constructor null-checks both values. equals and hashCode
 * both use the url and the method.
 */
package unnamed;

public final class PrivacyPolicy implements PolicyDocument {
    public static final PrivacyPolicyCompanion Companion = new PrivacyPolicyCompanion();
    public final String url;
    public final PolicyMethod method;

    public PrivacyPolicy(int seen, String url, PolicyMethod method) {
        // Both low bits must be set. For example, seen = 1 (method missing) fails the check.
        // missingFields is then called, and if it returns, throw null raises NullPointerException.
        if (3 != (seen & 3)) {
            CloseableUtils.missingFields(seen, 3, PrivacyPolicySerializer.descriptor);
            throw null;
        }
        this.url = url;
        this.method = method;
    }

    public PrivacyPolicy(String url, PolicyMethod method) {
        url.getClass();
        method.getClass();
        this.url = url;
        this.method = method;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PrivacyPolicy otherPrivacyPolicy)) {
            return false;
        }
        // url is compared through HashUtils.equal, and method by reference.
        if (!HashUtils.equal(url, otherPrivacyPolicy.url)) return false;
        return method == otherPrivacyPolicy.method;
    }

    @Override
    public final int hashCode() {
        int result = url.hashCode();
        // Combines as 31 × url hash + method hash.
        return method.hashCode() + (result * 31);
    }

    @Override
    public final String toString() {
        // The url is rendered through LocalizationKey.describe under the label urlLid.
        return "PrivacyPolicy(urlLid=" + LocalizationKey.describe(url) + ", method=" + method + ')';
    }
}
