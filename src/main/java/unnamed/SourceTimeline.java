package unnamed;

/**
 * Timeline that puts its own media item into every window it fills.
 */
public final class SourceTimeline extends WrappingTimeline {
    public final SourceMediaItem source;

    public SourceTimeline(MediaTimeline timeline, SourceMediaItem source) {
        super(timeline);
        this.source = source;
    }

    @Override
    public final TimelineWindow fillWindow(int windowIndex, TimelineWindow window, long defaultPositionUs) {
        // The wrapped timeline fills the window first, then its media item is replaced with this
        // timeline's source.
        super.fillWindow(windowIndex, window, defaultPositionUs);
        MediaLocation location = (window.mediaItem = source).location;
        return window;
    }
}
