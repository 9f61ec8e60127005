package app.jalrera.android;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

// Pinch-to-zoom and pan image view used in the full-screen photo viewer.
// The ScaleGestureDetector drives scale; single-finger drag (when scale > 1) drives translation.
// fitToView() recentres and resets to the aspect-ratio-correct fit whenever the bitmap or size changes.

public final class ZoomableImageView extends AppCompatImageView
{

    public final Matrix imageMatrix;
    public final ScaleGestureDetector scaleDetector;
    public Bitmap bitmap;
    public float scale;
    public float lastX;
    public float lastY;
    // True once the current touch has panned or pinched, so lifting the finger is no click.
    public boolean gestured;

    public ZoomableImageView(final RemotePhotosActivity context) {
        super(context);
        imageMatrix = new Matrix();
        scale = 1f;
        setScaleType(ScaleType.MATRIX);
        setContentDescription("Full photo");
        setSaveEnabled(false);
        setFilterTouchesWhenObscured(true);
        scaleDetector = new ScaleGestureDetector(context, new PhotoScaleListener(this));
    }

    public final void fitToView() {
        // Before layout the size is 0, so this returns early. onSizeChanged calls it again once
        // the view is sized.
        if (this.bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        final RectF source = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        final RectF target = new RectF(0f, 0f, getWidth(), getHeight());
        imageMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        // Resets to the fitted baseline. PhotoScaleListener clamps zoom to 1..12 relative to this.
        scale = 1f;
        setImageMatrix(imageMatrix);
    }

    public final void setBitmap(final Bitmap bitmap) {
        // The same bitmap is ignored, which keeps the current zoom and pan.
        if (this.bitmap == bitmap) {
            return;
        }
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        fitToView();
    }

    @Override
    public final void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        fitToView();
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        // Every event goes to the detector first, so it sees the whole pinch sequence.
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) gestured = false;
        if (scaleDetector.isInProgress()) gestured = true;
        // Panning happens only while zoomed in and not during a pinch. At the fitted scale a drag
        // does nothing.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && scale > 1f) {
            final float dx = event.getX() - lastX;
            final float dy = event.getY() - lastY;
            imageMatrix.postTranslate(dx, dy);
            setImageMatrix(imageMatrix);
            gestured = true;
        }
        // Updated on every event, including down, so the first move's delta is measured from the
        // touch-down point. When the first finger lifts, the point is the finger that stays.
        final int pointer = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(pointer);
        lastY = event.getY(pointer);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !gestured) {
            // Calls the base click when a touch ends without a pan or pinch, so click handling and
            // accessibility still see a tap.
            super.performClick();
        }
        // Consumes every event; returning false on down would stop later move and up events
        // arriving.
        return true;
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }
}
