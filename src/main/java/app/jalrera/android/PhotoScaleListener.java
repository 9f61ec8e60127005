/*
 * Works on the ZoomableImageView's shared matrix and scale field. Each scale event updates both
 * and reapplies the matrix to the view.
 */
package app.jalrera.android;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

// Pinch-to-zoom: scales around the focal point, keeping the scale between 1x and 12x of the fitted image.

public final class PhotoScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final ZoomableImageView imageView;

    public PhotoScaleListener(final ZoomableImageView imageView) {

        this.imageView = imageView;
    }

    @Override
    public final boolean onScale(final ScaleGestureDetector detector) {

        final ZoomableImageView view = this.imageView;
        final float factor = detector.getScaleFactor() * view.scale;
        // Only the ratio between the clamped new scale and the current one is posted. For example,
        // scale 10 with factor 1.5 clamps to 12 and posts 1.2; at a limit the ratio is 1.
        final float newScale = Math.max(1f, Math.min(12f, factor));
        view.imageMatrix.postScale(newScale / view.scale, newScale / view.scale, detector.getFocusX(), detector.getFocusY());
        view.scale = newScale;
        view.setImageMatrix(view.imageMatrix);
        return true;
    }
}
