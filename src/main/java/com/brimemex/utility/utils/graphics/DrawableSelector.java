/*
 * Extends DrawableGradient with helpers that build state-dependent resources. These are a
 * StateListDrawable that chooses among pressed, selected and normal drawables, a ColorStateList
 * for pressed and normal text colors, and a converter from color strings to int colors.
 */
package com.brimemex.utility.utils.graphics;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class DrawableSelector extends DrawableGradient {

	int textColors[];

	public DrawableSelector(int[] colors) {
		this.textColors = colors;
	}

	public static int[] getColors(String[] colorsInHex) {
		int[] colors = new int[colorsInHex.length];
		for (int i = 0; i < colorsInHex.length; i++) {
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
			// one bad entry aborts the whole conversion.
			colors[i] = Color.parseColor(colorsInHex[i]);

		}

		return colors;

	}

	public DrawableSelector(GradientDrawable.Orientation orientation,
							int[] colors) {
		super(orientation, colors);

	}

	public android.graphics.drawable.Drawable createSelectors(
			android.graphics.drawable.Drawable cnormal,
			android.graphics.drawable.Drawable cpressed,
			android.graphics.drawable.Drawable cFocus) {

		android.graphics.drawable.StateListDrawable states = new android.graphics.drawable.StateListDrawable();
		if (cpressed != null) {
			states.addState(
					new int[] { android.R.attr.state_pressed }, cpressed);
		}

		if (cFocus != null) {
			states.addState(
					new int[] { android.R.attr.state_selected }, cFocus);
		}

		// The empty state set matches every state and StateListDrawable uses the first match, so
		// the normal drawable is added last. Added earlier, it would hide the pressed and selected
		// drawables. Null drawables are skipped.
		if (cnormal != null) {
			states.addState(new int[] {}, cnormal);
		}
		return states;
	}

	public android.content.res.ColorStateList createTextColorSelector(
			int textPressedColor, int textNormalColor) {

		// init color states
		int[][] states = new int[2][];
		int[] colors = new int[2]; // there need to be one color for each state
		states[0] = new int[] { android.R.attr.state_pressed };
		colors[0] = textPressedColor;
		// default
		states[1] = new int[] {};
		colors[1] = textNormalColor;
		return new android.content.res.ColorStateList(states, colors);

	}

}
