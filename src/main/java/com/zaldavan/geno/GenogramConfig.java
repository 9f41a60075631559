package com.zaldavan.geno;

import java.awt.Color;

/**
 * Display settings shared by every diagram item: the person cell, the gaps between rows and
 * columns, the handle size, the estimated font size and the colours.
 */
public class GenogramConfig {
	public static int cellSize = 40;
	public static int levelGap = 40;
	public static int columnGap = 25;
	public static int handleSize = 6;
	public static int fontWidth = 7;
	public static int fontAscent = 12;

	// bit 0x800: link hit points, 0x1000: outlines, 0x8000: layout trace
	public static int displayFlags = 0;

	public static Color blackColor = Color.black;
	public static Color blueColor = Color.blue;
	public static Color selectionColor = new Color(255, 200, 0);
	public static Color blushColor = new Color(255, 214, 214);
	public static Color brickColor = new Color(222, 120, 110);
	public static Color greenColor = new Color(120, 190, 120);
	public static Color greyGreen = new Color(210, 230, 210);
	public static Color highlightPeach = new Color(255, 210, 170);
	public static Color highlightButter = new Color(255, 245, 190);
}
