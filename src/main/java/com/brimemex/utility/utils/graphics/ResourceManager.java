package com.brimemex.utility.utils.graphics;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * Builds background drawables (rectangles, colour selectors) and sets them on views.
 */
public class ResourceManager {

    public static void setDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setDrawable(View view, int[] colors) {
        view.setBackground(createRectangleShape(colors, null, null));
    }

    /**
     * One color fills the rectangle, more make a gradient along orientation (top to bottom when
     * null). borderRadius holds one radius for all corners or four: top-left, top-right,
     * bottom-right, bottom-left, in pixels.
     */
    public static GradientDrawable createRectangleShape(int[] colors, GradientDrawable.Orientation orientation, int[] borderRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        if (colors != null && colors.length == 1) {
            drawable.setColor(colors[0]);
        } else if (colors != null && colors.length > 1) {
            drawable.setOrientation(orientation != null ? orientation : GradientDrawable.Orientation.TOP_BOTTOM);
            drawable.setColors(colors);
        }
        if (borderRadius != null && borderRadius.length > 0) {
            float[] radii = new float[8];
            for (int i = 0; i < radii.length; i++)
                radii[i] = borderRadius[borderRadius.length >= 4 ? i / 2 : 0];
            drawable.setCornerRadii(radii);
        }
        return drawable;
    }

    /**
     * e.g. ("#AAAAAA", "80") gives the color #80AAAAAA.
     */
    public static int createAARRGGBBColor(String rgbColor, String alpha) {
        return Color.parseColor("#" + alpha + rgbColor.replace("#", ""));
    }

    /**
     * The first state set that matches a view's state picks its drawable.
     */
    public static Drawable createSelectorsWithStates(int[][] states, Drawable[] drawables) {
        StateListDrawable selector = new StateListDrawable();
        for (int i = 0; i < states.length; i++)
            selector.addState(states[i], drawables[i]);
        return selector;
    }
}
