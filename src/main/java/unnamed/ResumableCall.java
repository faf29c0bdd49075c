/*
 * Continuation state for resuming ResumableScope.runResumable: invokeSuspend stores the delivered
 * result, sets label's sign bit and passes this object back into runResumable.
 */
package unnamed;

public final class ResumableCall extends ContinuationBase {
   public Object result;
   public int label;
   public final ResumableScope owner;
   public ResumableScope scopeRef;

   public ResumableCall(ResumableScope owner, ContinuationBase completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return ResumableScope.runResumable(this.owner, this);
   }
}
