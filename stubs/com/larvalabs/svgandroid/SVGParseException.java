// Stands for the exception type of the svg-android library (com.larvalabs.svgandroid), which no
// package registry serves. Here the SVG files are read through com.caverock:androidsvg, and
// CardBitmapFactory.loadSVGFile reports a file that does not parse with this type.
package com.larvalabs.svgandroid;

public class SVGParseException extends Exception {

	public SVGParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
