/*
 * Frame layout that clips its content to rounded corners. Each draw renders the children into an
 * offscreen ARGB bitmap, erases the corner areas with an alpha mask drawn in CLEAR mode, and
 * copies the result onto the real canvas. The mask is built once per size and reused until the
 * width or height changes.
 */
package com.obleno.obfuscated.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class RoundedFrameLayout extends FrameLayout {
	/**
	 * Anti-aliased paint for copying the finished offscreen bitmap onto the real canvas.
	 */
	public Paint p;
	/**
	 * CLEAR transfer mode: drawing the mask with this paint erases the offscreen pixels wherever
	 * the mask has alpha.
	 */
	public Paint paint;
    public Bitmap mask;
    /**
     * Corner radius converted from dp to pixels; at density 2.0, 10 dp becomes 20 px.
     */
    public float cornerRadiusPx;
    public float cornerRadius = 10;

    public RoundedFrameLayout(final Context context, float cornerRadius) {
        super(context);
        this.cornerRadius = cornerRadius;
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Roundness of corner looks the same on any screen size
        cornerRadiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, dm);
        p = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // A ViewGroup skips drawing unless this flag is cleared
        setWillNotDraw(false);

    }


    @Override
    public void draw(Canvas canvas) {


        // A new bitmap the size of the view is allocated on every draw.
        Bitmap offscreenBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);
        super.draw(offscreenCanvas);

        // The finished mask is opaque only outside the rounded rectangle, so the CLEAR paint
        // removes just the four corners.
        if (mask == null || mask.getWidth() != getWidth() || mask.getHeight() != getHeight()) {
            int w = getWidth();
            int h = getHeight();
            Bitmap maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
            Canvas maskCanvas = new Canvas(maskBitmap);
            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setColor(Color.WHITE);
            maskCanvas.drawRect(0, 0, w, h, maskPaint);

            // Clear the rounded interior so only the corners remain in the mask
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            RectF rect = new RectF(0, 0, w, h);
            maskCanvas.drawRoundRect(rect, cornerRadiusPx, cornerRadiusPx, maskPaint);
            mask = maskBitmap;
        }

        offscreenCanvas.drawBitmap(mask, 0f, 0f, paint);
        canvas.drawBitmap(offscreenBitmap, 0f, 0f, p);
    }
}
