/*
 * A GuideFilter that decides by set membership alone: add and finish do nothing, and accepts is
 * true only for ids in accepted.
 */
package unnamed;

import java.util.Set;

/**
 * Kind 1: the channels of the start options' accept list.
 */
public final class SourceFilter implements GuideFilter {
    public final int kind;
    public final Set<String> accepted;

    public SourceFilter(int kind, Set<String> accepted) {
        this.kind = kind;
        // The set is stored as passed, so later changes to it change what accepts returns.
        this.accepted = accepted;
    }

    @Override
    public void add(ChannelEntry channel) {
    }

    @Override
    public boolean accepts(String channelId) {
        return accepted.contains(channelId);
    }

    @Override
    public void finish(boolean ok) {
    }
}
