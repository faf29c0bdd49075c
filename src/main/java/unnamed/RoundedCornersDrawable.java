/*
 * Wraps another drawable and rounds its corners, either by clipping the canvas to a path or by
 * painting a solid color over the area outside the rounded shape. Radii are kept in an eight-value
 * array. Every setter and reset call goes through updatePaths, which rebuilds the paths from the
 * current bounds, and most then call invalidateSelf. draw picks the mode from clipMode through
 * TextUtils2.ordinalOf.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

public final class RoundedCornersDrawable extends DrawableWrapper implements CornerRadiusHolder {

    public final int clipMode;
    public final RectF bounds;
    /**
     * Eight values, an x and a y radius for each corner, in the order Path.addRoundRect reads
     * them.
     */
    public final float[] radii;

    public final float[] innerRadii;


    public final Paint paint;

    public int color;

    public boolean filterBitmap;

    public final Path clipPath;
    public final Path borderPath;
    public final RectF insetBounds;

    public RoundedCornersDrawable(Drawable drawable) {
        super(drawable);

        ListFirstUtils.checkNotNull(drawable, "Drawable cannot be null");

        this.clipMode = 1;
        this.bounds = new RectF();
        this.radii = new float[8];
        this.innerRadii = new float[8];
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, so the overlay edges are smoothed.
        this.paint = new Paint(1);
        this.color = 0;
        this.filterBitmap = false;
        this.clipPath = new Path();
        this.borderPath = new Path();
        this.insetBounds = new RectF();
    }

    @Override
    public final void onDetach() {}

    @Override
    public final void refresh() {
        updatePaths();
        invalidateSelf();
    }

    @Override
    public final void resetRadii() {
        Arrays.fill(radii, 0F);

        updatePaths();
        invalidateSelf();
    }

    @Override
    public final void draw(Canvas canvas) {
        bounds.set(getBounds());

        int clipMode = TextUtils2.ordinalOf(this.clipMode);

        Path clipPath = this.clipPath;

        switch (clipMode) {
            case 0:
                // Overlay mode: the wrapped drawable draws first, then the even-odd fill paints in
                // color only the part of the bounds rectangle outside the rounded rectangle.
                super.draw(canvas);
                Paint.Style style = Paint.Style.FILL;
                Paint paint = this.paint;

                paint.setStyle(style);

                int color = this.color;
                paint.setColor(color);

                float strokeWidth = 0;
                paint.setStrokeWidth(strokeWidth);

                boolean filterBitmap = this.filterBitmap;

                paint.setFilterBitmap(filterBitmap);
                clipPath.setFillType(Path.FillType.EVEN_ODD);
                canvas.drawPath(clipPath, paint);

                break;

            case 1:
                // Clip mode: the wrapped drawable draws inside clipPath, and restoring to the
                // saved count keeps the clip from affecting later drawing on this canvas.
                int count = canvas.save();
                canvas.clipPath(clipPath);
                super.draw(canvas);
                canvas.restoreToCount(count);

                break;

            default:
                break;
        }
    }

    @Override
    public final void setPaintFilterBitmap(boolean enabled) {
        if (filterBitmap != enabled) {
            filterBitmap = enabled;
            invalidateSelf();
        }
    }

    @Override
    public final void rebuild() {
        updatePaths();
        invalidateSelf();
    }

    @Override
    public final void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        updatePaths();
    }

    @Override
    public final void reset() {
        updatePaths();
        invalidateSelf();
    }

    @Override
    public final void invalidateCorners() {
        updatePaths();
        invalidateSelf();
    }

    @Override
    public final void setCornerRadii(float[] input) {
        float[] radii = this.radii;

        if (input == null) {
            Arrays.fill(radii, 0F);
        }
        else {
            ListFirstUtils.checkArgument("radii should have exactly 8 values", input.length == 8);
            System.arraycopy(input, 0, radii, 0, 8);
        }

        updatePaths();
        invalidateSelf();
    }

    /**
     * Both paths are emptied and rebuilt from getBounds(). With clipMode 1 the clip path holds the
     * full bounds rectangle plus the rounded rectangle, which lets the even-odd fill in draw cover
     * only the corners.
     */
    public final void updatePaths() {
        Path clipPath = this.clipPath;
        clipPath.reset();

        Path borderPath = this.borderPath;
        borderPath.reset();

        Rect bounds = getBounds();
        RectF insetBounds = this.insetBounds;
        insetBounds.set(bounds);

        insetBounds.inset(0, 0);

        int i = this.clipMode;
        if (i == 1) {
            clipPath.addRect(insetBounds, Path.Direction.CW);
        }

        Path.Direction dir = Path.Direction.CW;

        float[] radii = this.radii;
        clipPath.addRoundRect(insetBounds, radii, dir);

        insetBounds.inset(-0, -0);

        insetBounds.inset(  0.0F, 0.0F);

        int j = 0;

        // innerRadii is filled from radii first, and the border path is added only after every
        // value has been copied.
        do {
            if (j >= this.innerRadii.length) {
                float[] innerRadiuses = this.innerRadii;
                borderPath.addRoundRect(insetBounds, innerRadiuses, Path.Direction.CW);
                insetBounds.inset(-0, -0);

                return;
            }
            this.innerRadii[j] = ((this.radii[j] + 0) - 0);
            ++j;
        } while (true);
    }
}
