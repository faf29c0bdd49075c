/*
 * Draws a stroked border around the drawable's bounds, as a plain rectangle or, when the resolved
 * corner shape is rounded, as a rounded rectangle whose radii grow with stroke width and padding.
 * On every draw the optional ShapeProvider is asked for a CornerShape from the layout direction
 * and the bounds passed through MathUtils.toDip, and the result replaces the shape field. The
 * shared path and rect are reset and refilled each time, and all stroke settings live on one
 * Paint. setAlpha scales the border color's own alpha by the requested alpha, and getOpacity reads
 * the paint's alpha back.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class BorderDrawable extends Drawable {

    public final Context context;
    public ShapeProvider shapeProvider;
    public final float edgeOffset;
    public float borderPadding;
    public BorderStyle borderStyle;
    public int borderColor;
    public final Paint paint;
    public final RectF rect;
    public final Path path;
    public float borderWidth;
    public CornerShape shape;

    public BorderDrawable(Context context, ShapeProvider shapeProvider) {
        this.context = context;
        this.shapeProvider = shapeProvider;
        // Fixed amount subtracted from the outward inset computed in draw.
        this.edgeOffset = 0.8f;
        this.borderPadding = 0f;
        this.borderStyle = BorderStyle.SOLID;
        this.borderColor = Color.BLACK;
        this.borderWidth = 0f;

        // Flag 1 is Paint.ANTI_ALIAS_FLAG, so the stroke edges are antialiased.
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(0f);
        // With the default SOLID style createDashEffect returns null, so the stroke starts without
        // a dash effect.
        paint.setPathEffect(createDashEffect(borderStyle, 0f));
        this.paint = paint;
        this.rect = new RectF();
        this.path = new Path();
    }

    /**
     * A zero radius stays zero so square corners stay square; any other radius is widened to
     * follow the enlarged rect, e.g. radius 8, width 4, padding 2 gives 8 + 2 + 2 = 12.
     */
    public static float computeCornerRadius(float radius, float borderWidth, float borderPadding) {
        if (radius == 0.0f) {
            return 0.0f;
        } else {
            return radius + (borderWidth * 0.5f) + borderPadding;
        }
    }

    /**
     * Interval arrays alternate on and off lengths: case 1 uses three times the width (width 2
     * gives 6, 6, 6, 6), case 2 uses the width itself (width 2 gives 2, 2, 2, 2).
     */
    public static DashPathEffect createDashEffect(BorderStyle style, float borderWidth) {
        // ordinal 0 is SOLID; 1 and 2 use long and short dashes
        switch (style.ordinal()) {
            case 0:
                return null;
            case 1:
                float dashLength = 3f * borderWidth;
                return new DashPathEffect(new float[]{dashLength, dashLength, dashLength, dashLength}, 0F);
            case 2:
                float dotLength = borderWidth;
                return new DashPathEffect(new float[]{dotLength, dotLength, dotLength, dotLength}, 0F);
        }
        // Any other ordinal is reported through Logs.unexpectedBranch and gets no dash effect.
        Logs.unexpectedBranch();
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        // Dereferences canvas so a null canvas fails here.
        canvas.getClass();
        // A zero width draws nothing and skips shape resolution, so the shape field keeps its
        // value from the last drawn frame.
        if (this.borderWidth == 0.0F) {
            return;
        }

        Path path = this.path;
        path.reset();

        CornerShape shape = null;
        ShapeProvider shapeProvider = this.shapeProvider;
        if (shapeProvider != null) {
            int layoutDirection = getLayoutDirection();
            float width = MathUtils.toDip(getBounds().width());
            float height = MathUtils.toDip(getBounds().height());
            shape = shapeProvider.resolve(layoutDirection, this.context, width, height);
        }

        // Overwritten on every non-empty draw; it becomes null when no provider is set.
        this.shape = shape;

        Rect bounds = getBounds();
        RectF rect = this.rect;
        rect.set(bounds);

        // The rect grows outward by half the stroke plus padding, less edgeOffset: width 4 and
        // padding 0 give 2 - 0.8 = 1.2 on each side, while width 1 gives -0.3, which shrinks it.
        float inset = -edgeOffset + (borderWidth * 0.5F + borderPadding);
        rect.top -= inset;
        rect.bottom += inset;
        rect.left -= inset;
        rect.right += inset;

        CornerShape shape1 = this.shape;
        Paint paint = this.paint;
        // A missing shape or one that is not rounded falls back to a plain rectangle.
        if (shape1 == null || !shape1.isRounded()) {
            path.addRect(rect, Path.Direction.CW);
            canvas.drawPath(path, paint);
        } else {
            Point2F topLeft = this.shape != null ? this.shape.topLeft.toPoint() : new Point2F(0f, 0f);
            Point2F topRight = this.shape != null ? this.shape.topRight.toPoint() : new Point2F(0f, 0f);
            Point2F bottomLeft = this.shape != null ? this.shape.bottomLeft.toPoint() : new Point2F(0f, 0f);
            Point2F bottomRight = this.shape != null ? this.shape.bottomRight.toPoint() : new Point2F(0f, 0f);

            // Order follows Path.addRoundRect: top-left, top-right, bottom-right, bottom-left,
            // each as an x radius then a y radius.
            float[] radii = new float[]{
                    computeCornerRadius(topLeft.x, this.borderWidth, this.borderPadding),
                    computeCornerRadius(topLeft.y, this.borderWidth, this.borderPadding),
                    computeCornerRadius(topRight.x, this.borderWidth, this.borderPadding),
                    computeCornerRadius(topRight.y, this.borderWidth, this.borderPadding),
                    computeCornerRadius(bottomRight.x, this.borderWidth, this.borderPadding),
                    computeCornerRadius(bottomRight.y, this.borderWidth, this.borderPadding),
                    computeCornerRadius(bottomLeft.x, this.borderWidth, this.borderPadding),
                    computeCornerRadius(bottomLeft.y, this.borderWidth, this.borderPadding)
            };

            path.addRoundRect(rect, radii, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public int getOpacity() {
        int alpha = this.paint.getAlpha();
        // Alpha 255 is OPAQUE, 1 to 254 is TRANSLUCENT, 0 is TRANSPARENT.
        return alpha == 255 ? PixelFormat.OPAQUE : (1 <= alpha && alpha < 255 ? PixelFormat.TRANSLUCENT : PixelFormat.TRANSPARENT);
    }

    @Override
    public void setAlpha(int alpha) {
        // The two alphas multiply: an opaque border color with alpha 128 gives 128 / 255 * 1 * 255
        // = 128, while a color alpha of 128 halves that again to about 64.
        float colorAlpha = Color.alpha(this.borderColor) / 255.0F;
        float drawAlpha = alpha / 255.0F * colorAlpha;
        int i = ConverterFactory.roundToInt(drawAlpha * 255f);
        this.paint.setAlpha(i);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
