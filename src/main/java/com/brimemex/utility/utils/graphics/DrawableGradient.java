/*
 * Configures this GradientDrawable subclass as a rectangle, oval or ring. Each setter sets the
 * shape, maps the caller's gradient code through getGradiantType, applies corner radii and stroke,
 * then turns a transparency percentage into alpha through SetTransparency. Any exception inside a
 * setter is printed rather than thrown.
 */
package com.brimemex.utility.utils.graphics;

import android.graphics.drawable.GradientDrawable;

public class DrawableGradient extends GradientDrawable {

	GradientDrawable.Orientation gradiantOrientationType = Orientation.BOTTOM_TOP;
	public static final int LINEAR_GRADIENT = 1;
	public static final int RADIAL_GRADIENT = 2;
	public static final int SWEEP_GRADIENT = 3;

	public static final int TOP_BOTTOM = 1;
	public static final int BOTTOM_TOP = 2;
	public static final int LEFT_RIGHT = 3;
	public static final int RIGHT_LEFT = 4;

	DrawableGradient(String[] colorsInHex) {

	}

	DrawableGradient() {

	}

	DrawableGradient(GradientDrawable.Orientation orientation, int[] colors) {
		super(orientation, colors);
	}

	/**
	 * Each of the four values in roundedCorners is repeated as an x and a y radius, giving the
	 * eight values that setCornerRadii takes. An array shorter than four throws inside the try,
	 * which prints it and leaves shape and gradient type already applied. Returns this so calls
	 * can be chained.
	 */
	public DrawableGradient setRectangularshape(float[] roundedCorners, int direction,
												int transparency, int strokeWidth, int strokeColor, int dashGap) {
		try {

			this.setShape(GradientDrawable.RECTANGLE);
			this.setGradientType(getGradiantType(direction));
			this.setCornerRadii(new float[] { roundedCorners[0],
					roundedCorners[0], roundedCorners[1], roundedCorners[1],
					roundedCorners[2], roundedCorners[2], roundedCorners[3],
					roundedCorners[3] });
			this.setStroke(strokeWidth, strokeColor, strokeWidth, dashGap);
			this.SetTransparency(transparency);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	public void setOvalshape(float[] roundedCorners, int direction,
			int transparency, int strokeWidth, int strokeColor, int dashWidth,
			int dashGap) {
		try {

			this.setShape(GradientDrawable.OVAL);
			this.setGradientType(getGradiantType(direction));
			// Unlike the rectangle setter, the array is passed unchanged, so it must already hold
			// eight values as x,y pairs.
			this.setCornerRadii(roundedCorners);
			this.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
			this.SetTransparency(transparency);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setRingshape(int cornerRadius, int direction, int transparency,
			int strokeWidth, int strokeColor, int dashWidth, int dashGap) {
		try {

			this.setShape(GradientDrawable.RING);
			this.setGradientType(getGradiantType(direction));
			this.setCornerRadius(cornerRadius);
			this.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
			this.SetTransparency(transparency);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SetTransparency(int percentvalue) {
		// Inverts a percentage into a 0–255 alpha with integer arithmetic: 0 gives 255 (opaque),
		// 100 gives 0, and 40 gives 255 - 10200/100 = 153.
		int i = 255 - percentvalue * 255 / 100;
		this.setAlpha(i);
	}

	public int getGradiantType(int type) {
		switch (type) {
		// radial requests are drawn as a linear gradient
		case LINEAR_GRADIENT:
		case RADIAL_GRADIENT:
			return GradientDrawable.LINEAR_GRADIENT;
		case SWEEP_GRADIENT:
			return GradientDrawable.SWEEP_GRADIENT;
		// Any code other than the three constants also falls back to a linear gradient.
		default:
			return GradientDrawable.LINEAR_GRADIENT;

		}

	}

}
