/*
 * Builds a two-stage card flip for a ViewAnimator. flipTransition creates an outgoing and an
 * incoming FlipAnimation that pivot on the container's centre, installs them as the animator's out
 * and in animations, and then calls showNext so the animator plays them on the two children it
 * swaps. Each frame, FlipAnimation turns its view around the vertical axis through a Camera.
 */
package com.brimemex.utility.utils.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

/**
 * View animations: a card flip between the children of a ViewAnimator.
 */
public class AnimationFactory {
    /**
     * Length of each half in milliseconds; the whole flip takes 600 ms because the incoming half
     * starts only after the outgoing half ends.
     */
    private static final long FLIP_HALF_DURATION = 300;

    public enum FlipDirection {
        LEFT_RIGHT
    }

    /**
     * Turns the current child away around the vertical axis and the next one in, then shows the
     * next child (the first after the last).
     */
    public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction) {
        // Pivot in the container's own pixels, e.g. a 400x300 animator gives (200, 150); it is
        // read when the call is made, so it uses the current size.
        float centerX = viewAnimator.getWidth() / 2f;
        float centerY = viewAnimator.getHeight() / 2f;

        Animation out = new FlipAnimation(0, 90, centerX, centerY);
        out.setDuration(FLIP_HALF_DURATION);
        out.setInterpolator(new AccelerateInterpolator());

        Animation in = new FlipAnimation(-90, 0, centerX, centerY);
        in.setDuration(FLIP_HALF_DURATION);
        // Delays the incoming half until the outgoing child reaches 90 degrees, edge-on, so the
        // two children do not turn at the same time.
        in.setStartOffset(FLIP_HALF_DURATION);
        in.setInterpolator(new DecelerateInterpolator());

        viewAnimator.setOutAnimation(out);
        viewAnimator.setInAnimation(in);
        // Must follow both setters, because showNext plays whichever out and in animations are set
        // at that moment.
        viewAnimator.showNext();
    }

    private static class FlipAnimation extends Animation {
        private final float fromDegrees;
        private final float toDegrees;
        private final float centerX;
        private final float centerY;
        private final Camera camera = new Camera();

        FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.centerX = centerX;
            this.centerY = centerY;
            // Holds the end angle after the animation finishes instead of reverting to the
            // untransformed view.
            setFillAfter(true);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix matrix = t.getMatrix();
            camera.save();
            // Linear in time, e.g. the outgoing half (0 to 90) at interpolatedTime 0.5 turns 45
            // degrees; save and restore keep the rotations of successive frames from adding up.
            camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
            camera.getMatrix(matrix);
            camera.restore();
            // Camera rotates around the view's top-left, so the centre is moved to the origin
            // before the rotation and back after, making the view turn around its centre.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
