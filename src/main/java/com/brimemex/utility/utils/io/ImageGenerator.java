package com.brimemex.utility.utils.io;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ImageGenerator
{
	/**
	 * Will retrieve the specified drawable based on the resource identifier name.
	 */
	public static Drawable generateImage(Context context, String resourceName)
	{
		// getIdentifier returns 0 when no drawable has this name. The name has no extension, e.g.
		// "icon" for icon.png.
		int imageResource = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
		Drawable image = context.getResources().getDrawable(imageResource);
		return image;
	}
	
	/**
	 * Will retrieve the drawable ID based on the resource identifier name.
	 */
	public static int generateImageResource(Context context, String resourceName)
	{
		// A result of 0 means no drawable of that name exists.
		int imageResource = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
		return imageResource;
	}
}
