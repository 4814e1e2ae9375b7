package com.allatra.graphicsengine;

import android.util.DisplayMetrics;

/**
 * The display density, set by the activity before its views are made. Sizes in dp are multiplied
 * by Scale to give pixels.
 */
public class ScreenDensity {
	public static float Scale = 1;
	public static DisplayMetrics metrics;
}
