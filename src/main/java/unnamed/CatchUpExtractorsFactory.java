package unnamed;

import androidx.media3.common.C;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.ForwardingExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;

import java.io.IOException;

/**
 * The extractors of a catch-up window: a stream that tells no duration of its own gets the
 * window's length.
 */
public final class CatchUpExtractorsFactory implements ExtractorsFactory {
    public final ExtractorsFactory extractors;
    public final long durationUs;

    public CatchUpExtractorsFactory(ExtractorsFactory extractors, long windowMs) {
        this.extractors = extractors;
        this.durationUs = windowMs * 1000L;
    }

    @Override
    public Extractor[] createExtractors() {
        Extractor[] created = extractors.createExtractors();
        for (int i = 0; i < created.length; i++) {
            created[i] = new WindowExtractor(created[i], durationUs);
        }
        return created;
    }

    /** An extractor whose seek map falls back to the window's duration. */
    public static final class WindowExtractor implements Extractor {
        public final Extractor extractor;
        public final long fallbackDuration;

        public WindowExtractor(Extractor extractor, long fallbackDuration) {
            this.extractor = extractor;
            this.fallbackDuration = fallbackDuration;
        }

        @Override
        public boolean sniff(ExtractorInput input) throws IOException {
            return extractor.sniff(input);
        }

        @Override
        public void init(ExtractorOutput output) {
            extractor.init(new ForwardingExtractorOutput(output) {
                @Override
                public void seekMap(SeekMap seekMap) {
                    // A seek map without a known duration uses the window's duration.
                    super.seekMap(new SeekMap.Unseekable(seekMap.getDurationUs() != C.TIME_UNSET
                            ? seekMap.getDurationUs() : fallbackDuration));
                }
            });
        }

        @Override
        public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
            return extractor.read(input, seekPosition);
        }

        @Override
        public void seek(long position, long timeUs) {
            extractor.seek(position, timeUs);
        }

        @Override
        public void release() {
            extractor.release();
        }

        @Override
        public Extractor getUnderlyingImplementation() {
            return extractor.getUnderlyingImplementation();
        }
    }
}
