/*
 * Continuation for a suspending call on owner: when resumed it stores the result, sets the top bit
 * of label and re-enters owner.execute with itself.
 */
package unnamed;

public final class ResumingContinuation extends SuspendContinuation {

    public String savedString;
    public Object result;
    public int label;
    public final ContinuationOwner owner;    // outer instance

    public ResumingContinuation(ContinuationOwner owner, SuspendContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets only the sign bit, keeping label's lower bits intact.
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, this);
    }
}
