/*
 * Exception for adding a fragment to an unsuitable container; it keeps the container and builds
 * its message from kind.
 */
package unnamed;

import android.view.ViewGroup;

public final class InvalidFragmentContainerException extends bm6 {
    public final ViewGroup container;

    public InvalidFragmentContainerException(FragmentHost fragment, ViewGroup container, int kind) {
        // message is static because the text must exist before super runs, when no instance method
        // can be called.
        super(fragment, message(fragment, container, kind));
        this.container = container;
    }

    // kind 1: the container is not a FragmentContainerView; any other kind: a <fragment> tag was used
    private static String message(FragmentHost fragment, ViewGroup container, int kind) {
        switch (kind) {
            case 1:
                fragment.getClass();
                return "Attempting to add fragment " + fragment + " to container " + container + " which is not a FragmentContainerView";
            default:
                return "Attempting to use <fragment> tag to add fragment " + fragment + " to container " + container;
        }
    }
}
