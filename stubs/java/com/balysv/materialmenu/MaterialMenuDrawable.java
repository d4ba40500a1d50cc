// Stand-in for com.balysv.materialmenu.MaterialMenuDrawable (material-menu): a navigation icon
// drawing its state (burger, arrow, X, check) as plain lines; a state change is shown at once.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    public enum Stroke {
        REGULAR(3), THIN(2), EXTRA_THIN(1);

        final int strokeWidth;

        Stroke(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }
    }

    // Line ends per state on a 24 x 24 grid: x1, y1, x2, y2 for each line.
    private static final float[][] LINES = {
            {3, 6, 21, 6, 3, 12, 21, 12, 3, 18, 21, 18},
            {4, 12, 20, 12, 4, 12, 11, 5, 4, 12, 11, 19},
            {5, 5, 19, 19, 19, 5, 5, 19},
            {4, 12, 9, 17, 9, 17, 20, 6},
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;
    private int transformationDuration = 800;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(24 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.strokeWidth * density);
    }

    public IconState getIconState() {
        return iconState;
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    public void animateIconState(IconState state) {
        setIconState(state);
    }

    public int getTransformationDuration() {
        return transformationDuration;
    }

    /**
     * This is only stored and returned by the getter, and draw never reads it, while the library
     * uses it as the length of the icon-state animation.
     */
    public void setTransformationDuration(int duration) {
        this.transformationDuration = duration;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float scale = Math.min(b.width(), b.height()) / 24f;
        float[] line = LINES[iconState.ordinal()];
        canvas.save();
        canvas.translate(b.exactCenterX() - 12 * scale, b.exactCenterY() - 12 * scale);
        for (int i = 0; i < line.length; i += 4) {
            canvas.drawLine(line[i] * scale, line[i + 1] * scale, line[i + 2] * scale, line[i + 3] * scale, paint);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
