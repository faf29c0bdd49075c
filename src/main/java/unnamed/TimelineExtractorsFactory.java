package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.ForwardingExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.TrackOutput;

import java.io.IOException;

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
        Extractor[] created = extractors.createExtractors();
        for (int i = 0; i < created.length; i++) {
            created[i] = new TimedExtractor(created[i]);
        }
        return created;
    }

    public final class TimedExtractor implements Extractor {
        public final Extractor extractor;

        public TimedExtractor(Extractor extractor) {
            this.extractor = extractor;
        }

        @Override
        public boolean sniff(ExtractorInput input) throws IOException {
            return extractor.sniff(input);
        }

        @Override
        public void init(ExtractorOutput output) {
            extractor.init(new ForwardingExtractorOutput(output) {
                @Override
                public TrackOutput track(int id, int type) {
                    return new TimedTrackOutput(super.track(id, type));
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

    public final class TimedTrackOutput implements TrackOutput {
        public final TrackOutput output;
        public long lastUs = C.TIME_UNSET;

        public TimedTrackOutput(TrackOutput output) {
            this.output = output;
        }

        @Override
        public void format(Format format) {
            output.format(format);
        }

        @Override
        public void durationUs(long durationUs) {
            output.durationUs(durationUs);
        }

        @Override
        public int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart)
                throws IOException {
            return output.sampleData(input, length, allowEndOfInput, sampleDataPart);
        }

        @Override
        public void sampleData(ParsableByteArray data, int length, int sampleDataPart) {
            output.sampleData(data, length, sampleDataPart);
        }

        @Override
        public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
            if (timeline != null && timeline.startUs < 0L) {
                timeline.startUs = timeUs;
                timeline.onStart.invoke();
            }
            if (hook != null && lastUs != C.TIME_UNSET && (timeUs < lastUs - 1000000L || timeUs > lastUs + 5000000L)) {
                hook.invoke(++jumps);
            }
            lastUs = timeUs;
            output.sampleMetadata(timeUs, flags, size, offset, cryptoData);
        }
    }
}
