package unnamed;

import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.facebook.react.bridge.JSBundleLoaderDelegate;
import com.facebook.react.bridge.Promise;
import com.facebook.react.runtime.ReactInstance;

import java.io.InterruptedIOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One class serves many unrelated interfaces. `type` picks the behaviour where a method switches
 * on it. `target` is the object each method casts and delegates to, so a method may only be called
 * on an instance built with the matching target.
 */
public final class ProxyDispatcher implements ChildBoundsCallback, ErrorObserver, ClientCall, ReceiveObserver, EventObserver, MenuItemObserver, ByteDataSource, InputBufferEnqueuer, ActivityResultHandler, MessageInfoProvider, AnnotationArgumentVisitor, JobRunnable, JSBundleLoaderDelegate {
  public final int type;
  public Object target;

  /**
   * Picks the insets controller for the running API level. Levels are checked newest first, so
   * each device gets the highest implementation it supports.
   */
  public ProxyDispatcher(Window window, View view) {
    this.type = 19;
    KeyboardController keyboardController = new KeyboardController(view);
    if (Build.VERSION.SDK_INT >= 35) {
      this.target = new InsetsControllerApi35(window, keyboardController);
    } else if (Build.VERSION.SDK_INT >= 30) {
      this.target = new InsetsControllerApi30(window, keyboardController);
    } else if (Build.VERSION.SDK_INT >= 26) {
      this.target = new InsetsControllerApi26(window, keyboardController);
    } else {
      this.target = new InsetsControllerBase(window, keyboardController);
    } 
  }

  /**
   * Replaces each char of the builder that appears in `chars`, in place. The break moves on after
   * the first match. Example: "a-b_c" with {'-', '_'} and '.' gives "a.b.c". An empty `chars`
   * leaves the builder unchanged.
   */
  public static void replaceChars(StringBuilder builder, char[] chars, char replacement) {
    for (int i = 0; i < builder.length(); i++) {
      for (char candidate : chars) {
        if (builder.charAt(i) == candidate) {
          builder.setCharAt(i, replacement);
          break;
        }
      }
    }
  }

  /**
   * Maps the first four ordinals to 0..3 in order, and any later constant throws CodedException
   * with code 6. Any throwable is rethrown unchecked through sneakyThrow.
   */
  public static int dateStyleValue(DateStyle style) {
    try {
      int ordinal = style.ordinal();
      if (ordinal != 0) {
        int value = 1;
        if (ordinal != 1) {
          value = 2;
          if (ordinal != 2) {
            if (ordinal != 3) {
              throw new CodedException("Invalid DateStyle: ".concat(style.toString()), 6);
            }
            return 3;
          }
        }
        return value;
      }
      return 0;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Same ordinal-to-int mapping as dateStyleValue, here for DateStyleKind.
   */
  public static int dateStyleKindValue(DateStyleKind style) {
    try {
      int ordinal = style.ordinal();
      if (ordinal != 0) {
        int value = 1;
        if (ordinal != 1) {
          value = 2;
          if (ordinal != 2) {
            if (ordinal != 3) {
              throw new CodedException("Invalid DateStyle: ".concat(style.toString()), 6);
            }
            return 3;
          }
        }
        return value;
      }
      return 0;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public AnnotationArgumentVisitor visitAnnotation(QualifiedId id, SimpleName name) {
    return null;
  }

  /**
   * Target must be a MessageInfoProvider array with at least two entries. The first provider that
   * supports the type wins, so array order sets priority. The null return is reached only if
   * Checks.fail returns.
   */
  @Override
  public MessageSchemaInfo messageInfoFor(Class messageType) {
    for (int i = 0; i < 2; i++) {
      MessageInfoProvider provider = ((MessageInfoProvider[])this.target)[i];
      if (provider.isSupported(messageType)) {
        return provider.messageInfoFor(messageType);
      }
    }
    Checks.fail("No factory is available for message type: ".concat(messageType.getName()));
    return null;
  }

  @Override
  public View getChildAt(int index) {
    return ((ChildLayoutManager)this.target).getChildAt(index);
  }

  /**
   * Bottom edge of the child, including its bottom decor inset and bottom margin.
   */
  @Override
  public int getChildEnd(View view) {
    ChildLayoutParams params = (ChildLayoutParams)view.getLayoutParams();
    return view.getBottom() + ((ChildLayoutParams)view.getLayoutParams()).decorInsets.bottom + params.bottomMargin;
  }

  /**
   * Checks the same two providers in the same order as messageInfoFor.
   */
  @Override
  public boolean isSupported(Class messageType) {
    for (int i = 0; i < 2; i++) {
      if (((MessageInfoProvider[])this.target)[i].isSupported(messageType))
        return true; 
    } 
    return false;
  }

  /**
   * Hands out the stored attempt at most once. It is returned and cleared only when it is still
   * PURCHASE_INITIATED, its product id is in productIds, and its session started at or before
   * `since`. A null `since` never matches. The method is synchronized so two callers cannot both
   * take it.
   */
  public synchronized PurchaseAttempt takePendingPurchase(List productIds, Long since) {
    // Throws NullPointerException on a null list before anything else is read.
    productIds.getClass();
    PurchaseAttempt pending = (PurchaseAttempt)this.target;
    if (pending != null) {
      boolean started = false;
      if (since != null) {
        long sinceMillis = since.longValue();
        if (pending.session.startedAt.getTime() <= sinceMillis) {
          started = true;
        }
      }
      if (pending.state == PurchaseState.PURCHASE_INITIATED && CollectionUtils.contains(productIds, pending.product.id) && started) {
        PurchaseAttempt taken = (PurchaseAttempt)this.target;
        this.target = null;
        return taken;
      }
    }
    return null;
  }

  /**
   * If the gate is not ready, the callback runs at once with FALSE instead of being queued. The
   * subscription to updates is registered in both cases.
   */
  public void refresh() {
    SessionController controller = (SessionController)this.target;
    SessionClient client = controller.client;
    SessionCallback callback = new SessionCallback(controller, 0);
    ReadyGate gate = client.gate;
    if (!gate.ready) {
      callback.invoke(Boolean.FALSE);
    } else {
      gate.enqueue(new IndexedTask(callback, 16, client));
    }
    controller.updates.subscribe(new SessionCallback(controller, 1), ExecutorHolder.callbackExecutor);
  }

  public void reject(BridgeError error) {
    ((Promise)this.target).reject(StringBuilders.appendToString(new StringBuilder(), error.code, ""), error.message, MapConverter.toWritableMap(error.userInfo));
  }

  /**
   * Any running animation on the child is cleared before it is removed. If no child is at that
   * index, removeViewAt is still called.
   */
  public void removeChildAt(int index) {
    ViewGroup recyclerView = (RecyclerView)this.target;
    View child = recyclerView.getChildAt(index);
    if (child != null) {
      RecyclerView.J(child);
      child.clearAnimation();
    }
    recyclerView.removeViewAt(index);
  }

  /**
   * Type 20 writes the request into a raw parcel and transacts it. Every other type sends a
   * result-callback binder together with the request.
   */
  @Override
  public void accept(Object first, Object second) {
    try {
      switch (this.type) {
        case 20: {
          com.google.android.gms.common.internal.a client = (RemoteServiceClient)first;
          ResultSource source = (ResultSource)second;
          BaseBinderProxy proxy = (RemoteServiceProxy)client.q();
          RequestParcel request = (RequestParcel)this.target;
          Parcel parcel = Parcel.obtain();
          parcel.writeInterfaceToken(proxy.descriptor);
          int marker = ParcelCodec.marker;
          // A leading int of 0 or 1 marks whether a request follows, so the reader can tell a null
          // request from a present one.
          if (request == null) {
            parcel.writeInt(0);
          } else {
            parcel.writeInt(1);
            request.writeToParcel(parcel, 0);
          } 
          // The parcel is recycled even if transact throws.
          try {
            proxy.remote.transact(1, parcel, null, 1);
          } finally {
            parcel.recycle();
          } 
          // No reply parcel is passed, so the result is set to null as soon as transact returns,
          // not from any response.
          source.setResult(null);
          return;
        }
        default: {
          com.google.android.gms.common.internal.a client = (ApiServiceClient)first;
          ResultSource source = (ResultSource)second;
          // The binder wraps `source` so the remote side can deliver the result; nothing here
          // completes it.
          ResultCallbackBinder binder = new ResultCallbackBinder(source, 1);
          ApiServiceProxy proxy = (ApiServiceProxy)client.q();
          ServiceRequest request = (ServiceRequest)this.target;
          Parcel parcel = proxy.obtainParcel();
          int marker = ParcelWriter.marker;
          parcel.writeStrongBinder(binder);
          ParcelWriter.writeParcelable(parcel, request);
          proxy.transactOneWay(parcel, 12);
          return;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Null-checks the error, then forwards it to the holder's third slot. A cleared holder drops the
   * error.
   */
  @Override
  public void onError(BillingError error) {
    error.getClass();
    SlotHolder holder = (SlotHolder)this.target;
    if (holder != null) {
      ((ResultFunction)holder.third).invoke(error);
    } 
  }

  /**
   * Top edge of the child, minus its top decor inset and top margin; this is the start counterpart
   * of getChildEnd.
   */
  @Override
  public int getChildStart(View view) {
    ChildLayoutParams params = (ChildLayoutParams)view.getLayoutParams();
    return view.getTop() - ((ChildLayoutParams)view.getLayoutParams()).decorInsets.top - params.topMargin;
  }

  @Override
  public void close() throws SourceReadException {
    ((ByteDataSource)this.target).close();
  }

  @Override
  public void setParameters(Bundle bundle) {
    ((MediaCodec)this.target).setParameters(bundle);
  }

  /**
   * Offset 0 is always passed, so the data must start at the beginning of the input buffer.
   */
  @Override
  public void queueSecureInputBuffer(int index, CryptoInfoHolder info, long presentationTimeUs, int flags) {
    ((MediaCodec)this.target).queueSecureInputBuffer(index, 0, info.cryptoInfo, presentationTimeUs, flags);
  }

  @Override
  public Uri getUri() {
    return ((ByteDataSource)this.target).getUri();
  }

  @Override
  public void flush() {}

  /**
   * Offset 0 is always passed here as well; `size` bytes are read from the buffer's start.
   */
  @Override
  public void queueInputBuffer(int index, int size, long presentationTimeUs, int flags) {
    ((MediaCodec)this.target).queueInputBuffer(index, 0, size, presentationTimeUs, flags);
  }

  /**
   * Sends the billing response code and the intent's extras to the result receiver, if one is set.
   * Logs a warning unless resultCode is RESULT_OK (-1) and responseCode is 0. Always finishes the
   * activity.
   */
  @Override
  public void onActivityResult(Object outcome) {
    ProxyBillingActivityV2 activity = (ProxyBillingActivityV2)this.target;
    ActivityOutcome result = (ActivityOutcome)outcome;
    Intent data = result.data;
    int responseCode = BillingHelper.resultFromIntent(data, "ProxyBillingActivityV2").responseCode;
    ResultReceiver resultReceiver = activity.y;
    if (resultReceiver != null) {
      Bundle extras;
      if (data == null) {
        extras = null;
      } else {
        extras = data.getExtras();
      } 
      resultReceiver.send(responseCode, extras);
    } 
    int resultCode = result.resultCode;
    if (resultCode != -1 || responseCode != 0) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("External offer dialog finished with resultCode: ");
      stringBuilder.append(resultCode);
      stringBuilder.append(" and billing's responseCode: ");
      stringBuilder.append(responseCode);
      BillingHelper.logWarn("ProxyBillingActivityV2", stringBuilder.toString());
    } 
    activity.finish();
  }

  @Override
  public void checkPending() {}

  @Override
  public void visit(SimpleName name, Object value) {}

  /**
   * Returns -1 whatever the delegate's open returns.
   */
  @Override
  public long open(DataRequest request) throws SourceReadException {
    if (request == null)
      throw new NullPointerException(); 
    ((ByteDataSource)this.target).open(request);
    return -1L;
  }

  /**
   * Stores assetURL as the source URL before the script is loaded.
   */
  @Override
  public void loadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously) {
    if (assetManager == null)
      throw new NullPointerException(); 
    if (assetURL == null)
      throw new NullPointerException(); 
    ReactInstance reactInstance = (ReactInstance)this.target;
    reactInstance.a.b.set(assetURL);
    ReactInstance.a(reactInstance, assetManager, assetURL);
  }

  @Override
  public void loadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) {
    if (fileName == null)
      throw new NullPointerException(); 
    if (sourceURL == null)
      throw new NullPointerException(); 
    ReactInstance reactInstance = (ReactInstance)this.target;
    reactInstance.a.b.set(sourceURL);
    ReactInstance.b(reactInstance, fileName, sourceURL);
  }

  /**
   * Unlike the other two loaders, this one leaves the stored source URL unchanged.
   */
  @Override
  public void loadSplitBundleFromFile(String fileName, String sourceURL) {
    if (fileName == null)
      throw new NullPointerException(); 
    if (sourceURL == null)
      throw new NullPointerException(); 
    ReactInstance.b((ReactInstance)this.target, fileName, sourceURL);
  }

  @Override
  public int getParentStart() {
    return ((ChildLayoutManager)this.target).getPaddingTop();
  }

  @Override
  public void addTransferObserver(TransferObserver observer) {
    if (observer == null)
      throw new NullPointerException(); 
    ((ByteDataSource)this.target).addTransferObserver(observer);
  }

  @Override
  public boolean onMenuItemClick(MenuItem menuItem) {
    return ((MenuWindowHost)this.target).windowCallback.onMenuItemSelected(0, menuItem);
  }

  /**
   * Same pattern as onError, using the holder's second slot.
   */
  @Override
  public void onReceived(ReceivedEvent event) {
    event.getClass();
    SlotHolder holder = (SlotHolder)this.target;
    if (holder != null) {
      ((ResultFunction)holder.second).invoke(event);
    } 
  }

  /**
   * A null frame is passed straight to the consumer with the status unchanged. Otherwise the frame
   * is transcoded into a new frame, and the output stream is closed in every case.
   */
  @Override
  public void run(EncodedFrame frame, int status) {
    try {
      TransformingConsumer transformer = (TransformingConsumer)this.target;
      ResultCallback consumer = transformer.consumer;
      ExtraMap extras = null;
      if (frame != null) {
        TranscoderFactory factory = transformer.transcoderFactory;
        frame.parseMetadata();
        Transcoder transcoder = factory.createImageTranscoder(frame.format, transformer.resizingEnabled);
        transcoder.getClass();
        RequestContext context = transformer.context;
        StageListener listener = context.listener;
        listener.onStart(context, "ResizeAndRotateProducer");
        RequestInfo request = context.request;
        SlotHolder holder = transformer.buffers.holder;
        holder.getClass();
        BufferPool pool = (BufferPool)holder.second;
        // The output stream is sized from the pool's first bucket.
        PooledOutputStream output = new PooledOutputStream(pool, pool.bucketSizes[0]);
        try {
          try {
            RotationSpec rotation = request.rotationSpec;
            ResizeSpec resize = request.resizeSpec;
            frame.parseMetadata();
            TranscodeResult result = transcoder.transcode(frame, output, rotation, resize, frame.outputHint);
            int resultStatus = result.status;
            // Transcode status 2 is turned into an exception, so it takes the failure path below.
            if (resultStatus == 2) {
              throw new RuntimeException("Error while transcoding the image");
            }
            extras = transformer.buildExtras(frame, request.resizeSpec, result, transcoder.getIdentifier());
            ResourceRef ref = ResourceRef.of(output.toBuffer());
            try {
              EncodedFrame transcoded = new EncodedFrame(ref);
              transcoded.format = (ImageFormatType)result.outputFormat;
              try {
                transcoded.verify();
                listener.onSuccess(context, "ResizeAndRotateProducer", extras);
                // Any transcode status other than 1 adds 0x10 to the delivered status. Example:
                // status 1 with transcode status 0 delivers 0x11.
                if (resultStatus != 1)
                  status |= 0x10; 
                consumer.deliver(status, transcoded);
              } catch (Throwable deliveryFailure) {
                // The new frame and then its ref are each closed on both success and failure
                // paths.
                transcoded.close();
                throw deliveryFailure;
              }
              transcoded.close();
            } catch (Throwable frameFailure) {
              ResourceRef.closeSafely(ref);
              throw frameFailure;
            }
            ref.close();
          } catch (Exception exception) {
            listener.onFailure(context, "ResizeAndRotateProducer", exception, extras);
            // The consumer is told of the failure only when bit 0x1 of status is set; otherwise it
            // goes to the listener alone.
            if ((status & 0x1) == 1)
              consumer.fail(exception); 
          }
        } finally {
          output.close();
        }
        return;
      } 
      consumer.deliver(status, null);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws InterruptedIOException, SourceReadException {
    if (buffer == null)
      throw new NullPointerException(); 
    return ((ByteDataSource)this.target).read(buffer, offset, length);
  }

  /**
   * Only deviceURL is stored; remoteURL is null-checked and then not used.
   */
  @Override
  public void setSourceURLs(String deviceURL, String remoteURL) {
    if (deviceURL == null)
      throw new NullPointerException(); 
    if (remoteURL == null)
      throw new NullPointerException(); 
    ((ReactInstance)this.target).a.b.set(deviceURL);
  }

  @Override
  public void shutdown() {}

  @Override
  public void start() {}

  @Override
  public void visitTypeLiteral(SimpleName name, TypeLiteral literal) {}

  /**
   * Only the argument named "b" gets an array visitor; every other name gets null.
   */
  @Override
  public ArrayArgumentVisitor visitArray(SimpleName name) {
    ArrayArgumentVisitor visitor;
    if ("b".equals(name.asString())) {
      visitor = new IndexedVisitor(this, 2);
    } else {
      visitor = null;
    } 
    return visitor;
  }

  /**
   * Parent end is height minus bottom padding, for example 800 - 16 = 784.
   */
  @Override
  public int getParentEnd() {
    ChildLayoutManager layoutManager = (ChildLayoutManager)this.target;
    return layoutManager.height - layoutManager.getPaddingBottom();
  }

  @Override
  public void visitEnum(SimpleName name, QualifiedId enumId, SimpleName entryName) {}

  @Override
  public void visitEnd() {}

  /**
   * A null header map from the delegate throws NullPointerException instead of being returned.
   */
  @Override
  public Map getResponseHeaders() {
    Map map = ((ByteDataSource)this.target).getResponseHeaders();
    if (map == null)
      throw new NullPointerException(); 
    return map;
  }

  public ProxyDispatcher(int type, Object target) {
    this.type = type;
    this.target = target;
  }

  /**
   * `owner` is not stored; only the request is kept as the target.
   */
  public ProxyDispatcher(ServiceOwner owner, ServiceRequest request) {
    this.type = 24;
    this.target = request;
  }

  public ProxyDispatcher() {
    this.type = 14;
    this.target = new SimpleStore(22);
  }

  /**
   * Target stays null until it is assigned.
   */
  public ProxyDispatcher(int type) {
    this.type = type;
  }

  /**
   * No core threads, an effectively unbounded maximum, and a 60 s idle timeout. The
   * SynchronousQueue means each task goes to an idle thread or a new one and never waits in a
   * queue.
   */
  public ProxyDispatcher(WorkerThreadFactory threadFactory) {
    this.type = 16;
    this.target = new ThreadPoolExecutor(0, 2147483647, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), threadFactory);
  }

  // Rethrows any throwable, checked or not, without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
