/*
 * Runs once the ImageDecoder has read the image header, before pixel decoding.
 */
package app.jalrera.android;

import android.graphics.ImageDecoder;

// Constrains image decoding to a target max-dimension, using a software allocator.
public final class ScaledDecoderListener implements ImageDecoder.OnHeaderDecodedListener
{

    public final int maxSize;

    public ScaledDecoderListener(final int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public final void onHeaderDecoded(final ImageDecoder decoder, final ImageDecoder.ImageInfo info, final ImageDecoder.Source source) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
        // Scales the longer side down to maxSize and never up. A 4000x3000 image with maxSize 1000
        // gives ratio 0.25 and target 1000x750; smaller images keep ratio 1.
        final double ratio = Math.min(1.0, (double) maxSize / Math.max(info.getSize().getWidth(), info.getSize().getHeight()));
        // Each side is held to at least one pixel.
        decoder.setTargetSize(Math.max(1, (int) (info.getSize().getWidth() * ratio)), Math.max(1, (int) (info.getSize().getHeight() * ratio)));
    }
}
