/*
 * An immutable MP4 timestamp value holding creation time, modification time and timescale.
 * Equality compares all three fields, and hashCode mixes the same three, so equal values hash
 * alike.
 */
package unnamed;

public final class Mp4Timestamp implements MetadataEntry {
    public final long creationTime;
    public final long modificationTime;
    public final long timescale;

    public Mp4Timestamp(long creationTime, long modificationTime, long timescale) {
        this.creationTime = creationTime;
        this.modificationTime = modificationTime;
        this.timescale = timescale;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Mp4Timestamp)) {
            return false;
        }
        Mp4Timestamp other = (Mp4Timestamp) o;
        return creationTime == other.creationTime && modificationTime == other.modificationTime && timescale == other.timescale;
    }

    @Override
    public final int hashCode() {
        // 527 is 17 × 31. Each field's hash is added and then multiplied by 31, except the last
        // one, which is only added.
        int result = (Hashing.hashLong(creationTime) + 527) * 31;
        result = (Hashing.hashLong(modificationTime) + result) * 31;
        return Hashing.hashLong(timescale) + result;
    }

    @Override
    public final String toString() {
        return "Mp4Timestamp: creation time=" + creationTime + ", modification time=" + modificationTime + ", timescale=" + timescale;
    }
}
