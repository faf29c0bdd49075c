/*
 * Writes a batch of programme records into a guide database for one GuideStore. It first makes
 * sure every title not yet cached has a row and an id, then copies the programmes in chunks into
 * the store's reusable column buffer and passes each chunk to a native bulk insert. Finally it
 * folds the longest programme duration into the provider row. The caller supplies a channel-id
 * map, a running maximum and a holder for resolved title ids, and these persist across calls.
 */
package unnamed;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import uk.co.pelraria.legato.exoplayer.guide.ExpoSqlite;

/**
 * Runs a deferred operation chosen by kind: the programme-guide write. (Kind 0, expo's async
 * function call, stays behind in AsyncModuleTaskLibrary.java.)
 */
public final class AsyncModuleTask
implements Function0 {
    /**
     * There is no case label, so every kind value, zero included, runs the guide write in invoke's
     * default branch.
     */
    public final int kind;
    /**
     * The slots are untyped. invoke casts them, in order, to a store, a programme list, a
     * channel-id HashMap, a LongRef for the longest duration and an ObjectRef for resolved title
     * ids, so arguments in the wrong order fail with ClassCastException when invoke runs.
     */
    public final Object receiver;
    public final Object firstArg;
    public final Serializable secondArg;
    public final Serializable thirdArg;
    public final Object fourthArg;

    /**
     * kind comes last here even though it is the first field.
     */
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
        // Any throwable, checked ones included, leaves invoke unchanged through sneakyThrow.
        try {
            switch (this.kind) {
                default: {
                    GuideStore store = (GuideStore) this.receiver;
                    List programmes = (List) this.firstArg;
                    HashMap channelIdCache = (HashMap) this.secondArg;
                    Ref.LongRef maxDuration = (Ref.LongRef) this.thirdArg;
                    Ref.ObjectRef titleIdsHolder = (Ref.ObjectRef) this.fourthArg;
                    HashMap titleIds = store.titleCache;
                    long providerId = store.providerRowId;
                    ExpoSqlite database = store.sqlite;
                    RecordBuffer batch = store.batch;
                    SqlStatement selectTitleId = store.selectTitleId;
                    SqlStatement insertTitle = store.insertTitle;
                    // A title_epoch in search_state that differs from the one the store remembers
                    // empties titleCache, so every title is resolved again below. Equal epochs
                    // keep the cache.
                    long titleEpoch = store.queryLong("SELECT title_epoch FROM search_state");
                    if (titleEpoch != store.titleEpoch) {
                        titleIds.clear();
                        store.titleEpoch = titleEpoch;
                    }
                    // The LinkedHashSet drops repeats and keeps first-seen order. For example,
                    // programmes titled A, B, A with an empty cache give {A, B}, which means two
                    // inserts and two lookups.
                    LinkedHashSet<String> newTitles = new LinkedHashSet<>();
                    for (ProgramRecord programme : (List<ProgramRecord>) programmes) {
                        if (!titleIds.containsKey(programme.title)) {
                            newTitles.add(programme.title);
                        }
                    }
                    // Sized at twice the title count, so the map is unlikely to resize at the
                    // default load factor.
                    HashMap resolvedTitleIds = new HashMap<>(newTitles.size() * 2);
                    for (String title : newTitles) {
                        // Column 1 gets the raw title and column 2 gets its normalized search
                        // text. When splitPattern matches, the normalized text of the title with
                        // those matches replaced by spaces is appended after a space.
                        insertTitle.bindString(1, title);
                        String normalized = TitleNormalizer.normalize(title);
                        kotlin.text.Regex splitPattern = TitleNormalizer.splitPattern;
                        if (splitPattern.toPattern().matcher(title).find()) {
                            normalized = normalized + " " + TitleNormalizer.normalize(splitPattern.replace(title, " "));
                        }
                        insertTitle.bindString(2, normalized);
                        insertTitle.step();
                        // The statement is reset after each step so it can be bound again for the
                        // next title.
                        insertTitle.reset();
                    }
                    // This second pass runs only after all inserts are done. It reads back the id
                    // of each new title in the same order.
                    for (String title : newTitles) {
                        selectTitleId.bindString(1, title);
                        if (!selectTitleId.step()) {
                            Log.e("LegatoGuide", "title row missing");
                            // If a title row is missing, invoke logs the problem and returns null
                            // instead of Unit. titleIdsHolder is left untouched and no programme
                            // is written.
                            return null;
                        }
                        resolvedTitleIds.put(title, selectTitleId.getLong(0));
                        selectTitleId.reset();
                    }
                    // The holder receives only the titles resolved in this call. Titles already in
                    // titleCache are not in it, and this code does not add the new ids to
                    // titleCache.
                    titleIdsHolder.element = resolvedTitleIds;
                    int count;
                    // Programmes go out in chunks the size of the buffer arrays. For example, 1000
                    // programmes with 256-slot arrays give chunks of 256, 256, 256 and 232.
                    for (int i = 0; i < programmes.size(); i += count) {
                        long[] channelIds = batch.ids;
                        // The arrays are reused under their own names: durations carries title
                        // ids, paths carries descriptions, labels carries subtitles and categories
                        // carries the episode field.
                        long[] titleIdColumn = batch.durations;
                        int[] flags = batch.flags;
                        String[] categories = batch.categories;
                        String[] descriptions = batch.paths;
                        String[] subtitles = batch.labels;
                        String[] titles = batch.titles;
                        long[] ends = batch.ends;
                        long[] starts = batch.starts;
                        count = Math.min(channelIds.length, programmes.size() - i);
                        // size tells the native insert how many leading rows are valid. Slots past
                        // it in a short final chunk still hold rows from the previous chunk.
                        batch.size = count;
                        batch.run = store.run;
                        for (int row = 0; row < count; row++) {
                            ProgramRecord programme = (ProgramRecord) programmes.get(i + row);
                            HashMap knownChannelIds = store.gidCache;
                            String channel = programme.channelId;
                            String title = programme.title;
                            long end = programme.stop;
                            long start = programme.start;
                            Long cachedChannelId = (Long) knownChannelIds.get(channel);
                            long channelId;
                            // The channel id comes from the store's gidCache first, then from the
                            // caller's channelIdCache, and only then from getGuideId. A freshly
                            // fetched id is stored only in the caller's map.
                            if (cachedChannelId == null && (cachedChannelId = (Long) channelIdCache.get(channel)) == null) {
                                channelId = store.getGuideId(channel);
                                channelIdCache.put(channel, channelId);
                            } else {
                                channelId = cachedChannelId;
                            }
                            channelIds[row] = channelId;
                            starts[row] = start;
                            ends[row] = end;
                            titles[row] = title;
                            subtitles[row] = programme.subtitle;
                            descriptions[row] = programme.desc;
                            categories[row] = programme.episode;
                            // A new programme is stored as 1 and any other as -1.
                            flags[row] = programme.isNew ? 1 : -1;
                            Long knownTitleId = (Long) store.titleCache.get(title);
                            long titleId;
                            if (knownTitleId != null) {
                                titleId = knownTitleId;
                            } else {
                                // Every title that was missing from titleCache at the start was
                                // resolved above, so this unboxing finds a value.
                                titleId = ((Number) resolvedTitleIds.get(title)).longValue();
                            }
                            titleIdColumn[row] = titleId;
                            // maxDuration is owned by the caller, so it is a running maximum
                            // across calls. For example, start 1000 and stop 4600 give 3600, which
                            // replaces an earlier 1800.
                            long duration = end - start;
                            if (duration > maxDuration.element) {
                                maxDuration.element = duration;
                            }
                        }
                        SqlStatement insertProgrammes = store.insertProgramme;
                        // Each chunk is inserted with the statement handle, the row count, the
                        // nine columns and the store's run value.
                        ExpoSqlite.insertProgrammes(insertProgrammes.handle, batch.size, channelIds, starts, ends, titles, subtitles, descriptions, categories, flags, titleIdColumn, batch.run);
                    }
                    // The provider row is touched only when the maximum differs from
                    // store.maxProgrammeMs. The SQL max keeps the stored value from ever
                    // shrinking.
                    if (maxDuration.element != store.maxProgrammeMs) {
                        SqlStatement update = database.prepare("UPDATE providers SET max_programme_ms = max(max_programme_ms, ?) WHERE pid = ?");
                        try {
                            update.bindLong(1, maxDuration.element);
                            update.bindLong(2, providerId);
                            update.step();
                        } catch (Throwable error) {
                            try {
                                throw error;
                            } finally {
                                CloseableKt.closeFinally(update, error);
                            }
                        }
                        update.close();
                        SqlStatement select = database.prepare("SELECT max_programme_ms FROM providers WHERE pid = ?");
                        try {
                            select.bindLong(1, providerId);
                            select.step();
                            // The maximum is read back so the ref ends at the larger of both
                            // values. For example, a ref of 3600 against a stored 7200 leaves the
                            // row at 7200 and sets the ref to 7200.
                            maxDuration.element = Math.max(maxDuration.element, select.getLong(0));
                        } catch (Throwable error) {
                            try {
                                throw error;
                            } finally {
                                CloseableKt.closeFinally(select, error);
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
        // The cast to T is erased, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw; the method never returns.
        throw (T) thrown;
    }
}
