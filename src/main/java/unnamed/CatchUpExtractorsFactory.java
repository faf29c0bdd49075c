/*
 * Wraps a delegate factory so that every extractor it creates reports a fallback duration for
 * streams that lack one. createExtractors replaces each delegate extractor in place with a
 * WindowExtractor. Each WindowExtractor intercepts init to slip a forwarding output between the
 * extractor and the real output, and that output rewrites every seek map on its way through.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.ForwardingExtractor;
import androidx.media3.extractor.ForwardingExtractorOutput;
import androidx.media3.extractor.SeekMap;

/**
 * The extractors of a catch-up window: a stream that tells no duration of its own gets the
 * window's length.
 */
public final class CatchUpExtractorsFactory implements ExtractorsFactory {
    public final ExtractorsFactory extractors;
    public final long durationUs;

    public CatchUpExtractorsFactory(ExtractorsFactory extractors, long windowMs) {
        this.extractors = extractors;
        // The window arrives in milliseconds and is kept in microseconds, the unit SeekMap uses: a
        // 7,200,000 ms window gives 7,200,000,000 µs.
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
    public static final class WindowExtractor extends ForwardingExtractor {
        public final long fallbackDuration;

        public WindowExtractor(Extractor extractor, long fallbackDuration) {
            super(extractor);
            this.fallbackDuration = fallbackDuration;
        }

        @Override
        public void init(ExtractorOutput output) {
            super.init(new ForwardingExtractorOutput(output) {
                @Override
                public void seekMap(SeekMap seekMap) {
                    // A seek map without a known duration uses the window's duration.
                    super.seekMap(new SeekMap.Unseekable(seekMap.getDurationUs() != C.TIME_UNSET
                            ? seekMap.getDurationUs() : fallbackDuration));
                }
            });
        }
    }
}
