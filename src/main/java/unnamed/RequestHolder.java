/*
 * Mutable holder of one je request; its equality and hash depend only on that request.
 */
package unnamed;

public final class RequestHolder {
    public je request;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RequestHolder)) {
            return false;
        }
        if (!HashUtils.e(this.request, ((RequestHolder) obj).request)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A null request hashes to 0; changing request while the holder sits in a hash-based
        // collection makes the holder unfindable there.
        je heldRequest = this.request;
        return heldRequest == null ? 0 : heldRequest.hashCode();
    }

    @Override
    public final String toString() {
        return "RequestHolder(request=" + this.request + ")";
    }

    public RequestHolder() {
    }
}
