package com.zalratra.drawforkids;

/**
 * Enumeration of drawing modes.
 */
enum DrawTool {
	/**
	 * Only Path and Brush start strokes in DrawView; other modes draw nothing on touch.
	 */
	Path, Brush, Erase, Image, Text
}
