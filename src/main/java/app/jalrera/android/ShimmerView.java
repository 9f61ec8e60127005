/*
 * onSizeChanged builds the rounded path and the gradient shader for the current size, and onDraw
 * uses both. It fills the path, then draws a gradient strip clipped to it. Each onDraw requests
 * another frame, so the view keeps redrawing while it is drawn.
 */
package app.jalrera.android;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;

// Skeleton placeholder: a filled rounded shape with a horizontal gradient
// sliding across it on each frame to simulate a shimmer loading effect.

public final class ShimmerView extends View
{

    public final Paint fillPaint;
    public final Paint shimmerPaint;
    public final Path clipPath;
    public final RectF bounds;
    public final int shimmerColor;

    public ShimmerView(final MainActivity context) {
        super(context);
        // Paint.ANTI_ALIAS_FLAG smooths the rounded edges.
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.shimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.clipPath = new Path();
        this.bounds = new RectF();
        fillPaint.setColor(UiFactory.surfaceColor);
        this.shimmerColor = UiFactory.highlightColor;
        setSaveEnabled(false);
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(this.clipPath, this.fillPaint);
        final float shimmerWidth = getWidth() * 0.55f;
        // The offset sweeps linearly over a 1200 ms cycle, from minus the strip width up to the
        // view width. For width 200 the strip is 110 wide, and at 600 ms the offset is 0.5 times
        // 310 minus 110, which is 45.
        final float offset = ((SystemClock.uptimeMillis() % 1200L) / 1200.0f * (getWidth() + shimmerWidth) + (-shimmerWidth));
        // Save and restore confine the clip and the translation to the strip, leaving the canvas
        // as it was for later drawing.
        final int saveCount = canvas.save();
        canvas.clipPath(this.clipPath);
        canvas.translate(offset, 0f);
        canvas.drawRect(0f, 0f, shimmerWidth, getHeight(), this.shimmerPaint);
        canvas.restoreToCount(saveCount);
        this.postInvalidateOnAnimation();
    }

    @Override
    public final void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A radius of half the height makes both ends fully round.
        final float radius = height / 2.0f;
        this.bounds.set(0f, 0f, width, height);
        this.clipPath.reset();
        this.clipPath.addRoundRect(this.bounds, radius, radius, Path.Direction.CW);
        // Masks off the alpha byte, giving the same colour fully transparent, so the strip fades
        // out toward both of its edges.
        final int transparent = shimmerColor & 0xFFFFFF;
        // The gradient spans the same 0.55 width as the strip drawn in onDraw. CLAMP holds the
        // edge colours beyond that width.
        this.shimmerPaint.setShader(new LinearGradient(0f, 0f, width * 0.55f, 0f,
                new int[]{transparent, this.shimmerColor, transparent},
                new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP));
    }
}
