/*
 * Runs one deferred piece of work chosen by kind, with first and second as its inputs. The four
 * branches wrap a stream in a size-limited GuideTextReader, wait out a minimum gap since
 * RequestTimer.lastUptimeMs, delete programme rows over channel ranges, or make sure a provider
 * row exists and load its values into a GuideStore. The deletes bind guideStore.run and reuse
 * gidCache, which the provider path and earlier deletes fill in, so their effect depends on what
 * earlier tasks stored there. Every throwable leaves invoke unchanged through rethrow.
 */
package unnamed;

import android.os.SystemClock;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;

import uk.co.pelraria.legato.exoplayer.guide.ExpoSqlite;

/**
 * Holds two captured values and a kind selector; invoke runs the branch for kind, and any kind
 * other than 5, 6 and 12 takes the provider lookup path.
 */
public final class ThunkTask implements Function0 {

    public final int kind;

    /**
     * Input whose type depends on kind: the InputStream for 5, the SourceConfig for 6, and the
     * GuideStore for 12 and the default.
     */
    public final Object first;

    /**
     * Second input: the SourceConfig for 5, the FetchState for 6, a list of channel-key, start and
     * end triples for 12, or the provider id string for the default.
     */
    public final Object second;

    public ThunkTask(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        try {
            int kind = this.kind;
            switch (kind) {
                case 5: {
                    InputStream inputStream = (InputStream) this.first;
                    Double sizeLimit = ((SourceConfig) this.second).maxBytes;
                    // A null maxBytes falls back to 2147483648 bytes, and otherwise the double is
                    // truncated toward zero, so 1500.9 becomes 1500.
                    return new GuideTextReader(inputStream, sizeLimit != null ? (long) sizeLimit.doubleValue() : 2147483648L);
                }
                case 6: {
                    SourceConfig sourceConfig = (SourceConfig) this.first;
                    FetchState cancelFlag = (FetchState) this.second;
                    long minInterval = sourceConfig.delayMs;
                    // Waits until the minimum interval since the last request has passed,
                    // for at most 5 seconds or until cancelled.
                    if (minInterval > 0) {
                        long waitStart = SystemClock.uptimeMillis();
                        while (true) {
                            long now = SystemClock.uptimeMillis();
                            long elapsed = now - RequestTimer.lastUptimeMs;
                            if (elapsed < minInterval && now - waitStart < 5000 && !cancelFlag.cancelled.get()) {
                                // Each sleep is the remaining gap clamped to 5..50 ms, so
                                // cancellation and the 5-second cap are rechecked often. With a
                                // 200 ms gap and 180 ms elapsed it sleeps 20 ms, and with 199 ms
                                // elapsed it sleeps 5 ms. The timer value is only read here and
                                // never updated.
                                long delay = Math.min(minInterval - elapsed, 50L);
                                if (delay < 5) {
                                    delay = 5;
                                }
                                Thread.sleep(delay);
                            } else {
                                break;
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 12: {
                    GuideStore guideStore = (GuideStore) this.first;
                    List ranges = (List) this.second;
                    // Holds ids looked up during this call, which reach gidCache only after every
                    // range is deleted, so a failure leaves the cache unchanged.
                    HashMap resolvedIds = new HashMap();
                    ExpoSqlite expoSqlite = guideStore.sqlite;
                    HashMap gidCache = guideStore.gidCache;
                    // For each range, deletes programmes with a matching gid, a start in [start,
                    // end), and a run below guideStore.run. changes adds up the rows removed
                    // per range.
                    SqlStatement statement = expoSqlite.prepare("DELETE FROM programmes WHERE gid = ? AND start >= ? AND start < ? AND run < ?");
                    int changes = 0;
                    try {
                        for (Triple range : (List<Triple>) ranges) {
                            String channelKey = (String) range.getFirst();
                            long start = ((Number) range.getSecond()).longValue();
                            long end = ((Number) range.getThird()).longValue();
                            Long cached = (Long) gidCache.get(channelKey);
                            long gid;
                            // Lookup order is gidCache, then this call's resolvedIds, then
                            // getGuideId, so a channel key repeated in ranges costs one lookup.
                            if (cached == null && (cached = (Long) resolvedIds.get(channelKey)) == null) {
                                gid = guideStore.getGuideId(channelKey);
                                resolvedIds.put(channelKey, gid);
                            } else {
                                gid = cached;
                            }
                            statement.bindLong(1, gid);
                            statement.bindLong(2, start);
                            statement.bindLong(3, end);
                            statement.bindLong(4, guideStore.run);
                            statement.step();
                            changes += ExpoSqlite.changes(guideStore.sqlite.handle);
                            // Reset lets the same prepared statement run for the next range, and
                            // the next loop rebinds all four parameters.
                            statement.reset();
                        }
                    } catch (Throwable th) {
                        // On failure closeFinally receives the statement and the throwable before it
                        // propagates; close runs only on the normal path.
                        try {
                            throw th;
                        } finally {
                            CloseableKt.closeFinally(statement, th);
                        }
                    }
                    statement.close();
                    gidCache.putAll(resolvedIds);
                    // With an empty list no statement runs and 0 is returned.
                    return changes;
                }
                default: {
                    GuideStore guideStore = (GuideStore) this.first;
                    String providerId = (String) this.second;
                    ExpoSqlite expoSqlite = guideStore.sqlite;
                    // OR IGNORE skips the insert on a constraint conflict, so calling this for a
                    // known provider does not fail.
                    SqlStatement insertStatement = expoSqlite.prepare("INSERT OR IGNORE INTO providers (provider_id) VALUES (?)");
                    try {
                        insertStatement.bindString(1, providerId);
                        insertStatement.step();
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            CloseableKt.closeFinally(insertStatement, th);
                        }
                    }
                    insertStatement.close();
                    SqlStatement selectStatement = expoSqlite.prepare("SELECT pid, max_programme_ms, guide_run FROM providers WHERE provider_id = ?");
                    long pid;
                    try {
                        selectStatement.bindString(1, providerId);
                        // A false step means no row matched, and the exception is thrown inside
                        // the try so closeFinally still closes the statement.
                        if (!selectStatement.step()) {
                            throw new IllegalStateException("provider row missing");
                        }
                        // Column indexes follow the SELECT list: 0 is pid, 1 is max_programme_ms
                        // and 2 is guide_run. The store fields are set before pid is returned.
                        guideStore.maxProgrammeMs = selectStatement.getLong(1);
                        guideStore.run = selectStatement.getLong(2);
                        pid = selectStatement.getLong(0);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            CloseableKt.closeFinally(selectStatement, th);
                        }
                    }
                    selectStatement.close();
                    return pid;
                }
            }
        } catch (Throwable th) {
            // Checked exceptions such as InterruptedException from Thread.sleep pass through
            // unwrapped, and this throw is never reached because rethrow always throws.
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
