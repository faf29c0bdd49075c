package unnamed;

/**
 * Error event carrying a billing error and one boolean; null is passed as the second base
 * argument.
 */
public final class FlaggedProducer extends ErrorEvent {
  public final boolean flag;
  
  public FlaggedProducer(BillingError error, boolean flag) {
    super(error, null);
    this.flag = flag;
  }
}
