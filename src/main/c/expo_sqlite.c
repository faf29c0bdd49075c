/*
 * ExpoSqlite's native side: the JNI glue of uk.co.pelraria.legato.exoplayer.guide.ExpoSqlite on
 * SQLite. Handles are the sqlite3 and sqlite3_stmt pointers; a failure throws GuideSqlException
 * with SQLite's message.
 */
#include <jni.h>
#include <stdint.h>
#include <sqlite3.h>

#define FN(name) Java_uk_co_pelraria_legato_exoplayer_guide_ExpoSqlite_##name
#define DB(handle) ((sqlite3 *) (intptr_t) (handle))
#define STMT(handle) ((sqlite3_stmt *) (intptr_t) (handle))

static void fail(JNIEnv *env, const char *message) {
    jclass type = (*env)->FindClass(env, "uk/co/pelraria/legato/exoplayer/guide/GuideSqlException");
    if (type != NULL) {
        (*env)->ThrowNew(env, type, message);
    }
}

static void fail_on(JNIEnv *env, sqlite3 *db) {
    fail(env, sqlite3_errmsg(db));
}

/* Binds a Java string as its UTF-16 text, or NULL for a null string. */
static int bind_text(JNIEnv *env, sqlite3_stmt *stmt, int index, jstring value) {
    if (value == NULL) {
        return sqlite3_bind_null(stmt, index);
    }
    const jchar *text = (*env)->GetStringChars(env, value, NULL);
    if (text == NULL) {
        return SQLITE_NOMEM;
    }
    int bytes = (*env)->GetStringLength(env, value) * (int) sizeof(jchar);
    int rc = sqlite3_bind_text16(stmt, index, text, bytes, SQLITE_TRANSIENT);
    (*env)->ReleaseStringChars(env, value, text);
    return rc;
}

JNIEXPORT jboolean JNICALL FN(nativeAvailable)(JNIEnv *env, jclass type) {
    return sqlite3_libversion_number() > 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL FN(nativeOpen)(JNIEnv *env, jclass type, jstring path) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    if (name == NULL) {
        return 0;
    }
    sqlite3 *db = NULL;
    int rc = sqlite3_open_v2(name, &db, SQLITE_OPEN_READWRITE | SQLITE_OPEN_FULLMUTEX, NULL);
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (rc != SQLITE_OK) {
        fail(env, db != NULL ? sqlite3_errmsg(db) : sqlite3_errstr(rc));
        sqlite3_close(db);
        return 0;
    }
    return (jlong) (intptr_t) db;
}

JNIEXPORT void JNICALL FN(nativeClose)(JNIEnv *env, jclass type, jlong handle) {
    sqlite3_close_v2(DB(handle));
}

JNIEXPORT void JNICALL FN(nativeExec)(JNIEnv *env, jclass type, jlong handle, jstring sql) {
    const char *text = (*env)->GetStringUTFChars(env, sql, NULL);
    if (text == NULL) {
        return;
    }
    int rc = sqlite3_exec(DB(handle), text, NULL, NULL, NULL);
    (*env)->ReleaseStringUTFChars(env, sql, text);
    if (rc != SQLITE_OK) {
        fail_on(env, DB(handle));
    }
}

JNIEXPORT jint JNICALL FN(nativeChanges)(JNIEnv *env, jclass type, jlong handle) {
    return sqlite3_changes(DB(handle));
}

JNIEXPORT jlong JNICALL FN(nativePrepare)(JNIEnv *env, jclass type, jlong handle, jstring sql) {
    const char *text = (*env)->GetStringUTFChars(env, sql, NULL);
    if (text == NULL) {
        return 0;
    }
    sqlite3_stmt *stmt = NULL;
    int rc = sqlite3_prepare_v2(DB(handle), text, -1, &stmt, NULL);
    (*env)->ReleaseStringUTFChars(env, sql, text);
    if (rc != SQLITE_OK) {
        fail_on(env, DB(handle));
        return 0;
    }
    return (jlong) (intptr_t) stmt;
}

JNIEXPORT void JNICALL FN(nativeReset)(JNIEnv *env, jclass type, jlong statement) {
    sqlite3_reset(STMT(statement));
}

JNIEXPORT void JNICALL FN(nativeFinalize)(JNIEnv *env, jclass type, jlong statement) {
    sqlite3_finalize(STMT(statement));
}

static void check_bind(JNIEnv *env, jlong statement, int rc) {
    if (rc != SQLITE_OK) {
        fail_on(env, sqlite3_db_handle(STMT(statement)));
    }
}

JNIEXPORT void JNICALL FN(nativeBindLong)(JNIEnv *env, jclass type, jlong statement, jint index, jlong value) {
    check_bind(env, statement, sqlite3_bind_int64(STMT(statement), index, value));
}

JNIEXPORT void JNICALL FN(nativeBindNull)(JNIEnv *env, jclass type, jlong statement, jint index) {
    check_bind(env, statement, sqlite3_bind_null(STMT(statement), index));
}

JNIEXPORT void JNICALL FN(nativeBindText)(JNIEnv *env, jclass type, jlong statement, jint index, jstring value) {
    check_bind(env, statement, bind_text(env, STMT(statement), index, value));
}

/* True on a row, false when the statement is done. */
JNIEXPORT jboolean JNICALL FN(nativeStep)(JNIEnv *env, jclass type, jlong statement) {
    int rc = sqlite3_step(STMT(statement));
    if (rc == SQLITE_ROW) {
        return JNI_TRUE;
    }
    if (rc != SQLITE_DONE) {
        fail_on(env, sqlite3_db_handle(STMT(statement)));
    }
    return JNI_FALSE;
}

JNIEXPORT jlong JNICALL FN(nativeColumnLong)(JNIEnv *env, jclass type, jlong statement, jint index) {
    return sqlite3_column_int64(STMT(statement), index);
}

/*
 * Runs the prepared programme upsert once a row. Its ten parameters are gid, start, stop, title,
 * description, episode, category, is_new, tid and run: subtitles holds the desc elements,
 * categories the episode and descriptions the category elements; seasons is 1 for a new
 * programme and -1 for another, stored as 1 and 0.
 */
JNIEXPORT void JNICALL FN(nativeInsertProgrammes)(JNIEnv *env, jclass type, jlong statement, jint count,
        jlongArray ids, jlongArray startTimes, jlongArray endTimes, jobjectArray titles, jobjectArray subtitles,
        jobjectArray descriptions, jobjectArray categories, jintArray seasons, jlongArray episodes, jlong updatedAt) {
    sqlite3_stmt *stmt = STMT(statement);
    jlong *gid = (*env)->GetLongArrayElements(env, ids, NULL);
    jlong *start = (*env)->GetLongArrayElements(env, startTimes, NULL);
    jlong *stop = (*env)->GetLongArrayElements(env, endTimes, NULL);
    jint *isNew = (*env)->GetIntArrayElements(env, seasons, NULL);
    jlong *tid = (*env)->GetLongArrayElements(env, episodes, NULL);
    for (int i = 0; i < count; i++) {
        jstring text[4] = {
            (*env)->GetObjectArrayElement(env, titles, i),
            (*env)->GetObjectArrayElement(env, subtitles, i),
            (*env)->GetObjectArrayElement(env, categories, i),
            (*env)->GetObjectArrayElement(env, descriptions, i),
        };
        sqlite3_reset(stmt);
        int rc = sqlite3_bind_int64(stmt, 1, gid[i]);
        if (rc == SQLITE_OK) rc = sqlite3_bind_int64(stmt, 2, start[i]);
        if (rc == SQLITE_OK) rc = sqlite3_bind_int64(stmt, 3, stop[i]);
        for (int k = 0; k < 4 && rc == SQLITE_OK; k++) {
            rc = bind_text(env, stmt, 4 + k, text[k]);
        }
        if (rc == SQLITE_OK) rc = sqlite3_bind_int(stmt, 8, isNew[i] > 0);
        if (rc == SQLITE_OK) rc = sqlite3_bind_int64(stmt, 9, tid[i]);
        if (rc == SQLITE_OK) rc = sqlite3_bind_int64(stmt, 10, updatedAt);
        if (rc == SQLITE_OK) rc = sqlite3_step(stmt);
        for (int k = 0; k < 4; k++) {
            if (text[k] != NULL) (*env)->DeleteLocalRef(env, text[k]);
        }
        if (rc != SQLITE_DONE) {
            fail_on(env, sqlite3_db_handle(stmt));
            break;
        }
    }
    sqlite3_reset(stmt);
    (*env)->ReleaseLongArrayElements(env, ids, gid, JNI_ABORT);
    (*env)->ReleaseLongArrayElements(env, startTimes, start, JNI_ABORT);
    (*env)->ReleaseLongArrayElements(env, endTimes, stop, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, seasons, isNew, JNI_ABORT);
    (*env)->ReleaseLongArrayElements(env, episodes, tid, JNI_ABORT);
}
