package unnamed;

import android.util.Pair;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * Limits the number of in-flight requests to five.
 *
 * <p>Requests beyond that limit are added to a queue instead of being passed on to the input producer.
 */
public final class ThrottlingProducer implements RequestProducer {

    public final Executor executor;

    public final InputProducer inputProducer;

    public final ConcurrentLinkedQueue pendingQueue;

    /**
     * Read and changed only inside synchronized (this) in this class.
     */
    public long currentRequests;

    public ThrottlingProducer(Executor executor, InputProducer inputProducer) {
        this.executor = executor;
        this.inputProducer = inputProducer;
        this.pendingQueue = new ConcurrentLinkedQueue<>();
        this.currentRequests = 0L;
    }

    @Override
    public final void produce(ResultCallback consumer, RequestContext context) {

        // Every request gets a start event here; only a request passed on right away gets its
        // finish event here.
        context.listener.onProducerStart(context, "ThrottlingProducer");
        boolean shouldEnqueue;
        synchronized (this) {
            if (currentRequests >= 5L) {
                // the limit is reached, so the request has to wait in the queue
                pendingQueue.add(Pair.create(consumer, context));
                shouldEnqueue = true;
            } else {
                // below the limit: count the request and start it right away
                currentRequests++;
                shouldEnqueue = false;
            }
        }
        if (shouldEnqueue == false) {
            context.listener.onProducerFinish(context, "ThrottlingProducer", null);
            // This call runs outside the lock. The consumer is wrapped together with this
            // producer.
            inputProducer.produce(new ThrottledConsumer(this, consumer), context);
        }
    }
}
