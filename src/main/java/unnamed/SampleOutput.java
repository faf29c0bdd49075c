/*
 * Receives sample data, metadata and format for a media track. appendSampleData forwards to
 * appendToBuffer with flags 0, readSampleData forwards to readFromStream, and setTimestampOffset
 * does nothing unless overridden.
 */
package unnamed;

public interface SampleOutput {

    void appendToBuffer(ParsableBytes data, int length, int flags);

    default void appendSampleData(int length, ParsableBytes data) {
        appendToBuffer(data, length, 0);
    }

    default void setTimestampOffset(long timestampOffset) {
    }

    void writeSampleMetadata(long timeUs, int flags, int size, int offset, SampleCryptoData cryptoData);

    void setFormat(CodecHandle format);

    int readFromStream(SampleDataReader input, int length, boolean allowEndOfInput);

    default int readSampleData(SampleDataReader input, int length, boolean allowEndOfInput) {
        return readFromStream(input, length, allowEndOfInput);
    }
}
