/*
 * Image size candidate ranked by pixel count, with a one-bit flag taken from the decode options.
 */
package unnamed;

public final class ScaledSizeCandidate extends ImageSizeBase implements Comparable {
    public final int flagBit;
    public final int pixelCount;

    public ScaledSizeCandidate(int sourceIndex, ImageSource imageSource, int itemIndex, DecodeOptions decodeOptions, int flags) {
        super(sourceIndex, imageSource, itemIndex);
        int pixels;
        // 1 when BitFlags.isSet accepts the given flags against the decode options' flags, else 0.
        this.flagBit = BitFlags.isSet(flags, decodeOptions.flags) ? 1 : 0;
        ImageDimensions imageDimensions = this.dimensions;
        // A -1 width or height marks an unknown size and yields -1 pixels; e.g. 640 by 480 gives
        // 307200.
        if (imageDimensions.width == -1 || imageDimensions.height == -1) {
            pixels = -1;
        } else {
            pixels = imageDimensions.width * imageDimensions.height;
        }
        this.pixelCount = pixels;
    }

    @Override // unnamed.ImageSizeBase
    public final int getFlagBit() {
        return this.flagBit;
    }

    @Override // unnamed.ImageSizeBase
    public final boolean matchesKind(ImageSizeBase imageSizeBase) {
        return false;
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        ScaledSizeCandidate other = (ScaledSizeCandidate) obj;
        // Sorts ascending by pixel count, so unknown sizes (-1) come before any nonnegative count.
        return Integer.compare(this.pixelCount, other.pixelCount);
    }
}
