package unnamed;

import android.view.KeyEvent;

import kotlin.jvm.functions.Function1;

import tv.legato.app.MainActivity;

/**
 * Single-argument callback that dispatches on {@code tag} to one of several targets.
 */
public final class TaggedCallback implements Function1 {
    public final int tag;
    public final Object target;

    public TaggedCallback(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final Object invoke(Object param) {
        // The tag alone decides how target and param are cast, so a tag paired with the wrong
        // object type throws ClassCastException only when invoke runs.
        switch (tag) {
                case 9:
                    return MainActivity.handleKeyEvent((MainActivity) target, (KeyEvent) param);
            }
            return null;
    }
}
