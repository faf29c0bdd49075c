/*
 * Makes the sources of one group parse in order. awaitTurn polls the shared group until no lower
 * order is marked as parsing, and parsing adds or removes this order in group.parsing. join stores
 * a callback that runs the first time a wait begins, and end clears this order's mark even if
 * parsing(false) never came.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Kind 5: the session of a source with a group and an order. A source parses only while no
 * source before it does; the last one prunes.
 */
public final class OrderedGroupSession implements GroupSession {
    public final int order;
    public final int kind;
    public final GuideGroup group;
    public Function0 onWait;
    public boolean turn;

    public OrderedGroupSession(int order, int kind, GuideGroup group) {
        this.order = order;
        this.kind = kind;
        this.group = group;
    }

    @Override
    public void join(Function0 onWait) {
        this.onWait = onWait;
    }

    @Override
    public void awaitTurn(Function0 isCancelled) {
        boolean told = false;
        while (group.parsingBefore(order) && !((Boolean) isCancelled.invoke())) {
            if (!told && onWait != null) {
                told = true;
                onWait.invoke();
            }
            try {
                // Polls every 20 ms. An interrupt ends the wait at once, and the method returns as
                // if the turn had come.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void parsing(boolean parsing) {
        if (parsing) {
            group.parsing.add(order);
        } else {
            group.parsing.remove(order);
        }
    }

    @Override
    public boolean holdsSearchWindow() {
        return true;
    }

    @Override
    public boolean prunesAll() {
        return group.isLast(order);
    }

    @Override
    public void end() {
        group.parsing.remove(order);
    }
}
