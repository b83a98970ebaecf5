/*
 * Colour arithmetic on packed ARGB ints: picking black or white for a background by weighted
 * brightness, darkening through HSV, replacing alpha, and mixing two colours channel by channel.
 */
package com.vk.core.util;

import android.graphics.Color;
import android.support.annotation.ColorInt;

public final class ColorUtils2
{

	/**
	 * Static and mutable, so changing it moves the black/white switch point for every caller.
	 */
	public static float darkThreshold = 0.75F;

	public static int getContrastingColor(int color)
	{
		int r;
		r = Color.red(color);
		int g;
		g = Color.green(color);
		int b;
		b = Color.blue(color);

		float rf;
		rf = (float) r / 255.0F;
		float gf;
		gf = (float) g / 255.0F;
		float bf;
		bf = (float) b / 255.0F;

		// The weights favour green and give blue the least weight, applied to the raw 0..1
		// channels: pure red gives 0.2126 and gets white, while yellow (255, 255, 0) gives 0.9278
		// and gets black.
		float threshold = 0.2126f * rf + 0.7152f * gf + 0.0722f * bf;

		if (threshold < darkThreshold)
			return Color.WHITE;
		else {
			return 0xff000000;
		}
	}
	
	@ColorInt
	public static int darken(@ColorInt int color, float degree)
	{
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Only the value component is scaled, which keeps hue and saturation, so degree 0.5 halves
		// brightness; HSVToColor without an alpha argument returns an opaque colour, so any input
		// alpha is lost.
		hsv[2] *= degree;
		return Color.HSVToColor(hsv);
	}
	
	public static int withAlpha(int color, int alpha)
	{
		return (alpha << 24) | (color & 0x00FFFFFF);
	}

	public static int blend(int color1, int color2, float ratio)
	{
		float inverseRatio = 1f - ratio;
		
		float a = Color.alpha(color1) * inverseRatio + Color.alpha(color2) * ratio;
		float r = Color.red(color1) * inverseRatio + Color.red(color2) * ratio;
		float g = Color.green(color1) * inverseRatio + Color.green(color2) * ratio;
		float b = Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio;
		
		// Each channel, alpha included, moves linearly from color1 at ratio 0 to color2 at ratio 1
		// and is truncated, so black and white at 0.5 give 127 per colour channel.
		return Color.argb((int) a, (int) r, (int) g, (int) b);
	}

}
