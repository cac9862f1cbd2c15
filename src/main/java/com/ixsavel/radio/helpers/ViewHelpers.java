package com.ixsavel.radio.helpers;

import android.graphics.Rect;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;

public final class ViewHelpers {

    private ViewHelpers() {
        // empty scope
    }

    /**
     * Expands the touch area of the given view by the given factor
     *
     * @param view   The view to expand the touch area for
     * @param factor A value larger then one specifying the factor to expand the touch area by
     */
    public static void expandTouchArea(final View view, final float factor) {
        // A factor below 1 gives negative offsets and shrinks the area. A 40 px wide view with
        // factor 1.5 gets dx 10, so it becomes 60 px wide.
        if (view != null && factor > 0) {
            final View parent = (View) view.getParent();
            if (parent != null) {
                // Posted so it runs after layout, when getHitRect returns real bounds. A reset
                // issued before it runs is overwritten by it.
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        Rect bounds = new Rect();
                        view.getHitRect(bounds);
                        Log.d("Rect", "Old touch rect: " + bounds);
                        float originalWidth = bounds.width();
                        float originalHeight = bounds.height();
                        float newWidth = originalWidth * factor;
                        float newHeight = originalHeight * factor;
                        int dx = (int) ((newWidth - originalWidth) / 2);
                        int dy = (int) ((newHeight - originalHeight) / 2);
                        bounds.top -= dy;
                        bounds.left -= dx;
                        bounds.right += dx;
                        bounds.bottom += dy;
                        Log.d("Rect", "New touch rect: " + bounds);
                        // A parent holds a single TouchDelegate, so this replaces any delegate set
                        // for a sibling view.
                        parent.setTouchDelegate(new TouchDelegate(bounds, view));
                    }
                });
            } else {
                Log.d("Rect", "View did not have a parent - ignoring");
            }
        }
    }

    /**
     * Resets the touch area of a given view after a previous call to {@link #expandTouchArea(View, float)}
     *
     * @param view The view to reset.
     */
    public static void resetTouchArea(final View view) {
        if (view != null) {
            final View parent = (View) view.getParent();
            if (parent != null) {
                // Clears whatever delegate the parent holds, even one set for another child.
                parent.setTouchDelegate(null);
                Log.d("Rect", "resetTouchArea");
            } else {
                Log.d("Rect", "resetTouchArea - ignoring");
            }
        }
    }
}
