/*
 * Serves image requests by tagging the context with "local" and "exif", registering an fw0 built
 * around a new d53 task with the context, and handing that same task to the executor.
 */
package unnamed;

import android.content.ContentResolver;

import java.util.concurrent.Executor;

public final class LocalExifProducer implements d16 {
  public final Executor executor;
  public final i23 producerContext;
  public final ContentResolver contentResolver;

  public LocalExifProducer(
      Executor executor,
      i23 producerContext,
      ContentResolver contentResolver) {
    this.executor = executor;
    this.producerContext = producerContext;
    this.contentResolver = contentResolver;
  }

  @Override
  public final boolean a(xy4 imageFormat) {
    // Passes 512, 512 and the format to e16.e and returns its answer unchanged.
    return e16.e(512, 512, imageFormat);
  }

  @Override
  public final void b(cu consumer, su context) {
    j64 imageRequest = context.c;
    cf2 listener = context.a;

    context.j("local", "exif");
    d53 thumbnailTask =
        new d53(this, consumer, imageRequest, context, listener);
    context.a(new fw0(2, thumbnailTask));

    // b returns as soon as the executor accepts the task; when the task runs depends on that
    // executor.
    executor.execute(thumbnailTask);
  }
}
