/*
 * Parses a loosely typed map, kept in raw, into typed settings for a source. Each field is read
 * once in the constructor with a type check: a value of the wrong type counts as missing, strings
 * then fall back to an empty string or null, numbers go through getDouble and are truncated toward
 * zero when narrowed to int or long, and lists go through getStringList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Configuration for a source.
 */
public final class SourceConfig {

    public final Map<String, Object> raw;
    public final int id;
    public final String url;
    public final Map<String, String> headers;
    public final String databasePath;
    public final String providerId;
    public final double now;
    public final ArrayList<String> accept;
    public final Double soonBackMs;
    public final Double soonAheadMs;
    public final Double keepBackMs;
    public final Double keepAheadMs;
    public final Integer batchSize;
    public final Double maxBytes;
    public final List<String> secrets;
    public final Long statusEveryMs;
    public final long delayMs;
    public final Integer priority;
    public final String sourceId;
    public final String group;
    public final int order;
    public final Long stallMs;
    public final Long idleTimeoutMs;

    public SourceConfig(Map<String, Object> rawConfig) {
        // The map is kept by reference, so later changes to it show in raw but not in the fields
        // parsed here.
        this.raw = rawConfig;

        Double id = getDouble("");
        // A missing id becomes 0, and a value such as 3.9 is cast to 3.
        this.id = id != null ? (int) id.doubleValue() : 0;

        Object urlValue = raw.get("url");
        String u = (urlValue instanceof String) ? (String) urlValue : null;
        if (u == null) {
            u = "";
        }
        this.url = u;

        Object headersValue = raw.get("headers");
        Map<?, ?> h = (headersValue instanceof Map) ? (Map<?, ?>) headersValue : null;
        if (h != null) {
            // Capacity comes from the entry count with a floor of 16; keys and values are both
            // stringified, so a null value becomes "null".
            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(h.entrySet(), 10));
            Map<String, String> result = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
            for (Map.Entry<?, ?> entry : h.entrySet()) {
                Object k = entry.getKey();
                Object v = entry.getValue();
                result.put(String.valueOf(k), String.valueOf(v));
            }
            this.headers = result;
        } else {
            this.headers = MapsKt.emptyMap();
        }

        Object dbPathValue = raw.get("databasePath");
        String dbPath = (dbPathValue instanceof String) ? (String) dbPathValue : null;
        if (dbPath == null) {
            dbPath = "";
        }
        this.databasePath = dbPath;

        Object pidValue = raw.get("providerId");
        String pid = (pidValue instanceof String) ? (String) pidValue : null;
        this.providerId = pid != null ? pid : "";

        Double nowValue = getDouble("now");
        this.now = nowValue != null ? nowValue.doubleValue() : 0.0;

        // accept stays null when absent, unlike secrets, which falls back to an empty list.
        this.accept = getStringList("accept");
        this.soonBackMs = getDouble("soonBackMs");
        this.soonAheadMs = getDouble("soonAheadMs");
        this.keepBackMs = getDouble("keepBackMs");
        this.keepAheadMs = getDouble("keepAheadMs");

        Double batch = getDouble("batchSize");
        // batchSize, priority, statusEveryMs, stallMs and idleTimeoutMs stay null when missing
        // rather than taking a default.
        this.batchSize = batch != null ? Integer.valueOf((int) batch.doubleValue()) : null;

        this.maxBytes = getDouble("maxBytes");

        List<String> list = getStringList("secrets");
        this.secrets = list != null ? list : CollectionsKt.emptyList();

        Double statusEvery = getDouble("statusEveryMs");
        this.statusEveryMs = statusEvery != null ? Long.valueOf((long) statusEvery.doubleValue()) : null;

        Double delay = getDouble("");
        // Without a numeric value the delay defaults to 400.
        this.delayMs = delay != null ? (long) delay.doubleValue() : 400L;

        Double priorityValue = getDouble("priority");
        this.priority = priorityValue != null ? Integer.valueOf((int) priorityValue.doubleValue()) : null;

        Object sourceIdValue = raw.get("sourceId");
        String s = (sourceIdValue instanceof String) ? (String) sourceIdValue : null;
        // An empty string or the literal "provider" is treated like no id, leaving sourceId null.
        if (s != null && s.length() > 0 && !s.equals("provider")) {
            this.sourceId = s;
        } else {
            this.sourceId = null;
        }

        Object groupValue = raw.get("group");
        String g = (groupValue instanceof String) ? (String) groupValue : null;
        // An empty group string is stored as null.
        if (g != null && g.length() > 0) {
            this.group = g;
        } else {
            this.group = null;
        }

        Double orderValue = getDouble("order");
        // order defaults to 0 when missing.
        this.order = orderValue != null ? (int) orderValue.doubleValue() : 0;

        Double stall = getDouble("stallMs");
        this.stallMs = stall != null ? Long.valueOf((long) stall.doubleValue()) : null;

        Double idleTimeout = getDouble("idleTimeoutMs");
        this.idleTimeoutMs = idleTimeout != null ? Long.valueOf((long) idleTimeout.doubleValue()) : null;
    }

    /**
     * Accepts any Number and widens it to Double; a numeric string such as "5" yields null, as
     * does a missing key.
     */
    public final Double getDouble(String key) {
        Object value = raw.get(key);
        Number num = (value instanceof Number) ? (Number) value : null;
        return num != null ? num.doubleValue() : null;
    }

    /**
     * Returns null when the value is not a List; otherwise every element, null included, goes
     * through String.valueOf, so [1, true] becomes ["1", "true"].
     */
    public final ArrayList<String> getStringList(String key) {
        Object value = raw.get(key);
        List<?> list = (value instanceof List) ? (List<?>) value : null;
        if (list != null) {
            ArrayList<String> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
            for (Object item : list) {
                result.add(String.valueOf(item));
            }
            return result;
        }
        return null;
    }
}
