/*
 * Reads Ogg page headers from an ExtractorInput into public fields: populate parses one header
 * plus its segment table at the current position, and seekToPageStart scans forward to the next
 * capture pattern so populate can be called there. populate zeroes its fields first, so after a
 * false return they hold zeros or a partial header. The quiet flag turns end of input and an
 * unsupported revision into a false return instead of an exception.
 */
package unnamed;

import java.io.EOFException;

public final class OggPageReader {
   public int pageSize;
   public long granulePosition;
   public int segmentCount;
   public int headerType;
   public int payloadSize;
   /**
    * 255 slots, since the segment count is read as a single unsigned byte.
    */
   public final int[] lacingValues = new int[255];
   public final ParsableBytes scratch = new ParsableBytes(255);

   public final boolean populate(ExtractorInput input, boolean quiet) throws EOFException, ParserException {
      this.headerType = 0;
      this.granulePosition = 0L;
      this.segmentCount = 0;
      this.pageSize = 0;
      this.payloadSize = 0;
      this.scratch.reset(27);
      boolean headerRead = false;

      try {
         // The 27 bytes cover the capture pattern (4), revision (1), header type (1), granule
         // position (8), three skipped 4-byte fields (12) and the segment count (1).
         headerRead = input.readFully(this.scratch.data, 0, 27, quiet);
      } catch (EOFException e) {
         if (!quiet) {
            throw e;
         }
      }

      // 1332176723 is the "OggS" capture pattern
      if (headerRead && this.scratch.readUnsignedInt() == 1332176723L) {
         if (this.scratch.readUnsignedByte() != 0) {
            if (quiet) {
               return false;
            } else {
               throw ParserException.create("unsupported bit stream revision");
            }
         } else {
            this.headerType = this.scratch.readUnsignedByte();
            this.granulePosition = this.scratch.readLittleEndianLong();
            this.scratch.readLittleEndianInt();
            this.scratch.readLittleEndianInt();
            this.scratch.readLittleEndianInt();
            this.segmentCount = this.scratch.readUnsignedByte();
            // pageSize is the header plus the segment table, e.g. 3 segments give 30; payloadSize
            // below sums the lacing values, e.g. 255, 255 and 10 give 520.
            this.pageSize = this.segmentCount + 27;
            this.scratch.reset(this.segmentCount);
            boolean segmentTableRead = false;

            try {
               segmentTableRead = input.readFully(this.scratch.data, 0, this.segmentCount, quiet);
            } catch (EOFException e) {
               if (!quiet) {
                  throw e;
               }
            }

            if (segmentTableRead) {
               for(int i = 0; i < this.segmentCount; ++i) {
                  int segmentLength = this.scratch.readUnsignedByte();
                  this.lacingValues[i] = segmentLength;
                  this.payloadSize += segmentLength;
               }

               return true;
            } else {
               return false;
            }
         }
      } else {
         return false;
      }
   }

   public final boolean seekToPageStart(ExtractorInput input, long limit) {
      // Requires that nothing has been peeked beyond the read position, since scanning peeks from
      // there.
      Preconditions.checkState(input.getPosition() == input.getPeekPosition());
      this.scratch.reset(4);

      // A limit of -1 means unbounded; otherwise a 4-byte window must fit before the limit. On a
      // match the peek is reset so the input sits at the page start; otherwise one byte is skipped
      // and the window slides on.
      while(limit == -1L || input.getPosition() + 4L < limit) {
         boolean read = false;

         try {
            read = input.peekFully(this.scratch.data, 0, 4, true);
         } catch (EOFException ignored) {
         }

         if (!read) {
            break;
         }

         this.scratch.setPosition(0);
         if (this.scratch.readUnsignedInt() == 1332176723L) {
            input.resetPeekPosition();
            return true;
         }

         input.skipFully(1);
      }

      // With no match, bytes are skipped up to the limit or the end of input before false is
      // returned.
      while((limit == -1L || input.getPosition() < limit) && input.skipOneByte() != -1) {
      }

      return false;
   }
}
