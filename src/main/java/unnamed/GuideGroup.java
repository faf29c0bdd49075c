/*
 * Tracks the imports of one group by run id and ranks them by each state's order. parsingBefore
 * and isLast answer turn questions from the parsing set and the members. settle marks a member
 * settled and gives every later, unsettled member its plan less the channels its guide had.
 * allSettled reports whether every member is done.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sources that share a group, by run id. A source whose part is settled hands its channel
 * plan, less the channels its guide had, on to the sources after it.
 */
public final class GuideGroup {
    public final ConcurrentHashMap<Integer, FetchState> members = new ConcurrentHashMap<>();
    /**
     * parsingBefore compares these entries with an order, so they hold order values, not run ids.
     */
    public final Set<Integer> parsing = ConcurrentHashMap.newKeySet();

    public void join(int id, FetchState state) {
        members.put(id, state);
    }

    public boolean parsingBefore(int order) {
        // With orders 1 and 3 parsing, parsingBefore(2) is true and parsingBefore(1) is false.
        for (int other : parsing) {
            if (other < order) {
                return true;
            }
        }
        return false;
    }

    /**
     * A member of equal order doesn't count as later, so with orders 1, 2 and 2 both order-2
     * members are last; an empty group also gives true.
     */
    public boolean isLast(int order) {
        for (FetchState member : members.values()) {
            if (member.order > order) {
                return false;
            }
        }
        return true;
    }

    /**
     * Synchronized so two settles can't interleave their plan updates. The settled check and set
     * make a second settle of the same id do nothing.
     */
    public synchronized void settle(int id) {
        FetchState state = members.get(id);
        if (state == null || state.settled) {
            return;
        }
        state.settled = true;
        List<String> plan = state.plan;
        // With no plan nothing is handed on, but the member still counts as settled.
        if (plan == null) {
            return;
        }
        // A copy, so the removal leaves this member's plan intact; plan [a, b, c] with channels
        // {b} gives [a, c].
        List<String> rest = new ArrayList<>(plan);
        Set<String> channels = state.channels;
        if (channels != null) {
            rest.removeAll(channels);
        }
        for (FetchState member : members.values()) {
            if (member.order > state.order && !member.settled) {
                // Later members' plans are replaced, not merged, and all of them share the same
                // new list.
                member.plan = rest;
            }
        }
    }

    /**
     * An empty group counts as all settled.
     */
    public boolean allSettled() {
        for (FetchState member : members.values()) {
            if (!member.settled) {
                return false;
            }
        }
        return true;
    }
}
