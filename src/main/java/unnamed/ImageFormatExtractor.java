/*
 * Recognises AVIF or WebP still images: sniff peeks at fixed offsets for two container tags, while
 * init, read and seek pass unchanged to a SingleSampleExtractor built with the matching image MIME
 * type. The variant given at construction picks both the delegate's MIME type and the signature
 * that sniff checks. One four-byte ParsableByteArray is reused as scratch for every tag
 * comparison.
 */
package unnamed;

public final class ImageFormatExtractor implements Extractor {
   public final int variant;
   public final SingleSampleExtractor delegate;
   public final ParsableByteArray buffer;

   public ImageFormatExtractor(int variant) {
      this.variant = variant;
      // Variant 1 builds a WebP delegate and any other value builds an AVIF one; four bytes hold
      // exactly one unsigned 32-bit tag.
      switch (variant) {
         case 1: {
            this.buffer = new ParsableByteArray(4);
            this.delegate = new SingleSampleExtractor(-1, -1, "image/webp");
            break;
         }
         default: {
            this.buffer = new ParsableByteArray(4);
            this.delegate = new SingleSampleExtractor(-1, -1, "image/avif");
            break;
         }
      }
   }

   @Override
   public final boolean sniff(final ExtractorInput extractorInput) {
      switch (this.variant) {
         // Variant 0 checks AVIF and any other value checks WebP. Each peek is preceded by
         // reset(4), so readUnsignedInt reads the newly peeked tag from position 0.
         case 0: {
            // AVIF: an "ftyp" box whose major brand is "avif"
            final ParsableByteArray buffer = this.buffer;
            // The input must be a DefaultExtractorInput, or this cast throws ClassCastException.
            final DefaultExtractorInput streamReader = (DefaultExtractorInput)extractorInput;
            // The first four bytes are skipped unchecked, so the tags compared sit at offsets 4
            // and 8.
            streamReader.advancePeekPosition(4, false);
            buffer.reset(4);
            streamReader.peekFully(buffer.data, 0, 4, false);
            if (buffer.readUnsignedInt() == 1718909296L) {
               buffer.reset(4);
               streamReader.peekFully(buffer.data, 0, 4, false);
               if (buffer.readUnsignedInt() == 1635150182L) {
                  return true;
               }
            }
            // A mismatch on the first tag returns false without peeking at the second.
            return false;
         }
         default: {
            // WebP: a "RIFF" header followed by the "WEBP" form type
            final ParsableByteArray buffer2 = this.buffer;
            buffer2.reset(4);
            final byte[] data2 = buffer2.data;
            final DefaultExtractorInput streamReader2 = (DefaultExtractorInput)extractorInput;
            // Here the tags compared sit at offsets 0 and 8, and the four bytes between them are
            // skipped unchecked.
            streamReader2.peekFully(data2, 0, 4, false);
            if (buffer2.readUnsignedInt() == 1380533830L) {
               streamReader2.advancePeekPosition(4, false);
               buffer2.reset(4);
               streamReader2.peekFully(buffer2.data, 0, 4, false);
               if (buffer2.readUnsignedInt() == 1464156752L) {
                  return true;
               }
            }
            return false;
         }
      }
   }

   @Override
   public final void init(final ExtractorOutput extractorOutput) {
      // Both branches are identical here and in read and seek, so every variant delegates in the
      // same way.
      switch (this.variant) {
         case 0: {
            this.delegate.init(extractorOutput);
            break;
         }
         default: {
            this.delegate.init(extractorOutput);
            break;
         }
      }
   }

   @Override
   public final int read(final ExtractorInput extractorInput, final PositionHolder positionHolder) {
      switch (this.variant) {
         case 0: {
            return this.delegate.read(extractorInput, positionHolder);
         }
         default: {
            return this.delegate.read(extractorInput, positionHolder);
         }
      }
   }

   @Override
   public final void seek(final long n, final long n2) {
      switch (this.variant) {
         case 0: {
            this.delegate.seek(n, n2);
            break;
         }
         default: {
            this.delegate.seek(n, n2);
            break;
         }
      }
   }

   @Override
   public final void release() {
      // Release does nothing for any variant, and the delegate is not released here.
      switch (this.variant) {
         case 0: {
            break;
         }
         default: {
            break;
         }
      }
   }

   private void onReset() {
   }

   private void onRelease() {
   }
}
