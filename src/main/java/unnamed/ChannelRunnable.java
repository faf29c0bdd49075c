/*
 * run builds a request for the channel's URL with its user agent and the headers from
 * RequestHeaders. It publishes the call on the ticket under the recorder's lock, executes it and
 * dispatches an HttpErrorEvent with the status code. On 200 or 206 it marks the channel running,
 * posting a SessionTask the first time, then streams 64 KiB reads into appendData while counting
 * bytes. The finally block cancels the call and dispatches a ReadErrorEvent when an end reason is
 * set. It then removes the ticket from workers under the lock and dispatches an EndEvent. The
 * ticket's connection, the channel's running flag and workers are all shared through
 * upstream.lock.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import kotlin.io.CloseableKt;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One connection to a live channel's upstream: reads the stream into the recorder until it ends,
 * fails or is cancelled, and reports each of those to the recorder.
 */
public final class ChannelRunnable implements Runnable {
    /**
     * Held as Object and cast back in run: primary is the LiveRecorder, secondary the
     * ChannelTicket this worker serves.
     */
    public final Object primary;
    public final int kind;
    public final Object secondary;

    public ChannelRunnable(LiveRecorder recorder, int kind, ChannelTicket ticket) {
        this.primary = recorder;
        this.kind = kind;
        this.secondary = ticket;
    }

    @Override
    public final void run() {
        LiveRecorder upstream = (LiveRecorder) primary;
        ChannelTicket worker = (ChannelTicket) secondary;
        LiveChannel socket = worker.channel;
        // Null means no ReadErrorEvent is sent. Each path that ends the stream sets ENDED, RESET
        // or CONNECT_FAILED.
        EndReason failureType = null;
        // Set once a response arrived, to tell a failed connect from a dropped stream.
        boolean responded = false;
        try {
            Request.Builder req = new Request.Builder();
            req.url(socket.name);
            req.header("User-Agent", socket.userAgent);
            // OkHttp's header replaces any earlier value of the same name. A built header can
            // therefore override User-Agent, and the Connection header set last wins over any
            // built one.
            for (Map.Entry h : (Set<Map.Entry>) RequestHeaders.build(socket.name, socket.headersKey).entrySet()) {
                req.header((String) h.getKey(), (String) h.getValue());
            }
            // Asks the server not to keep the connection alive after this response.
            req.header("Connection", "close");
            Call call = upstream.config.newCall(req.build());
            // The call is published under the lock so a cancel under the same lock can
            // reach it. If cancellation was flagged before publishing, the call is
            // cancelled here.
            upstream.lock.lock();
            try {
                worker.connection = call;
                if (worker.cancelled) {
                    call.cancel();
                }
            } finally {
                upstream.lock.unlock();
            }
            // execute blocks until the response headers arrive. A cancel from another thread makes
            // it, or a later read, throw, which lands in the IOException handler.
            Response response = call.execute();
            // Set only after execute returns, so a later IOException counts as RESET and
            // an earlier one as CONNECT_FAILED.
            responded = true;
            try {
                long responseAtMs = ((Number) upstream.clock.invoke()).longValue();
                long id = worker.upstreamId;
                // The status is dispatched for every code, before any body byte is read.
                upstream.dispatchEvent(new HttpErrorEvent(responseAtMs, id, response.code()));
                // Other status codes only produce the ResponseEvent. failureType stays
                // null, so no EndedEvent follows, only ClosedEvent.
                if (response.code() == 200 || response.code() == 206) {
                    boolean first;
                    upstream.lock.lock();
                    try {
                        // Test-and-set under the lock, so the started task is posted at
                        // most once per socket even with several workers.
                        first = socket.running;
                        socket.running = true;
                    } finally {
                        upstream.lock.unlock();
                    }
                    if (!first) {
                        SourceFactory legato = upstream.source;
                        long socketId = socket.channelId;
                        LiveStreamPlayer session = (LiveStreamPlayer) legato.session;
                        session.handler.post(new SessionTask(0, socketId, session));
                    }
                    ResponseBody okBody = response.body();
                    InputStream inputStream = okBody != null ? okBody.byteStream() : null;
                    boolean keepGoing = true;
                    if (inputStream != null) {
                        // 64 KiB read buffer.
                        byte[] buffer = new byte[65536];
                        while (keepGoing) {
                            int n = inputStream.read(buffer);
                            // A negative count means end of stream. A zero count is
                            // skipped without counting bytes.
                            if (n < 0) {
                                failureType = EndReason.ENDED;
                                break;
                            }
                            if (n != 0) {
                                ((LiveStreamPlayer) upstream.source.session).bytesReceived.addAndGet(n);
                                // When appendData returns false, reading stops with no end
                                // reason, so no EndedEvent is sent.
                                keepGoing = upstream.appendData(worker, buffer, n);
                            }
                        }
                    } else {
                        // A successful status with no body ends at once as ENDED.
                        failureType = EndReason.ENDED;
                    }
                }
            } catch (Throwable th) {
                // Closes the response with the failure attached before rethrowing to the
                // handlers below.
                CloseableKt.closeFinally(response, th);
                throw th;
            }
            response.close();
        } catch (IOException e) {
            // A cancelled worker reports no end reason, so its own cancellation is never
            // reported as a failure.
            if (!worker.cancelled) {
                // A refused connection or an unknown host in execute gives CONNECT_FAILED; a
                // connection dropped mid-body gives RESET.
                EndReason reason = responded ? EndReason.RESET : EndReason.CONNECT_FAILED;
                failureType = reason;
                Log.i("LegatoLive", "live upstream socket " + worker.upstreamId + ": " + reason.label + " ("
                        + e.getClass().getSimpleName() + ")");
            }
        } catch (Throwable failure) {
            if (!worker.cancelled) {
                // The cause is logged even when cancelled, but the reason is recorded only
                // when not cancelled.
                failureType = EndReason.RESET;
            }
            Log.w("LegatoLive", "live upstream socket " + worker.upstreamId + " failed: " + failure);
        } finally {
            // Cancels the call, reports why the socket ended and drops the worker.
            Call activeCall = worker.connection;
            if (activeCall != null) {
                // This also runs after a normal end or a non-success status, when the response is
                // already closed.
                activeCall.cancel();
            }
            if (failureType != null) {
                long failedAtMs = ((Number) upstream.clock.invoke()).longValue();
                long failedId = worker.upstreamId;
                upstream.dispatchEvent(new ReadErrorEvent(failedAtMs, failedId, failureType));
            }
            // Removal is under the same lock that publishes the call and sets started.
            upstream.lock.lock();
            try {
                upstream.workers.remove(Long.valueOf(worker.upstreamId));
            } finally {
                upstream.lock.unlock();
            }
            long idleAtMs = ((Number) upstream.clock.invoke()).longValue();
            long idleId = worker.upstreamId;
            // ClosedEvent is sent on every path, always after any EndedEvent.
            upstream.dispatchEvent(new EndEvent(idleAtMs, idleId));
        }
    }
}
