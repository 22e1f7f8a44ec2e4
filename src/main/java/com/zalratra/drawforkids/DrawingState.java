/*
 * Holds the drawing tool settings (mode, colors, brush bitmaps and paint) as public fields read by
 * DrawView; the copy constructor makes the independent snapshots that DrawView's saveDrawingState
 * and restoreDrawingState swap.
 */
package com.zalratra.drawforkids;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Paint;

/**
 * This is an auxiliary class that represents the state of the drawing tools.
 */
public class DrawingState {
	// The mode of drawing
	public DrawTool mode;

	public Integer fillColor;
	public Integer strokeColor;
	public Integer backgroundColor;
	public Integer textColor;
	public Integer highlightColor;

	// Tool handlers
	public Bitmap brushBitmap;
	public Bitmap sourceBitmap;
	public Paint paint;

	// State indices and auxiliary values
	public int stateIndex;
	/**
	 * Target brush width in pixels: prepareBrush scales sourceBitmap to this width, so a 100 px
	 * source with scale 40 yields a 40 px brush.
	 */
	public float scale = 1;
	public int layer;
	public int pointerCount;

	public DrawingState() {}

	public DrawingState(DrawingState src) {
		this.mode = src.mode;
		this.fillColor = src.fillColor;
		this.strokeColor = src.strokeColor;
		this.backgroundColor = src.backgroundColor;
		this.textColor = src.textColor;
		this.highlightColor = src.highlightColor;

		// Bitmaps are copied as mutable ARGB_8888 bitmaps, so the copy does not share pixels with
		// src.
		if (src.brushBitmap != null) {
			this.brushBitmap = src.brushBitmap.copy(Config.ARGB_8888, true);
		}

		// A copy always has a Paint, even though the no-argument constructor leaves paint null.
		if (src.paint != null) {
			this.paint = new Paint(src.paint);
		} else {
			this.paint = new Paint();
		}

		if (src.sourceBitmap != null) {
			this.sourceBitmap = src.sourceBitmap.copy(Config.ARGB_8888, true);
		}

		this.stateIndex = src.stateIndex;
		this.scale = src.scale;
		this.layer = src.layer;
		this.pointerCount = src.pointerCount;
	}
}
