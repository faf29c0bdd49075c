/*
 * Immutable pair of a permission status code and whether the permission can be requested again,
 * compared by value.
 */
package unnamed;

public final class PermissionsResponse {

    public final int status;
    public final boolean canAskAgain;

    public PermissionsResponse(int status, boolean canAskAgain) {

        // Status 0 is rejected: throw null raises a NullPointerException.
        if (status == 0) {
            throw null;
        }

        this.status = status;
        this.canAskAgain = canAskAgain;
    }

    public boolean equals(Object other) {

        // Identical references are equal, an object of another type is not, and otherwise both
        // fields must match.
        if (this != other) {

            if (other instanceof PermissionsResponse) {
                PermissionsResponse
                  permissionsresponse = (PermissionsResponse) other;

                if (status != permissionsresponse.status
                  || canAskAgain != permissionsresponse.canAskAgain) {
                    return false;
                }
            }

            else {
                return false;
            }

        }

        return true;
    }

    public int hashCode() {

        // The same status and flag always give the same hash, as equals requires.
        int i = TextUtils2.enumOrdinal(status) * 31;

        return Boolean.hashCode(canAskAgain) + i;
    }

    public String toString() {

        String s;
        // Codes 1 to 3 print as names; any other code prints the text null.
        switch (status) {
            case 1:
                s = "GRANTED";
                break;

            case 2:
                s = "UNDETERMINED";
                break;

            case 3:
                s = "DENIED";
                break;

            default: s = "null";
                break;
        }

        return new StringBuilder("PermissionsResponse(status=")
          .append(s)
          .append(", canAskAgain=").append(canAskAgain).append(")").toString();
    }
}
