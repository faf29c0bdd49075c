/*
 * Base call that carries a threading Mode, DEFAULT at construction; useMainThread switches it to
 * MAIN.
 */
package unnamed;

public abstract class ThreadedCall extends BaseCall {
   public Mode threading;

   public ThreadedCall(String name, ArgConverter[] argConverters) {
      super(name, argConverters);
      this.threading = Mode.DEFAULT;
   }

   public final void useMainThread() {
      this.threading = Mode.MAIN;
   }
}
