/*
 * Routes an encoded image to a decoder by its detected format, using the decoders held in a
 * DefaultDecoderSet. JPEG goes to the platform decoder and is wrapped with its rotation and EXIF
 * orientation. GIF and animated WebP need known dimensions and then use a custom decoder for that
 * format, if one is registered. Binary XML goes to an optional XML decoder, unknown formats throw
 * DecodeFailure, and other formats take the static image path.
 */
package unnamed;

public final class FormatDecoder implements ImageDecodeHandler {

    public final DefaultDecoderSet decoder;

    public FormatDecoder(DefaultDecoderSet decoder) {
        this.decoder = decoder;
    }

    @Override
    public final DecodeResult decode(EncodedImageData encodedImage, int length, ImageQuality qualityInfo,
            DecodeOptions options) {
        // ensureMetadata is called before each read of format, rotation, orientation, width and
        // height so those fields are filled in before use.
        encodedImage.ensureMetadata();
        ImageFormatType imageFormat = encodedImage.format;
        Boolean bool = Boolean.FALSE;
        options.getClass();
        if (imageFormat == KnownImageFormats.JPEG) {
            DefaultDecoderSet animatedImageDecoder = this.decoder;
            ClosableReference animatedImageResult = animatedImageDecoder.platformDecoder.decodeJpeg(encodedImage,
                    options.bitmapConfig, length, null);
            BaseDecodedImage decodedImage;
            try {
                encodedImage.ensureMetadata();
                int rotation = encodedImage.rotationAngle;
                encodedImage.ensureMetadata();
                decodedImage = new StaticDecodedImage(animatedImageResult, qualityInfo, rotation,
                        encodedImage.exifOrientation);
                // The flag is recorded only when is_rounded is among the supported extras.
                if (BaseDecodedImage.SUPPORTED_EXTRAS.contains("is_rounded")) {
                    decodedImage.extras.put("is_rounded", bool);
                }
            } catch (Throwable th) {
                // If wrapping fails, the decoded reference is closed before rethrowing.
                ClosableReference.closeSafely(animatedImageResult);
                throw th;
            }
            // On success the local reference is also closed, after the image has been built from
            // it.
            animatedImageResult.close();
            return decodedImage;
        }
        if (imageFormat != KnownImageFormats.GIF && imageFormat != KnownImageFormats.WEBP_ANIMATED) {
            if (imageFormat != KnownImageFormats.BINARY_XML) {
                if (imageFormat == ImageFormatType.UNKNOWN) {
                    throw new DecodeFailure("unknown image format", encodedImage);
                }
                return this.decoder.decodeStaticImage(encodedImage, options);
            }
            ImageDecodeHandler decoder = this.decoder.xmlDecoder;
            if (decoder != null) {
                return decoder.decode(encodedImage, length, qualityInfo, options);
            }
            // With no XML decoder configured, binary XML yields null rather than an error.
            return null;
        }
        encodedImage.ensureMetadata();
        // A width or height of -1 sends GIF and animated WebP to the DecodeFailure below instead
        // of to any decoder.
        if (encodedImage.width != -1) {
            encodedImage.ensureMetadata();
            if (encodedImage.height != -1) {
                ImageDecodeHandler decoder2 = (ImageDecodeHandler) this.decoder.customDecoders.get(imageFormat);
                options.getClass();
                // Without a custom decoder for this format, the animated image falls back to the
                // static path.
                return decoder2 != null
                        ? decoder2.decode(encodedImage, length, qualityInfo, options)
                        : this.decoder.decodeStaticImage(encodedImage, options);
            }
        }
        throw new DecodeFailure(imageFormat.name.concat(" image width or height is incorrect"), encodedImage);
    }
}
