/*
 * Defines a hook into the main activity whose attach, detach, pause and refresh callbacks do
 * nothing by default, and whose toolbar items default to an empty list. Implementors must supply
 * only createFragments.
 */
package unnamed;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import tv.legato.app.MainActivity;

public interface MainActivityHook {
    default void onAttach() {
        List list = Collections.EMPTY_LIST;
    }

    default void onDetach() {
        List list = Collections.EMPTY_LIST;
    }

    default void onPause() {
        List list = Collections.EMPTY_LIST;
    }

    default List getToolbarItems(Context context) {
        return Collections.EMPTY_LIST;
    }

    default void onRefresh() {
        List list = Collections.EMPTY_LIST;
    }

    List createFragments(MainActivity activity);
}
