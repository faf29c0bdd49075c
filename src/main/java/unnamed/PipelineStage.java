package unnamed;

import java.util.concurrent.Executor;

/**
 * Type 0 runs a task on the holder's executor. Type 1 wraps the callback and delegates to
 * `primary`. Any other type runs a task on `primary` used as an Executor.
 */
public final class PipelineStage implements ResultProducer {
  public final int type;
  
  public final Object primary;
  
  public final Object secondary;
  
  public PipelineStage(ResultProducer producer, LifecycleHolder holder) {
    this.type = 0;
    this.primary = producer;
    this.secondary = holder;
  }
  
  @Override
  public final void produceResults(ResultCallback callback, RequestContext context) {
    switch (this.type) {
      case 0: {
        if (callback == null)
          throw new NullPointerException(); 
        if (context == null)
          throw new NullPointerException(); 
        JobLogger.trace();
        StageListener listener = context.listener;
        Object unusedValue = context.settings.experiments.value;
        ProducerTask task = new ProducerTask(callback, listener, context, this);
        // Callbacks are added to the context before the task is submitted, so they are in place
        // before it can run.
        context.addCallbacks(new TaskCallbacks(task, 4, this));
        LifecycleHolder holder = (LifecycleHolder)this.secondary;
        // The task is submitted while the holder's lock is held, so it is serialized with other
        // code that synchronizes on the holder.
        synchronized (holder) {
          ((Executor)holder.executor).execute(task);
        }
        return;
      }
      case 1: {
        ChainedConsumer chained = new ChainedConsumer(this, callback, context);
        ((DelegateProducer)this.primary).produceResults(chained, context);
        return;
      }
      default: {
        StageListener listener = context.listener;
        RequestInfo request = context.request;
        // The origin extra is set on the context before the task is created.
        context.putOriginExtra("local", "video");
        ProducerTask task = new ProducerTask(this, callback, listener, context, listener, context, request);
        context.addCallbacks(new IndexedCallback(5, task));
        ((Executor)this.primary).execute(task);
        return;
      }
    } 
  }
  
  public PipelineStage(Object primary, int type, Object secondary) {
    this.type = type;
    this.primary = primary;
    this.secondary = secondary;
  }
}
