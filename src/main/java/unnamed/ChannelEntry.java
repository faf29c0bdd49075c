/*
 * Immutable holder of one channel's id, display names and icon, which ChannelPlanFilter collects
 * and sends to JavaScript.
 */
package unnamed;

import java.util.List;

/**
 * A channel element: its id, up to 8 display names and its icon source (null when it has none).
 */
public final class ChannelEntry {
    public final String id;
    public final List<String> names;
    public final String icon;

    public ChannelEntry(String id, List<String> names, String icon) {
        this.id = id;
        this.names = names;
        this.icon = icon;
    }
}
