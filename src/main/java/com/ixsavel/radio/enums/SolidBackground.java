/*
 * Six color themes, each backed by two color resources, that build solid or bottom-to-top gradient
 * GradientDrawable backgrounds on demand. The static pickers choose a theme from a fixed set or
 * from all constants, seeding the random source with the content's hash code so the same content
 * keeps getting the same theme. Each constant caches its last built solid and gradient drawables
 * through weak references, so a drawable is reused while it is still referenced elsewhere and
 * rebuilt after it has been collected.
 */
package com.ixsavel.radio.enums;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import com.ixsavel.radio.R;

import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * Enum holding solid background resources
 */
public enum SolidBackground {

    PURPLE(R.color.bg_purple, R.color.bg_gradient_purple),
    PURPLE_DARK(R.color.bg_purple_dark, R.color.bg_gradient_purple_dark),
    PURPLE_LIGHT(R.color.bg_purple_light, R.color.bg_gradient_purple_light),
    CYAN(R.color.bg_cyan, R.color.bg_gradient_cyan),
    CYAN_DARK(R.color.bg_cyan_dark, R.color.bg_gradient_cyan_dark),
    CYAN_LIGHT(R.color.bg_cyan_light, R.color.bg_gradient_cyan_light);

    private final int mSolidRes;
    private final int mGradientRes;
    /**
     * Enum constants are singletons, so these caches are shared by every caller of this theme, and
     * a cache hit hands out the same drawable instance.
     */
    private WeakReference<GradientDrawable> mSolidCache = null;
    private WeakReference<GradientDrawable> mGradientCache = null;

    // A few sets of colors to use for specific content, will pick a random one from here based on content hash code
    private static final SolidBackground[] facebookColors = new SolidBackground[]{CYAN, PURPLE, PURPLE_DARK};
    private static final SolidBackground[] twitterColors = new SolidBackground[]{PURPLE_LIGHT, CYAN_LIGHT, CYAN_DARK};

    private SolidBackground(final int solid, final int gradient) {
        mSolidRes = solid;
        mGradientRes = gradient;
    }

    // Returns a random background out of a set
    private static SolidBackground getRandomBackground(final Object content, final SolidBackground[] choices) {
        SolidBackground result;

        Random random = new Random();
        // Seeding from hashCode makes the pick repeatable for equal content. With null content the
        // Random keeps its default seed, so the pick varies.
        if (content != null) {
            random.setSeed(content.hashCode());
        }
        // Null choices means any constant may be picked, which is what getRandomBackground(Object)
        // asks for.
        if (choices == null) {
            int select = random.nextInt(SolidBackground.values().length);
            result = SolidBackground.values()[select];
        } else {
            result = choices[random.nextInt(facebookColors.length)];
        }

        Log.d("BackgroundFactory", "Random background: " + result);

        return result;
    }

    public static SolidBackground getRandomFacebookBackground(final Object content) {
        return getRandomBackground(content, facebookColors);
    }

    public static SolidBackground getRandomTwitterBackground(final Object content) {
        return getRandomBackground(content, twitterColors);
    }

    public static SolidBackground getRandomBackground(final Object content) {
        return getRandomBackground(content, null);
    }

    public Drawable getSolid(final Context context) {
        GradientDrawable drawable = null;
        if (mSolidCache != null) {
            drawable = mSolidCache.get();
            Log.d("BackgroundFactory", "Found solid drawable in cache: " + (drawable != null));
        }
        if (drawable == null) {
            drawable = new GradientDrawable();
            drawable.setColor(context.getResources().getColor(mSolidRes));
            mSolidCache = new WeakReference<GradientDrawable>(drawable);
        }
        return drawable;
    }

    public int getSolidRes() {
        return mSolidRes;
    }

    public Drawable getGradient(final Context context) {
        return getGradientWithCorners(context, null);
    }

    public Drawable getGradientWithCorners(final Context context, final float[] cornerRadii) {
        GradientDrawable drawable = null;
        if (mGradientCache != null) {
            drawable = mGradientCache.get();
            Log.d("BackgroundFactory", "Found gradientdrawable in cache: " + (drawable != null));
        }
        if (drawable == null) {
            // Colors run from the solid color at the bottom to the gradient color at the top.
            drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{context.getResources().getColor(mSolidRes), context.getResources().getColor(mGradientRes)});
            drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            mGradientCache = new WeakReference<GradientDrawable>(drawable);
        }

        // The radii are set on the shared cached drawable, so they stay for later callers.
        // getGradient passes null and leaves any earlier radii in place.
        if (cornerRadii != null) {
            drawable.setCornerRadii(cornerRadii);
        }

        return drawable;
    }


}
