package unnamed;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import uk.co.pelraria.legato.exoplayer.guide.ExpoSqlite;
import uk.co.pelraria.legato.exoplayer.guide.GuideSqlException;

public final class GuideStore implements Closeable {
    public final HashMap gidCache;
    public long lastTime;

    public long lastSyncedMs;

    public double lockWaitMs;
    public int busyRetries;
    public final ExpoSqlite sqlite;
    public final ThunkSupplier shouldAbort;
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

    public GuideStore(ExpoSqlite sqlite, String providerUid, String str, AbortCheck shouldAbort) {
        providerUid.getClass();
        this.sqlite = sqlite;
        this.shouldAbort = shouldAbort;
        this.providerName = (str == null || str.length() <= 0 || str.equals("provider")) ? null : str;
        this.gidCache = new HashMap();
        ExpoSqlite.exec(sqlite.a, "PRAGMA busy_timeout = 10000");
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
                sqlStatementPrepare.a(index, j);
            }
            sqlStatementPrepare.k();
            iChanges = ExpoSqlite.changes(expoSqlite.a);
        } catch (Throwable th) {
            try {
                throw th;
            } catch (Throwable th2) {
                CloseableUtils.k(sqlStatementPrepare, th);
                throw th2;
            }
        }
        sqlStatementPrepare.close();
        return iChanges;
    }

    public final int insertProgrammes(ArrayList rows, int batchSize, ThunkSupplier shouldStop) throws XmltvException {
        ArrayList arrayList = new ArrayList();
        for (Object obj : rows) {
            Object next = obj;
            t66 t66Var = (t66) next;
            if (((CharSequence) t66Var.a).length() > 0 && ((Number) t66Var.c).longValue() > ((Number) t66Var.b).longValue()) {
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

    public final void rebuildAirings(Long windowStart, Long windowEnd, boolean countFlush, ProgressCallback onChunkFlushed) {
        long jQueryLong = queryLong("SELECT airings_from FROM search_state");
        long jMax = queryLong("SELECT airings_until FROM search_state");
        if (jMax > 0) {
            long j = windowStart != null ? windowStart.longValue() : Long.MIN_VALUE;
            long jMax2 = Math.max(j, jQueryLong - queryLong("SELECT coalesce(max(max_programme_ms), 0) FROM providers"));
            long j2 = windowEnd != null ? windowEnd.longValue() : Long.MAX_VALUE;
            long jMin = Math.min(j2, jMax);
            SqlStatement sqlStatementPrepare = this.sqlite.prepare("INSERT INTO airings (start, gid, stop, tid) SELECT p.start, p.gid, p.stop, p.tid FROM guides g CROSS JOIN programmes p INDEXED BY programmes_window ON p.gid = g.gid AND p.start >= ? AND p.start < ? WHERE p.stop > ? ORDER BY p.start, p.gid ON CONFLICT (start, gid) DO UPDATE SET stop = excluded.stop, tid = excluded.tid WHERE stop <> excluded.stop OR tid <> excluded.tid");
            try {
                SearchBounds searchBounds = new SearchBounds();
                searchBounds.a = jMax2;
                while (true) {
                    long j3 = searchBounds.a;
                    if (j3 >= jMin) {
                        break;
                    }
                    runInTransaction(new AiringsChunkTask(sqlStatementPrepare, searchBounds, Math.min(jMin, j3 + 3600000), this));
                    onChunkFlushed.invoke();
                    searchBounds.a += 3600000;
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseableUtils.k(sqlStatementPrepare, th);
                    throw th2;
                }
            }
            sqlStatementPrepare.close();
        }
        if (countFlush) {
            runInTransaction(new GuideStoreTask(this, 2));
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
                sqlStatementPrepare.a(index, j);
            }
            if (!sqlStatementPrepare.k()) {
                throw new IllegalStateException("no row");
            }
            jC = sqlStatementPrepare.c(0);
        } catch (Throwable th) {
            try {
                throw th;
            } catch (Throwable th2) {
                CloseableUtils.k(sqlStatementPrepare, th);
                throw th2;
            }
        }
        sqlStatementPrepare.close();
        return jC;
    }

    public final Object runInTransaction(ThunkSupplier block) {
        try {
            long nanoTime = System.nanoTime();
            long handle = this.sqlite.a;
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
                        if (message == null || (!Strings.v0(message, "database is locked", false) && !Strings.v0(message, "SQLITE_BUSY", false))) {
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
        SearchBounds searchBounds = new SearchBounds();
        searchBounds.a = this.lastSyncedMs;
        HashMap map = new HashMap();
        RegexWrapper regexWrapper = new RegexWrapper(false);
        runInTransaction(new AsyncModuleTask(this, programmes, map, searchBounds, regexWrapper, 1));
        this.gidCache.putAll(map);
        this.lastSyncedMs = searchBounds.a;
        HashMap map2 = (HashMap) regexWrapper.b;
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
                guideId = TextUtils2.j(this.providerName, "\u0001", guideId);
            }
            SqlStatement sqlStatement = this.insertGuide;
            long j = this.guideRowId;
            sqlStatement.a(1, j);
            sqlStatement.b(2, guideId);
            sqlStatement.k();
            sqlStatement.j();
            SqlStatement sqlStatement2 = this.selectGuideId;
            sqlStatement2.a(1, j);
            sqlStatement2.b(2, guideId);
            if (sqlStatement2.k()) {
                jLongValue = sqlStatement2.c(0);
                sqlStatement2.j();
            } else {
                Preconditions2.r("guide row missing");
                jLongValue = 0;
            }
        }
        return jLongValue;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
