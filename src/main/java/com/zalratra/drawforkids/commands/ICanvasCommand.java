/*
 * Operations every canvas command offers: full drawing, growth point by point through lineTo,
 * undo, a type name, and frame-based partial playback with an updated flag.
 */
package com.zalratra.drawforkids.commands;

import android.graphics.Canvas;

public interface ICanvasCommand
{
	public abstract void draw(Canvas canvas);

	public abstract void undo();

	public abstract void lineTo(float x, float y);

	public abstract String getName();

	public abstract int getFrameCount();

	public abstract int setCurrentFrame(int frame);

	public abstract void playToCurrentFrame(Canvas canvas);

	public abstract boolean getUpdated();

	public abstract boolean toggleUpdate();
}
