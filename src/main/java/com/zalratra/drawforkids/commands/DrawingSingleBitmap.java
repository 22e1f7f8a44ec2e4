/*
 * Places one bitmap centred on a fixed point given at construction. It ignores lineTo and undo,
 * reports a single frame, and playback draws it in full. It never reports an update to
 * CommandManager.getChanged.
 */
package com.zalratra.drawforkids.commands;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zalratra.drawforkids.math.Vector2D;

public class DrawingSingleBitmap implements ICanvasCommand
{
	private boolean updated = false;

	private Vector2D mPoint;
	private Bitmap mBrush;

	public DrawingSingleBitmap(Bitmap brush, float x, float y)
	{
		mBrush = brush;
		mPoint = new Vector2D(x, y);
	}

	@Override
	public void draw(Canvas canvas)
	{
		// Integer halves: a 64x40 bitmap at (100,100) is drawn from (68,80).
		float dx = mBrush.getWidth() / 2;
		float dy = mBrush.getHeight() / 2;
		canvas.drawBitmap(mBrush, mPoint.x - dx, mPoint.y - dy, null);
	}

	@Override
	public void undo()
	{

	}

	@Override
	public void lineTo(float x, float y)
	{

	}

	@Override
	public String getName()
	{
		return "DrawingSingleBitmap";
	}

	@Override
	public int getFrameCount()
	{
		return 1;

	}

	@Override
	public int setCurrentFrame(int frame)
	{
		return 1;
	}

	@Override
	public void playToCurrentFrame(Canvas canvas)
	{
		this.draw(canvas);
	}

	@Override
	public boolean getUpdated()
	{
		return false;
	}

	@Override
	public boolean toggleUpdate()
	{
		return false;
	}

}
