/*
 * Value pair of a billing error and a flag marking it as a server-side error, compared by both
 * fields.
 */
package unnamed;

public final class RewardVerificationError {

    public final BillingError error;

    public final boolean isServerError;

    public RewardVerificationError(BillingError error, boolean isServerError) {

        this.error = error;
        this.isServerError = isServerError;

    }

    public boolean equals(Object other) {

        if (this != other) {
            if (other instanceof RewardVerificationError) {
                RewardVerificationError rewardverificationerror = (RewardVerificationError) other;
                // Calls equals on error, so error must be non-null here and in hashCode.
                if (error.equals(rewardverificationerror.error)
                    && isServerError == rewardverificationerror.isServerError) {

                    return true;
                }

                else {
                    return false;
                }
            }

            return false;
        }

        return true;
    }

    public int hashCode() {

        // Combines the same two fields that equals compares, so equal instances hash alike.
        return error.hashCode() * 31 + Boolean.hashCode(isServerError);
    }

    public String toString() {

        return IteratorUtils.appendClosing(new StringBuilder("RewardVerificationError(error=")
          .append(error).append(", isServerError="), isServerError, ')');
    }
}
