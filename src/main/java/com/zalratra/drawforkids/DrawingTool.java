/*
 * Lists the five drawing modes: path, brush, erase, image and text.
 */
package com.zalratra.drawforkids;

enum DrawingTool
{
	Path, Brush, Erase, Image, Text;
}
