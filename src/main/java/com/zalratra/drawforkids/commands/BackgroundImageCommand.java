/*
 * Wraps a bitmap as a canvas command that paints it centred on whatever canvas it is given. Both
 * draw and frame playback render the whole image in one step, so it reports a single frame and
 * never reports an update.
 */
package com.zalratra.drawforkids.commands;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BackgroundImageCommand implements ICanvasCommand
{
	private Bitmap mBitmap = null;

	public BackgroundImageCommand(Bitmap background)
	{
		mBitmap = background;
	}

	@Override
	public void draw(Canvas canvas)
	{
		Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		int h = canvas.getHeight();
		int w = canvas.getWidth();
		int bh = mBitmap.getHeight();
		int bw = mBitmap.getWidth();
		// Offsets use integer halves: a 101x51 bitmap on a 400x300 canvas lands at x 200-50=150, y
		// 150-25=125, and a bitmap larger than the canvas gets negative offsets and is clipped.
		canvas.drawBitmap(mBitmap,  w / 2 - bw / 2, h / 2 - bh / 2 , mBitmapPaint);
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
		return "BackgroundImageCommand";
	}

	@Override
	public int getFrameCount()
	{
		return 1;
	}

	@Override
	public int setCurrentFrame(int frame)
	{
		return 0;
	}

	@Override
	public void playToCurrentFrame(Canvas canvas)
	{
		Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		int h = canvas.getHeight();
		int w = canvas.getWidth();
		int bh = mBitmap.getHeight();
		int bw = mBitmap.getWidth();
		canvas.drawBitmap(mBitmap,  w / 2 - bw / 2, h / 2 - bh / 2 , mBitmapPaint);
		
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
