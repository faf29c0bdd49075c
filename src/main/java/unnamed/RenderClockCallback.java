/*
 * Carries frame-rendered notifications from a codec to the video renderer that owns this object.
 * The constructor creates a handler for this callback and registers this object with the codec as
 * the frame-rendered listener on that handler. handleMessage rebuilds a 64-bit render time from
 * the two message arguments and passes it to dispatchRenderTime. That method does nothing unless
 * this object is still the renderer's render clock and a codec is present. It then either marks
 * the end of the stream or updates the render time, emits a new pending event, counts the frame,
 * notifies the first render on a surface and processes the output buffer, storing any playback
 * error on the renderer.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

public final class RenderClockCallback implements Handler.Callback {
    public final VideoRenderer renderer;
    @Override
    public final boolean handleMessage(Message message) {
        // Only message 0 is handled; any other message returns false, so Handler falls back to its
        // own handleMessage.
        int msg = message.what;
        if (msg != 0) {
            return false;
        } else {
            // For example arg1 1 and arg2 -1 give 0x1FFFFFFFF; masking the low half with
            // 0xffffffffL stops its sign bit from spreading over the high 32 bits.
            int high = message.arg1;
            int low = message.arg2;
            String deviceInfo = LogTags.deviceInfo;
            // the two message arguments carry the upper and lower halves of the render time
            dispatchRenderTime((high & 0xffffffffL) << 32 | 0xffffffffL & low);
            return true;
        }
    }

    public RenderClockCallback(VideoRenderer r, CodecAdapter c) {
        this.renderer = r;
        // The handler exists before registration, so the codec's frame callbacks are delivered
        // through it.
        this.handler = LogTags.createHandler(this);
        c.setOnFrameRenderedListener(this, this.handler);
    }
    public final Handler handler;
    public final void dispatchRenderTime(long timeUs) {
        VideoRenderer videoRenderer = this.renderer;
        EventDispatcher eventDispatcher = videoRenderer.eventDispatcher;
        // Callbacks from a clock the renderer has replaced, or arriving after the codec reference
        // is gone, are ignored.
        if (this != videoRenderer.renderClock) {
        } else if (videoRenderer.codecRef != null) {
            // Long.MAX_VALUE marks the end of the stream rather than a frame time, so no frame is
            // counted for it.
            if (timeUs == Long.MAX_VALUE) {
                videoRenderer.renderedEndOfStream = true;
            } else {
                try {
                    videoRenderer.updateRenderTime(timeUs);
                    ResultEvent pendingEvent = videoRenderer.pendingEvent;
                    // An event is dispatched only when one is pending and differs from the last
                    // one dispatched, so repeated events are dropped.
                    if (!pendingEvent.equals(ResultEvent.NONE) && !pendingEvent.equals(videoRenderer.lastEvent)) {
                        videoRenderer.lastEvent = pendingEvent;
                        eventDispatcher.all(pendingEvent);
                    }

                    DecoderCounters decoderCounters = videoRenderer.decoderCounters;
                    ++decoderCounters.renderedCount;
                    OutputState stateTracker = videoRenderer.stateTracker;
                    boolean firstRender;
                    // Any state other than 3 makes this the first render; the state is then set to
                    // 3, so later frames skip the surface notification.
                    if (stateTracker.state != 3) {
                        firstRender = true;
                    } else {
                        firstRender = false;
                    }

                    stateTracker.state = 3;
                    stateTracker.startTime = LogTags.msToUs(SystemClock.elapsedRealtime());
                    if (firstRender) {
                        Surface surface = videoRenderer.surface;
                        if (surface != null) {
                            Handler eventHandler = (Handler) eventDispatcher.handler;
                            if (eventHandler != null) {
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                eventHandler.post(new RenderTask(eventDispatcher, surface, elapsedRealtime));
                            }

                            // The flag is set whenever a surface exists, even when there is no
                            // event handler to post the task to.
                            videoRenderer.frameRendered = true;
                        }
                    }

                    videoRenderer.onProcessedOutputBuffer(timeUs);
                } catch (PlaybackException e) {
                    // A playback error is kept on the renderer rather than thrown out of the
                    // handler callback.
                    videoRenderer.playbackError = e;
                }

            }
        }
    }


}
