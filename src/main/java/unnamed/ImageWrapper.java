/*
 * Immutable RichContent holding one ImageSource, with equality, hash and string form all delegated
 * to it, e.g. toString gives Image(value=...).
 */
package unnamed;

public final class ImageWrapper implements RichContent {
    public static final ImageCompanion Companion = new ImageCompanion();
    public final ImageSource value;

    public ImageWrapper(ImageSource value) {
        this.value = value;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof ImageWrapper)) {
            return false;
        }
        return this.value.equals(((ImageWrapper) obj).value);
    }

    public final int hashCode() {
        return this.value.hashCode();
    }

    public final String toString() {
        return "Image(value=" + this.value + ')';
    }
}
