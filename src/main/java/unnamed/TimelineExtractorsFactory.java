/*
 * Wraps another ExtractorsFactory so that every sample time a track reports passes through
 * TimedTrackOutput first and then goes on unchanged. Each extractor is wrapped, each wrapped
 * extractor wraps the output it gets at init, and that output wraps every track it creates, so no
 * track is missed. The timeline and the jumps count belong to the factory and are shared by every
 * extractor and track it builds, while lastUs belongs to each track.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.ForwardingExtractor;
import androidx.media3.extractor.ForwardingExtractorOutput;
import androidx.media3.extractor.ForwardingTrackOutput;
import androidx.media3.extractor.TrackOutput;

import kotlin.jvm.functions.Function1;

/**
 * The extractors of a live stream. With a timeline, the first sample's time is kept in it and its
 * onStart runs. With a hook, each jump of a track's timestamps (back more than 1 s, or on more
 * than 5 s, as the live ring's parser counts them) is counted and the hook gets the count.
 */
public final class TimelineExtractorsFactory implements ExtractorsFactory {
    public final ExtractorsFactory extractors;
    public final LiveTimeline timeline;
    public final Function1 hook;
    public int jumps;

    public TimelineExtractorsFactory(ExtractorsFactory extractors, LiveTimeline timeline, Function1 hook) {
        this.extractors = extractors;
        this.timeline = timeline;
        this.hook = hook;
    }

    @Override
    public Extractor[] createExtractors() {
        // The wrapped factory's array is reused and each entry is replaced in place, so the count
        // and order of extractors stay the same.
        Extractor[] created = extractors.createExtractors();
        for (int i = 0; i < created.length; i++) {
            created[i] = new TimedExtractor(created[i]);
        }
        return created;
    }

    public final class TimedExtractor extends ForwardingExtractor {
        public TimedExtractor(Extractor extractor) {
            super(extractor);
        }

        @Override
        public void init(ExtractorOutput output) {
            super.init(new ForwardingExtractorOutput(output) {
                @Override
                public TrackOutput track(int id, int type) {
                    return new TimedTrackOutput(super.track(id, type));
                }
            });
        }
    }

    public final class TimedTrackOutput extends ForwardingTrackOutput {
        /**
         * Stays C.TIME_UNSET until this track's first sample, so a first sample is never counted
         * as a jump.
         */
        public long lastUs = C.TIME_UNSET;

        public TimedTrackOutput(TrackOutput output) {
            super(output);
        }

        @Override
        public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
            if (timeline != null && timeline.startUs < 0L) {
                timeline.startUs = timeUs;
                timeline.onStart.invoke();
            }
            // Both bounds are strict: with lastUs at 10,000,000, a time of 8,500,000 (1.5 s back)
            // or 16,000,000 (6 s on) counts, while 9,000,000 or 15,000,000 does not.
            if (hook != null && lastUs != C.TIME_UNSET && (timeUs < lastUs - 1000000L || timeUs > lastUs + 5000000L)) {
                hook.invoke(++jumps);
            }
            // lastUs moves on even after a jump, so the next sample is compared with the new time
            // and one jump is counted once.
            lastUs = timeUs;
            super.sampleMetadata(timeUs, flags, size, offset, cryptoData);
        }
    }
}
