/*
 * Runnable that performs one action on a SpeechModule, chosen by mode: stop listening, clean up
 * always, clean up only while listening, or clean up and destroy the recognizer.
 */
package unnamed;

import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.util.Log;

public final class SpeechSessionTask implements Runnable {
    public final int mode;
    public final SpeechModule session;

    public SpeechSessionTask(SpeechModule session, int mode) {
        this.mode = mode;
        this.session = session;
    }

    @Override
    public final void run() {
        // SpeechRecognizer requires its methods to be called on the main application thread, which
        // constrains where this task may run.
        switch (this.mode) {
            case 0:
                if (this.session.listening) {
                    Log.i("LegatoVoice", "stop session=" + this.session.session + " t=" + SystemClock.elapsedRealtime());
                    SpeechRecognizer r = this.session.recognizer;
                    if (r != null) {
                        r.stopListening();
                    }
                }
                return;
            case 1:
                this.session.cleanupSession();
                return;
            case 2:
                if (!this.session.listening) return;
                this.session.cleanupSession();
                return;
            default:
                // Full teardown: any throwable from destroy is swallowed, so a failing destroy
                // still leaves recognizer set to null.
                this.session.cleanupSession();
                try {
                    SpeechRecognizer r = this.session.recognizer;
                    if (r != null) r.destroy();
                } catch (Throwable t) {
                }
                this.session.recognizer = null;
        }
    }
}
