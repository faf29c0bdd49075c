package unnamed;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Triple;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import uk.co.pelraria.legato.exoplayer.guide.ExpoSqlite;
import uk.co.pelraria.legato.exoplayer.guide.GuideSqlException;

public final class GuideStore implements Closeable {
    public final HashMap gidCache;
    public long lastTime;

    public long lastSyncedMs;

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
    public final RecordBuffer lock = new RecordBuffer();
    public final HashMap titleCache = new HashMap();
    public long cachedGuideId = -1;
    public final long guideRowId;

    public GuideStore(ExpoSqlite sqlite, String providerUid, String str, FetchCallback shouldAbort) {
        providerUid.getClass();
        this.sqlite = sqlite;
        this.shouldAbort = shouldAbort;
        this.providerName = (str == null || str.length() <= 0 || str.equals("provider")) ? null : str;
        this.gidCache = new HashMap();
        ExpoSqlite.exec(sqlite.handle, "PRAGMA busy_timeout = 10000");
        this.guideRowId = ((Number) runInTransaction(new ThunkTask(this, 13, providerUid))).longValue();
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
            Iterator it = arrayList.iterator();
            it.getClass();
            while (it.hasNext()) {
                Object next = it.next();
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
        int iChanges;
        try {
            int index = 0;
            for (long j : args) {
                index++;
                sqlStatementPrepare.bindLong(index, j);
            }
            sqlStatementPrepare.step();
            iChanges = ExpoSqlite.changes(expoSqlite.handle);
        } catch (Throwable th) {
            try {
                throw th;
            } catch (Throwable th2) {
                CloseableKt.closeFinally(sqlStatementPrepare, th);
                throw th2;
            }
        }
        sqlStatementPrepare.close();
        return iChanges;
    }

    public final int insertProgrammes(ArrayList rows, int batchSize, Function0 shouldStop) throws XmltvException {
        ArrayList arrayList = new ArrayList();
        for (Object obj : rows) {
            Object next = obj;
            Triple t66Var = (Triple) next;
            if (((CharSequence) t66Var.getFirst()).length() > 0 && ((Number) t66Var.getThird()).longValue() > ((Number) t66Var.getSecond()).longValue()) {
                arrayList.add(next);
            }
        }
        int iIntValue = 0;
        int i = 0;
        while (i < arrayList.size()) {
            if (((Boolean) shouldStop.invoke()).booleanValue()) {
                throw new XmltvException();
            }
            int size = arrayList.size();
            int i2 = i + batchSize;
            List listSubList = arrayList.subList(i, Math.min(size, i2));
            Object objRunInTransaction = runInTransaction(new ThunkTask(this, 12, listSubList));
            i = i2;
            iIntValue += ((Number) objRunInTransaction).intValue();
        }
        return iIntValue;
    }

    public final void rebuildAirings(Long windowStart, Long windowEnd, boolean countFlush, TaggedHandler onChunkFlushed) {
        long jQueryLong = queryLong("SELECT airings_from FROM search_state");
        long jMax = queryLong("SELECT airings_until FROM search_state");
        if (jMax > 0) {
            long j = windowStart != null ? windowStart.longValue() : Long.MIN_VALUE;
            long jMax2 = Math.max(j, jQueryLong - queryLong("SELECT coalesce(max(max_programme_ms), 0) FROM providers"));
            long j2 = windowEnd != null ? windowEnd.longValue() : Long.MAX_VALUE;
            long jMin = Math.min(j2, jMax);
            SqlStatement sqlStatementPrepare = this.sqlite.prepare("INSERT INTO airings (start, gid, stop, tid) SELECT p.start, p.gid, p.stop, p.tid FROM guides g CROSS JOIN programmes p INDEXED BY programmes_window ON p.gid = g.gid AND p.start >= ? AND p.start < ? WHERE p.stop > ? ORDER BY p.start, p.gid ON CONFLICT (start, gid) DO UPDATE SET stop = excluded.stop, tid = excluded.tid WHERE stop <> excluded.stop OR tid <> excluded.tid");
            try {
                Ref.LongRef searchBounds = new Ref.LongRef();
                searchBounds.element = jMax2;
                while (true) {
                    long j3 = searchBounds.element;
                    if (j3 >= jMin) {
                        break;
                    }
                    runInTransaction(new AiringsChunkTask(sqlStatementPrepare, searchBounds, Math.min(jMin, j3 + 3600000), this));
                    onChunkFlushed.invoke();
                    searchBounds.element += 3600000;
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseableKt.closeFinally(sqlStatementPrepare, th);
                    throw th2;
                }
            }
            sqlStatementPrepare.close();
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
        long jC;
        try {
            int index = 0;
            for (long j : args) {
                index++;
                sqlStatementPrepare.bindLong(index, j);
            }
            if (!sqlStatementPrepare.step()) {
                throw new IllegalStateException("no row");
            }
            jC = sqlStatementPrepare.getLong(0);
        } catch (Throwable th) {
            try {
                throw th;
            } catch (Throwable th2) {
                CloseableKt.closeFinally(sqlStatementPrepare, th);
                throw th2;
            }
        }
        sqlStatementPrepare.close();
        return jC;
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
                Object objInvoke = block.invoke();
                ExpoSqlite.exec(handle, "COMMIT");
                return objInvoke;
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
        Ref.LongRef searchBounds = new Ref.LongRef();
        searchBounds.element = this.lastSyncedMs;
        HashMap map = new HashMap();
        Ref.ObjectRef regexWrapper = new Ref.ObjectRef();
        runInTransaction(new AsyncModuleTask(this, programmes, map, searchBounds, regexWrapper, 1));
        this.gidCache.putAll(map);
        this.lastSyncedMs = searchBounds.element;
        HashMap map2 = (HashMap) regexWrapper.element;
        if (map2 != null) {
            HashMap map3 = this.titleCache;
            if (map3.size() + map2.size() > 50000) {
                map3.clear();
            }
            map3.putAll(map2);
        }
    }

    public final long getGuideId(String guideId) {
        long jLongValue;
        Number number = (Long) this.gidCache.get(guideId);
        if (number != null) {
            jLongValue = number.longValue();
        } else {
            guideId.getClass();
            if (this.providerName != null) {
                guideId = this.providerName + "\u0001" + guideId;
            }
            SqlStatement sqlStatement = this.insertGuide;
            long j = this.guideRowId;
            sqlStatement.bindLong(1, j);
            sqlStatement.bindString(2, guideId);
            sqlStatement.step();
            sqlStatement.reset();
            SqlStatement sqlStatement2 = this.selectGuideId;
            sqlStatement2.bindLong(1, j);
            sqlStatement2.bindString(2, guideId);
            if (sqlStatement2.step()) {
                jLongValue = sqlStatement2.getLong(0);
                sqlStatement2.reset();
            } else {
                throw new IllegalStateException("guide row missing");
            }
        }
        return jLongValue;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
