package unnamed;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Triple;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import uk.co.pelraria.legato.exoplayer.guide.ExpoSqlite;
import uk.co.pelraria.legato.exoplayer.guide.GuideSqlException;

public final class GuideStore implements Closeable {
    public final HashMap gidCache;
    public long run;

    public long maxProgrammeMs;

    public double lockWaitMs;
    public int busyRetries;
    public final ExpoSqlite sqlite;
    public final Function0 shouldAbort;
    public final String providerName;
    public final SqlStatement insertProgramme;
    public final SqlStatement insertGuide;
    public final SqlStatement selectGuideId;
    public final SqlStatement insertTitle;
    public final SqlStatement selectTitleId;
    public final RecordBuffer batch = new RecordBuffer();
    public final HashMap titleCache = new HashMap();
    public long titleEpoch = -1;
    public final long providerRowId;

    public GuideStore(ExpoSqlite sqlite, String providerUid, String providerName, FetchCallback shouldAbort) {
        providerUid.getClass();
        this.sqlite = sqlite;
        this.shouldAbort = shouldAbort;
        this.providerName = (providerName == null || providerName.length() <= 0 || providerName.equals("provider")) ? null : providerName;
        this.gidCache = new HashMap();
        ExpoSqlite.exec(sqlite.handle, "PRAGMA busy_timeout = 10000");
        this.providerRowId = ((Number) runInTransaction(new ThunkTask(this, 13, providerUid))).longValue();
        ArrayList arrayList = new ArrayList(5);
        try {
            SqlStatement sqlStatementPrepare = sqlite.prepare("INSERT INTO programmes (gid, start, stop, title, description, episode, category, is_new, tid, run) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT (gid, start) DO UPDATE SET stop = excluded.stop, title = excluded.title, description = excluded.description, episode = excluded.episode, category = excluded.category, is_new = excluded.is_new, tid = excluded.tid, run = excluded.run");
            arrayList.add(sqlStatementPrepare);
            this.insertProgramme = sqlStatementPrepare;
            SqlStatement sqlStatementPrepare2 = sqlite.prepare("INSERT OR IGNORE INTO guides (pid, guide_id) VALUES (?, ?)");
            arrayList.add(sqlStatementPrepare2);
            this.insertGuide = sqlStatementPrepare2;
            SqlStatement sqlStatementPrepare3 = sqlite.prepare("SELECT gid FROM guides WHERE pid = ? AND guide_id = ?");
            arrayList.add(sqlStatementPrepare3);
            this.selectGuideId = sqlStatementPrepare3;
            SqlStatement sqlStatementPrepare4 = sqlite.prepare("INSERT OR IGNORE INTO titles (title, search_title) VALUES (?, ?)");
            arrayList.add(sqlStatementPrepare4);
            this.insertTitle = sqlStatementPrepare4;
            SqlStatement sqlStatementPrepare5 = sqlite.prepare("SELECT tid FROM titles WHERE title = ?");
            arrayList.add(sqlStatementPrepare5);
            this.selectTitleId = sqlStatementPrepare5;
        } catch (Throwable th) {
            for (Object next : arrayList) {
                next.getClass();
                SqlStatement sqlStatement = (SqlStatement) next;
                try {
                    sqlStatement.close();
                } catch (Throwable unused) {
                }
            }
            throw th;
        }
    }

    public final int executeUpdate(String sql, long... args) {
        ExpoSqlite expoSqlite = this.sqlite;
        SqlStatement sqlStatementPrepare = expoSqlite.prepare(sql);
        int changes;
        try {
            int index = 0;
            for (long arg : args) {
                index++;
                sqlStatementPrepare.bindLong(index, arg);
            }
            sqlStatementPrepare.step();
            changes = ExpoSqlite.changes(expoSqlite.handle);
        } catch (Throwable th) {
            try {
                throw th;
            } catch (Throwable th2) {
                CloseableKt.closeFinally(sqlStatementPrepare, th);
                throw th2;
            }
        }
        sqlStatementPrepare.close();
        return changes;
    }

    public final int deleteStaleProgrammes(ArrayList rows, int batchSize, Function0 shouldStop) throws XmltvException {
        ArrayList ranges = new ArrayList();
        for (Object row : rows) {
            Triple range = (Triple) row;
            if (((CharSequence) range.getFirst()).length() > 0 && ((Number) range.getThird()).longValue() > ((Number) range.getSecond()).longValue()) {
                ranges.add(row);
            }
        }
        int removed = 0;
        int batchStart = 0;
        while (batchStart < ranges.size()) {
            if (((Boolean) shouldStop.invoke()).booleanValue()) {
                throw new XmltvException();
            }
            int size = ranges.size();
            int batchEnd = batchStart + batchSize;
            List chunk = ranges.subList(batchStart, Math.min(size, batchEnd));
            Object batchRemoved = runInTransaction(new ThunkTask(this, 12, chunk));
            batchStart = batchEnd;
            removed += ((Number) batchRemoved).intValue();
        }
        return removed;
    }

    public final void rebuildAirings(Long windowStart, Long windowEnd, boolean countFlush, TaggedHandler onChunkFlushed) {
        long airingsFrom = queryLong("SELECT airings_from FROM search_state");
        long airingsUntil = queryLong("SELECT airings_until FROM search_state");
        if (airingsUntil > 0) {
            long start = windowStart != null ? windowStart.longValue() : Long.MIN_VALUE;
            long from = Math.max(start, airingsFrom - queryLong("SELECT coalesce(max(max_programme_ms), 0) FROM providers"));
            long end = windowEnd != null ? windowEnd.longValue() : Long.MAX_VALUE;
            long until = Math.min(end, airingsUntil);
            SqlStatement insertAirings = this.sqlite.prepare("INSERT INTO airings (start, gid, stop, tid) SELECT p.start, p.gid, p.stop, p.tid FROM guides g CROSS JOIN programmes p INDEXED BY programmes_window ON p.gid = g.gid AND p.start >= ? AND p.start < ? WHERE p.stop > ? ORDER BY p.start, p.gid ON CONFLICT (start, gid) DO UPDATE SET stop = excluded.stop, tid = excluded.tid WHERE stop <> excluded.stop OR tid <> excluded.tid");
            try {
                Ref.LongRef chunkFrom = new Ref.LongRef();
                chunkFrom.element = from;
                while (true) {
                    long chunkStart = chunkFrom.element;
                    if (chunkStart >= until) {
                        break;
                    }
                    runInTransaction(new AiringsChunkTask(insertAirings, chunkFrom, Math.min(until, chunkStart + 3600000), this));
                    onChunkFlushed.invoke();
                    chunkFrom.element += 3600000;
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseableKt.closeFinally(insertAirings, th);
                    throw th2;
                }
            }
            insertAirings.close();
        }
        if (countFlush) {
            runInTransaction(new StoreTask(this, 2));
        }
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        try {
            this.insertProgramme.close();
        } catch (Throwable unused) {
        }
        try {
            this.insertGuide.close();
        } catch (Throwable unused2) {
        }
        try {
            this.selectGuideId.close();
        } catch (Throwable unused3) {
        }
        try {
            this.insertTitle.close();
        } catch (Throwable unused4) {
        }
        try {
            this.selectTitleId.close();
        } catch (Throwable unused5) {
        }
    }

    public final long queryLong(String sql, long... args) {
        ExpoSqlite expoSqlite = this.sqlite;
        SqlStatement sqlStatementPrepare = expoSqlite.prepare(sql);
        long value;
        try {
            int index = 0;
            for (long arg : args) {
                index++;
                sqlStatementPrepare.bindLong(index, arg);
            }
            if (!sqlStatementPrepare.step()) {
                throw new IllegalStateException("no row");
            }
            value = sqlStatementPrepare.getLong(0);
        } catch (Throwable th) {
            try {
                throw th;
            } catch (Throwable th2) {
                CloseableKt.closeFinally(sqlStatementPrepare, th);
                throw th2;
            }
        }
        sqlStatementPrepare.close();
        return value;
    }

    public final Object runInTransaction(Function0 block) {
        try {
            long nanoTime = System.nanoTime();
            long handle = this.sqlite.handle;
            ExpoSqlite.exec(handle, "PRAGMA busy_timeout = 1000");
            try {
                while (true) {
                    try {
                        // lets the compiler accept the GuideSqlException catch below
                        if (false) {
                            throw (GuideSqlException) null;
                        }
                        ExpoSqlite.exec(handle, "BEGIN IMMEDIATE");
                        break;
                    } catch (GuideSqlException e) {
                        String message = e.getMessage();
                        if (message == null || (!message.contains("database is locked") && !message.contains("SQLITE_BUSY"))) {
                            throw e;
                        }
                        if (((Boolean) this.shouldAbort.invoke()).booleanValue() || (System.nanoTime() - nanoTime) / 1000000 >= 300000) {
                            throw e;
                        }
                        this.busyRetries++;
                    }
                }
            } finally {
                try {
                    ExpoSqlite.exec(handle, "PRAGMA busy_timeout = 10000");
                } catch (Throwable unused) {
                }
            }
            this.lockWaitMs += (System.nanoTime() - nanoTime) / 1000000.0d;
            try {
                Object result = block.invoke();
                ExpoSqlite.exec(handle, "COMMIT");
                return result;
            } catch (Throwable th) {
                try {
                    ExpoSqlite.exec(handle, "ROLLBACK");
                } catch (Throwable unused2) {
                }
                throw th;
            }
        } catch (Throwable th2) {
            throw rethrow(th2);
        }
    }

    public final void saveProgrammes(List programmes) {
        programmes.getClass();
        if (programmes.isEmpty()) {
            return;
        }
        Ref.LongRef maxDuration = new Ref.LongRef();
        maxDuration.element = this.maxProgrammeMs;
        HashMap resolvedGids = new HashMap();
        Ref.ObjectRef titleIdsHolder = new Ref.ObjectRef();
        runInTransaction(new AsyncModuleTask(this, programmes, resolvedGids, maxDuration, titleIdsHolder, 1));
        this.gidCache.putAll(resolvedGids);
        this.maxProgrammeMs = maxDuration.element;
        HashMap resolvedTitleIds = (HashMap) titleIdsHolder.element;
        if (resolvedTitleIds != null) {
            HashMap titleCache = this.titleCache;
            if (titleCache.size() + resolvedTitleIds.size() > 50000) {
                titleCache.clear();
            }
            titleCache.putAll(resolvedTitleIds);
        }
    }

    public final long getGuideId(String guideId) {
        long gid;
        Number cached = (Long) this.gidCache.get(guideId);
        if (cached != null) {
            gid = cached.longValue();
        } else {
            guideId.getClass();
            if (this.providerName != null) {
                guideId = this.providerName + "\u0001" + guideId;
            }
            SqlStatement insertGuide = this.insertGuide;
            long pid = this.providerRowId;
            insertGuide.bindLong(1, pid);
            insertGuide.bindString(2, guideId);
            insertGuide.step();
            insertGuide.reset();
            SqlStatement selectGuideId = this.selectGuideId;
            selectGuideId.bindLong(1, pid);
            selectGuideId.bindString(2, guideId);
            if (selectGuideId.step()) {
                gid = selectGuideId.getLong(0);
                selectGuideId.reset();
            } else {
                throw new IllegalStateException("guide row missing");
            }
        }
        return gid;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
