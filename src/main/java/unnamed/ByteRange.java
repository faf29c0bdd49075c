/*
 * Immutable holder pairing a Cue source with a byte span given as offset and length.
 */
package unnamed;

public final class ByteRange {

  public final Cue source;

  public final long offset;
  public final long length;

  public ByteRange(Cue source, long offset, long length) {
    this.source = source;
    this.offset = offset;
    this.length = length;
  }

}
