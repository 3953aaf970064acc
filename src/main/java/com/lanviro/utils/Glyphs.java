/*
 * Shared text constants for showing temperatures with a degree sign.
 */
package com.lanviro.utils;

public class Glyphs {
	public static final String degree = "\u00B0";
	public static final String celcius = "C";
}
