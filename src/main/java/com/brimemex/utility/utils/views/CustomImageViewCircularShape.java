/*
 * Clips every draw of the image to a circle, rebuilt from the current width and height each time
 * onDraw runs.
 */
package com.brimemex.utility.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose content is drawn clipped to the largest circle centred in the view.
 */
public class CustomImageViewCircularShape extends ImageView {
    /**
     * Reused across draws; reset clears the previous circle before the new one is added.
     */
    private final Path clipPath = new Path();

    public CustomImageViewCircularShape(Context context) {
        super(context);
    }

    public CustomImageViewCircularShape(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageViewCircularShape(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // The radius is half the shorter side, so a 200 by 100 view gets a circle centred at (100,
        // 50) with radius 50.
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
