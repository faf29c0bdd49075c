/*
 * Holds a SnapshotChannel, an AtomicInteger sequence and a ListenerHub created with 10, and on
 * construction launches a ModuleCoroutine built over this object. collectSnapshot builds a
 * CollectionTask around a new continuation, adds the task to the hub, installs a CancelHandler on
 * the continuation and returns the continuation's t() result. removeListener removes a listener
 * from the hub's entries, which are treated as a CopyOnWriteArrayList.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ConflatedBroadcast implements Broadcast, Collector {

  public final SnapshotChannel channel;
  public final AtomicInteger sequence;
  public final ListenerHub listeners;

  public ConflatedBroadcast(ChannelScope scope) {
    channel = new SnapshotChannel(scope);
    sequence = new AtomicInteger();
    listeners = new ListenerHub(10);

    // Starts a coroutine running the collecting block with the default start mode.
    dq0 begin = null;
    ModuleCoroutine block = new ModuleCoroutine(0, null, this);
    bf1 emptyContext = bf1.a;
    // Both (3 & 1) and (3 & 2) are nonzero, so addedContext becomes emptyContext and begin becomes
    // DEFAULT; since DEFAULT is not LAZY, the qm5 branch below is the one taken.
    bf1 addedContext = (3 & 1) != 0 ? emptyContext : null;
    if ((3 & 2) != 0) {
      begin = dq0.DEFAULT;
    }
    sp0 context = zr5.y(emptyContext, addedContext, true);
    h01 ctx = x81.a;
    if (context != ctx && context.get(by0.e) == null) {
      context = context.plus(ctx);
    }
    a0 coroutine;
    if (begin == dq0.LAZY) {
      coroutine = new ty2(context, block);
    } else {
      coroutine = new qm5(context, true);
    }
    coroutine.X(begin, coroutine, block);
  }

  @Override
  public void removeListener(BillingListener billingListener) {
    ListenerHub hub = this.listeners;
    hub.getClass();
    ((CopyOnWriteArrayList) hub.entries).remove(billingListener);
  }

  @Override
  public Object collectSnapshot(
      RouteSource successCallback, ErrorReporter errorCallback, fq1 completion) {
    // The continuation wraps completion as passed through do5.z, and v() is called on it before
    // the task that receives it is built.
    n70 continuation = new n70(1, do5.z(completion));
    continuation.v();
    CollectionTask task =
        new CollectionTask(
            continuation, this, this, successCallback, errorCallback);
    listeners.add(task);
    // The CancelHandler is built with this object, 3 and the same task that was just added to the
    // hub.
    continuation.x(new CancelHandler(this, 3, task));

    return continuation.t();
  }

}
