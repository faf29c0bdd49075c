/*
 * Builds a log message only when invoke is called. invoke picks one of six two-argument templates
 * by kind and passes firstArg and secondArg to IteratorUtils.format with that template. It also
 * passes a builder that already holds the user's history joined into one string, followed by a
 * space. Every branch builds its prefix and argument array the same way, and only the template
 * differs.
 */
package unnamed;

public final class LogMessageSupplier extends LambdaBase implements ThunkSupplier {
    /**
     * Selects the template: 0 to 4 map to the first five cases, and every other value, including
     * negatives, falls through to the last.
     */
    public final int kind;
    public final UserHistory user;
    public final String firstArg;
    public final String secondArg;

    public LogMessageSupplier(UserHistory usr, String fst, String snd, int k) {
        super(0);
        this.kind = k;
        this.user = usr;
        this.firstArg = fst;
        this.secondArg = snd;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                // History entries are joined with an empty separator, so the entries "a" and "b"
                // give the prefix "ab " once the space is appended.
                StringBuilder builder = new StringBuilder().append(ListUtils.joinToString(user.getHistory(), "", null, null, null, 62))
                        .append(' ');
                // The argument array is always firstArg then secondArg, in the same order the
                // template's two placeholders appear.
                return IteratorUtils.format(new Object[]{firstArg, secondArg}, 2,
                        "Not sending CustomerInfo to listener: it belongs to a previous user (%s), current user is %s.",
                        builder);
            }
            case 1: {
                StringBuilder builder = new StringBuilder().append(ListUtils.joinToString(user.getHistory(), "", null, null, null, 62))
                        .append(' ');
                return IteratorUtils.format(new Object[]{firstArg, secondArg}, 2, "Saving token %s with hash %s", builder);
            }
            case 2: {
                StringBuilder builder = new StringBuilder().append(ListUtils.joinToString(user.getHistory(), "", null, null, null, 62))
                        .append(' ');
                return IteratorUtils.format(new Object[]{firstArg, secondArg}, 2,
                        "Successfully aliased old user ID %s to current user ID %s.", builder);
            }
            case 3: {
                StringBuilder builder = new StringBuilder().append(ListUtils.joinToString(user.getHistory(), "", null, null, null, 62))
                        .append(' ');
                return IteratorUtils.format(new Object[]{firstArg, secondArg}, 2, "Purchase %s synced %s", builder);
            }
            case 4: {
                StringBuilder builder = new StringBuilder().append(ListUtils.joinToString(user.getHistory(), "", null, null, null, 62))
                        .append(' ');
                return IteratorUtils.format(new Object[]{firstArg, secondArg}, 2,
                        "Syncing purchase with token %s, for store user ID %s", builder);
            }
            // Reached for kind 5 and for any other value not listed above.
            default: {
                StringBuilder builder = new StringBuilder().append(ListUtils.joinToString(user.getHistory(), "", null, null, null, 62))
                        .append(' ');
                return IteratorUtils.format(new Object[]{firstArg, secondArg}, 2,
                        "Skipping syncing purchase %s for store user ID %s. It has already been posted", builder);
            }
        }
    }
}
