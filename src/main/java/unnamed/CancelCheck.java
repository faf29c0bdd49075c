/*
 * Polled by a running derivation: it returns true once the owner's keys contain this task's id.
 * kind is stored, but invoke never reads it.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Kind 1: tells a running scrypt whether cancel has marked its id in the owner's keys.
 */
public final class CancelCheck implements Function0<Boolean> {
    public final int taskId;
    public final int kind;
    public final ScryptModule owner;

    public CancelCheck(int taskId, int kind, ScryptModule owner) {
        this.taskId = taskId;
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Boolean invoke() {
        return this.owner.keys.contains(this.taskId);
    }
}
