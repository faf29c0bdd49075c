package unnamed;

import expo.modules.kotlin.exception.CodedException;
import expo.modules.kotlin.exception.UnexpectedException;
import expo.modules.kotlin.jni.PromiseImpl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.Unit;

import uk.co.pelraria.legato.exoplayer.guide.ExpoSqlite;

/**
 * Runs one of two deferred operations chosen by kind. Any kind other than 0 is treated as the
 * programme-guide write.
 */
public final class AsyncModuleTask
implements ValueProducer {
    public final int kind;
    public final Object receiver;
    public final Object firstArg;
    public final Serializable secondArg;
    public final Serializable thirdArg;
    public final Object fourthArg;

    public AsyncModuleTask(Object receiver, Object firstArg, Serializable secondArg, Serializable thirdArg, Object fourthArg, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    PromiseImpl promise = (PromiseImpl) this.receiver;
                    AsyncFunction function = (AsyncFunction) this.firstArg;
                    String functionName = (String) this.secondArg;
                    Object[] args = (Object[]) this.thirdArg;
                    CallContext context = (CallContext) this.fourthArg;
                    try {
                        function.call(args, promise, context);
                    } catch (Throwable error) {
                        try {
                            // CodedException passes through unchanged, UnspecifiedException
                            // becomes ERR_UNSPECIFIED_ANDROID_EXCEPTION, and anything else becomes
                            // UnexpectedException.
                            CodedException codedError = error instanceof CodedException
                                    ? (CodedException) error
                                    : error instanceof UnspecifiedException
                                    ? new CodedException("ERR_UNSPECIFIED_ANDROID_EXCEPTION",
                                    error.getMessage(), error.getCause())
                                    : new UnexpectedException(error);
                            // Thrown only to be caught just below, so the promise is rejected with
                            // the wrapped FunctionCallException.
                            throw new FunctionCallException(function.name, functionName, codedError);
                        } catch (Throwable wrapped) {
                            // Once the promise has settled the failure can no longer be reported through it
                            if (promise.a.get()) {
                                throw wrapped;
                            }
                            promise.f(wrapped instanceof CodedException
                                    ? (CodedException) wrapped
                                    : wrapped instanceof UnspecifiedException
                                    ? new CodedException("ERR_UNSPECIFIED_ANDROID_EXCEPTION",
                                    wrapped.getMessage(), wrapped.getCause())
                                    : new UnexpectedException(wrapped));
                        }
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    GuideStore store = (GuideStore) this.receiver;
                    List programmes = (List) this.firstArg;
                    HashMap channelIdCache = (HashMap) this.secondArg;
                    LongHolder maxDuration = (LongHolder) this.thirdArg;
                    ValueHolder titleIdsHolder = (ValueHolder) this.fourthArg;
                    HashMap titleIds = store.titleIds;
                    long providerId = store.providerId;
                    ExpoSqlite database = store.database;
                    ProgrammeBatch batch = store.batch;
                    Statement selectTitleId = store.selectTitleId;
                    Statement insertTitle = store.insertTitle;
                    long titleEpoch = store.queryLong("SELECT title_epoch FROM search_state");
                    // A changed title_epoch means the cached title ids may be stale, so the cache
                    // is dropped.
                    if (titleEpoch != store.titleEpoch) {
                        titleIds.clear();
                        store.titleEpoch = titleEpoch;
                    }
                    // The ordered set removes duplicate titles, so each new title is inserted and
                    // looked up once.
                    LinkedHashSet<String> newTitles = new LinkedHashSet<>();
                    for (Programme programme : (List<Programme>) programmes) {
                        if (!titleIds.containsKey(programme.title)) {
                            newTitles.add(programme.title);
                        }
                    }
                    HashMap resolvedTitleIds = new HashMap<>(newTitles.size() * 2);
                    for (String title : newTitles) {
                        insertTitle.bindString(1, title);
                        String normalized = TitleNormalizer.normalize(title);
                        ValueHolder splitPattern = TitleNormalizer.splitPattern;
                        // When the split pattern matches, both the plain and the split normalized
                        // forms are stored, joined by a space.
                        if (((Pattern) splitPattern.value).matcher(title).find()) {
                            normalized = Strings.join3(normalized, " ", TitleNormalizer.normalize(splitPattern.replace(title, " ")));
                        }
                        insertTitle.bindString(2, normalized);
                        insertTitle.step();
                        insertTitle.reset();
                    }
                    // Ids are read back only after all inserts. A missing row reports, returns
                    // null and leaves titleIdsHolder unset.
                    for (String title : newTitles) {
                        selectTitleId.bindString(1, title);
                        if (!selectTitleId.step()) {
                            Diagnostics.report("title row missing");
                            return null;
                        }
                        resolvedTitleIds.put(title, selectTitleId.getLong(0));
                        selectTitleId.reset();
                    }
                    titleIdsHolder.value = resolvedTitleIds;
                    int count;
                    for (int i = 0; i < programmes.size(); i += count) {
                        long[] channelIds = batch.channelIds;
                        long[] titleIdColumn = batch.titleIds;
                        int[] flags = batch.flags;
                        String[] categories = batch.categories;
                        String[] descriptions = batch.descriptions;
                        String[] subtitles = batch.subtitles;
                        String[] titles = batch.titles;
                        long[] ends = batch.ends;
                        long[] starts = batch.starts;
                        // Rows are written in chunks no larger than the batch arrays. Example:
                        // capacity 500 and 1200 programmes gives 500, 500, 200.
                        count = Math.min(channelIds.length, programmes.size() - i);
                        batch.size = count;
                        batch.revision = store.revision;
                        for (int row = 0; row < count; row++) {
                            Programme programme = (Programme) programmes.get(i + row);
                            HashMap knownChannelIds = store.channelIds;
                            String channel = programme.channel;
                            String title = programme.title;
                            long end = programme.end;
                            long start = programme.start;
                            Long cachedChannelId = (Long) knownChannelIds.get(channel);
                            long channelId;
                            // The store's map is checked first, then the cache passed in. Only a
                            // miss in both resolves the id, and the result goes into the passed
                            // cache.
                            if (cachedChannelId == null && (cachedChannelId = (Long) channelIdCache.get(channel)) == null) {
                                channelId = store.resolveChannelId(channel);
                                channelIdCache.put(channel, channelId);
                            } else {
                                channelId = cachedChannelId;
                            }
                            channelIds[row] = channelId;
                            starts[row] = start;
                            ends[row] = end;
                            titles[row] = title;
                            subtitles[row] = programme.subtitle;
                            descriptions[row] = programme.description;
                            categories[row] = programme.category;
                            // 1 marks a flagged programme and -1 an unflagged one.
                            flags[row] = programme.flagged ? 1 : -1;
                            Long knownTitleId = (Long) store.titleIds.get(title);
                            long titleId;
                            if (knownTitleId != null) {
                                titleId = knownTitleId;
                            } else {
                                // Every title missing from the store cache was resolved above, so
                                // this lookup always finds a value.
                                titleId = ((Number) resolvedTitleIds.get(title)).longValue();
                            }
                            titleIdColumn[row] = titleId;
                            long duration = end - start;
                            if (duration > maxDuration.value) {
                                maxDuration.value = duration;
                            }
                        }
                        Statement insertProgrammes = store.insertProgrammes;
                        ExpoSqlite.C(insertProgrammes.handle, batch.size, channelIds, starts, ends, titles, subtitles, descriptions, categories, flags, titleIdColumn, batch.revision);
                    }
                    if (maxDuration.value != store.maxProgrammeMs) {
                        // SQL max() means the stored value never decreases. It is read back so
                        // that maxDuration reflects the larger stored value.
                        Statement update = database.prepare("UPDATE providers SET max_programme_ms = max(max_programme_ms, ?) WHERE pid = ?");
                        try {
                            update.bindLong(1, maxDuration.value);
                            update.bindLong(2, providerId);
                            update.step();
                        } catch (Throwable error) {
                            try {
                                throw error;
                            } finally {
                                // The statement is closed on failure too, and the original error
                                // is kept.
                                Closeables.closeFinally(update, error);
                            }
                        }
                        update.close();
                        Statement select = database.prepare("SELECT max_programme_ms FROM providers WHERE pid = ?");
                        try {
                            select.bindLong(1, providerId);
                            select.step();
                            maxDuration.value = Math.max(maxDuration.value, select.getLong(0));
                        } catch (Throwable error) {
                            try {
                                throw error;
                            } finally {
                                Closeables.closeFinally(select, error);
                            }
                        }
                        select.close();
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
