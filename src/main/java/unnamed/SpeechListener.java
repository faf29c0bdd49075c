/*
 * Turns speech recognizer callbacks into named events sent through the owning SpeechModule under
 * one session id. Results and errors end the session: they clear listening, close and drop the
 * module's audio pipe, and send a final or error event followed by end. After that, later
 * callbacks for the same session fail the session check. Partial results, readiness, start of
 * speech and throttled sound levels are sent as they arrive.
 */
package unnamed;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.util.Log;

import kotlin.Pair;
import kotlin.text.StringsKt;

/**
 * RecognitionListener that forwards recognizer callbacks as events of one session.
 * Callbacks from a session that is no longer current are dropped.
 */
public final class SpeechListener implements RecognitionListener {

    public final SpeechModule owner;

    /**
     * Compared with owner.session on every callback; once the module moves to another session
     * number, this listener sends nothing more.
     */
    public final int sessionId;

    public SpeechListener(SpeechModule owner, int sessionId) {
        this.owner = owner;
        this.sessionId = sessionId;
    }

    public final boolean isCurrentSession() {
        SpeechModule module = this.owner;
        int current = module.session;
        return this.sessionId == current && module.listening;
    }

    @Override
    public void onBeginningOfSpeech() {
        if (isCurrentSession()) {
            owner.sendEvent(sessionId, "speech", new Pair[0]);
        }
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int code) {
        if (!isCurrentSession()) {
            return;
        }
        // Clearing listening first makes any later callback for this session a no-op.
        owner.listening = false;
        ParcelFileDescriptor pipe = owner.audioPipe;
        if (pipe != null) {
            // A close failure is swallowed so the error event is still sent.
            try {
                pipe.close();
            } catch (Throwable e) {
                // closing is best-effort
            }
        }
        owner.audioPipe = null;
        String kind;
        // Codes are grouped into a few kinds; any code not listed, such as 5, becomes other.
        switch (code) {
            case 1:
            case 2:
            case 4:
            case 11:
                kind = "network";
                break;
            case 3:
                kind = "audio";
                break;
            case 6:
            case 7:
                kind = "noMatch";
                break;
            case 8:
            case 10:
                kind = "busy";
                break;
            case 9:
                kind = "denied";
                break;
            case 12:
            case 13:
                kind = "language";
                break;
            default:
                kind = "other";
                break;
        }
        long now = SystemClock.elapsedRealtime();
        // The time logged is the monotonic elapsed clock, not wall time.
        Log.i("LegatoVoice", "error session=" + sessionId + " code=" + code + " kind=" + kind + " t=" + now);
        owner.sendEvent(sessionId, "error", new Pair<>("kind", kind));
        owner.sendEvent(sessionId, "end");
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        if (isCurrentSession()) {
            Iterable<String> candidates;
            // A missing bundle or missing list leaves text null, and no event is sent.
            if (partialResults != null) {
                candidates = partialResults.getStringArrayList("results_recognition");
            } else {
                candidates = null;
            }
            String text = null;
            if (candidates != null) {
                // Takes the first candidate that is non-empty after trimming, skipping null and
                // blank entries, so a list of " " and "hi " gives "hi".
                for (String element : candidates) {
                    String trimmed = element != null ? StringsKt.trim(element).toString() : null;
                    if (trimmed != null && trimmed.length() > 0) {
                        text = trimmed;
                        break;
                    }
                }
            }
            if (text != null) {
                owner.sendEvent(sessionId, "partial", new Pair<>("text", text));
            }
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        if (isCurrentSession()) {
            owner.sendEvent(sessionId, "ready", new Pair[0]);
        }
    }

    @Override
    public void onResults(Bundle results) {
        if (!isCurrentSession()) {
            return;
        }
        owner.listening = false;
        ParcelFileDescriptor pipe = owner.audioPipe;
        if (pipe != null) {
            try {
                pipe.close();
            } catch (Throwable e) {
                // closing is best-effort
            }
        }
        String text = null;
        owner.audioPipe = null;
        Iterable<String> stringArrayList;
        if (results != null) {
            stringArrayList = results.getStringArrayList("results_recognition");
        } else {
            stringArrayList = null;
        }
        if (stringArrayList != null) {
            for (String element : stringArrayList) {
                String trimmed = element != null ? StringsKt.trim(element).toString() : null;
                if (trimmed != null && trimmed.length() > 0) {
                    text = trimmed;
                    break;
                }
            }
        }

        // Only the length of the text is logged, not its content.
        int length = 0;
        if (text != null) {
            length = text.length();
        }
        long now = SystemClock.elapsedRealtime();
        Log.i("LegatoVoice", "results session=" + sessionId + " chars=" + length + " t=" + now);
        // A result with no usable text is reported as a noMatch error, so each ending sends either
        // error or final before end.
        if (text == null) {
            owner.sendEvent(sessionId, "error", new Pair<>("kind", "noMatch"));
        } else {
            owner.sendEvent(sessionId, "final", new Pair<>("text", text));
        }
        owner.sendEvent(sessionId, "end");
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        Float roundedDb;
        if (isCurrentSession()) {
            SpeechState state = owner.state;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            state.getClass();
            // No level event is sent unless the reading passes both checks below.
            roundedDb = null;
            // NaN readings are dropped without touching the saved time or level.
            if (!Float.isNaN(rmsdB)) {
                // Long.MIN_VALUE and NaN mean nothing has been sent yet. After a send at t = 1000
                // with 5.0, a reading at 1050 is dropped for time, 4.5 at 1120 is dropped for
                // moving only 0.5, and 6.2 at 1120 is sent.
                long lastEmit = state.lastRmsTime;
                // Emit at most every 100 ms and only when the level moved by at least 1 dB.
                if ((lastEmit == Long.MIN_VALUE || elapsedRealtime - lastEmit >= 100L)
                        && (Float.isNaN(state.lastRms) || !(Math.abs(rmsdB - state.lastRms) < 1.0F))) {
                    // The raw reading is saved, so the 1 dB check compares against unrounded
                    // levels.
                    state.lastRmsTime = elapsedRealtime;
                    state.lastRms = rmsdB;
                    // Rounded to one decimal: 3.47 becomes rint(34.7) = 35, then 3.5.
                    roundedDb = (float) Math.rint(rmsdB * 10.0F) / 10.0F;
                }
            }
            if (roundedDb != null) {
                // The rounded float is widened to Double for the event payload.
                owner.sendEvent(sessionId, "level", new Pair<>("db", Double.valueOf(roundedDb.floatValue())));
            }
        }
    }
}
