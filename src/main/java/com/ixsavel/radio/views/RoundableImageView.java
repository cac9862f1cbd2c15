/*
 * Shows an image masked to a rounded rectangle, a rectangle with only its top corners rounded, or
 * a circle, and outlines the mask. init reads the mask mode, radius, stroke, padding and fill flag
 * from XML attributes and creates the paints, path and rect once. onDraw rebuilds the path on
 * every draw from the canvas clip bounds, clips the image to it, and then strokes its outline.
 * Masking happens only in software rendering when an image is set; otherwise the image is drawn
 * plainly.
 */
package com.ixsavel.radio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsavel.radio.R;

public class RoundableImageView extends SimpleDraweeView{

    private static enum MaskMode {
        NONE, ROUND_RECT, ROUND_RECT_TOP, CIRCLE;
    }

    private Paint mFillPaint;
    private Paint mStrokePaint = null;
    private MaskMode mMode = MaskMode.NONE;

    private Path mClipPath = null;
    private RectF mClipRect = null;
    private int mPadding = 0;

    private int mCornerRadius = 20;
    private int mStrokeWidth = 3;
    private int mStrokeColor = 0xFFFFFFFF;

    private float[] mCorners = null;

    private boolean mFillStroke = false;


    public RoundableImageView(Context context) {
        super(context);
        init(null);
    }

    public RoundableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // In edit mode nothing is created, but the mode stays NONE, so onDraw never touches the
        // null path, rect or paints.
        if (!isInEditMode()) {
            if (attrs != null) {
                TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundableNetworkImageView);

                int mode = a.getInt(2, 0);
                // The stored integer must be 0 to 3, matching the enum order, or the array lookup
                // throws.
                mMode = MaskMode.values()[mode];
                mCornerRadius = a.getDimensionPixelSize(0, getContext().getResources().getDimensionPixelSize(R.dimen.defalt_corner_radius));
                mStrokeWidth = a.getDimensionPixelSize(4, 3);
                // Padding is at least the stroke width: with padding 0 and stroke 3, padding
                // becomes 3.
                mPadding = Math.max(a.getDimensionPixelSize(3, 0), mStrokeWidth);
                mFillStroke = a.getBoolean(1, false);
                mStrokeColor = a.getColor(5, 0xffffffff);

                a.recycle();
            }

            // The first four entries are the x and y radii of the top-left and top-right corners;
            // the bottom ones are zero, which gives ROUND_RECT_TOP its shape.
            mCorners = new float[]{mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius, 0, 0, 0, 0};

            mFillPaint = new Paint();
            mFillPaint.setAntiAlias(true);
            // The fill uses the stroke color, so with mFillStroke the masked area behind the image
            // shows that color.
            mFillPaint.setColor(mStrokeColor);

            mStrokePaint = new Paint();
            mStrokePaint.setAntiAlias(true);
            mStrokePaint.setColor(mStrokeColor);
            mStrokePaint.setStrokeWidth(mStrokeWidth);
            mStrokePaint.setStyle(Paint.Style.STROKE);

            mClipPath = new Path();
            mClipRect = new RectF();

            // A software layer keeps the canvas from being hardware accelerated, which onDraw
            // requires before it clips.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    private boolean hasImage() {
        return super.getDrawable() != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMode == MaskMode.NONE) {
            super.onDraw(canvas);
        } else {
            if (hasImage() && !canvas.isHardwareAccelerated()) {
                Rect cr = canvas.getClipBounds();

                // Each side moves in by half the padding, using integer division: with clip bounds
                // 0,0,100,100 and padding 4, the rect is 2,2,98,98.
                mClipRect.set(cr.left + mPadding / 2,
                        cr.top + mPadding / 2,
                        cr.right - mPadding / 2,
                        cr.bottom - mPadding / 2);

                mClipPath.reset();
                switch (mMode) {

                    case ROUND_RECT:
                        mClipPath.addRoundRect(mClipRect, mCornerRadius, mCornerRadius, Path.Direction.CCW);
                        break;

                    case ROUND_RECT_TOP:
                        mClipPath.addRoundRect(mClipRect, mCorners, Path.Direction.CCW);
                        break;

                    case CIRCLE:
                        // The radius is half the shorter side, so a 96 by 80 rect gives a circle
                        // of radius 40.
                        mClipPath.addCircle(mClipRect.centerX(), mClipRect.centerY(),
                                Math.min(mClipRect.width() / 2f, mClipRect.height() / 2f), Path.Direction.CCW);
                        break;
                }

                // Save and restore limit the clip to the fill and the image, so the outline drawn
                // afterwards is not cut off by it.
                canvas.save();
                canvas.clipPath(mClipPath);
                if (mFillStroke) {
                    canvas.drawRect(cr, mFillPaint);
                }
                super.onDraw(canvas);
                canvas.restore();

                canvas.drawPath(mClipPath, mStrokePaint);
            } else {
                super.onDraw(canvas);
            }
        }
    }
}
