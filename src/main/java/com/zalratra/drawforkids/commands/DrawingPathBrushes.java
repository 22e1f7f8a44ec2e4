/*
 * Stamps a brush bitmap along a drag. Each touch point at least the spacing distance from the
 * previous stamp is stored, and draw centres one copy of the bitmap on every stored point. The
 * frame methods replay only the first n stamps, clamped to the stamp count.
 */
package com.zalratra.drawforkids.commands;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zalratra.drawforkids.math.Vector2D;

import java.util.ArrayList;

public class DrawingPathBrushes implements ICanvasCommand
{
	private boolean updated = false;
	private int mSpaceSize = 30;

	private ArrayList<Vector2D> mPoints = new ArrayList<Vector2D>();
	int mFrame = 0;
	private Bitmap mBrush;

	public DrawingPathBrushes(Bitmap brush, int space)
	{
		mBrush = brush;
		mSpaceSize = space;
	}

	@Override
	public void draw(Canvas canvas)
	{
		// The halves use integer division, so a 31-pixel-wide brush is offset by 15.
		float dx = mBrush.getWidth() / 2;
		float dy = mBrush.getHeight() / 2;
		for (int i = 0; i < mPoints.size(); i++)
		{
			canvas.drawBitmap(mBrush, mPoints.get(i).x - dx, mPoints.get(i).y
					- dy, null);
		}
	}

	@Override
	public void lineTo(float x, float y)
	{
		// The flag is set even when the point is too close to stamp, so getChanged sees a change
		// on every move.
		updated = true;

		// only stamp the brush once it is at least mSpaceSize away from the last stamp
		if (mPoints.size() > 0)
		{
			if (mPoints.get(mPoints.size() - 1).distance(new Vector2D(x, y)) >= mSpaceSize)
			{
				mPoints.add(new Vector2D(x, y));
			}
		} else
		{
			mPoints.add(new Vector2D(x, y));
		}
	}

	@Override
	public void undo()
	{
		// do nothing for now.
	}

	@Override
	public String getName()
	{
		return "DrawingPathBrushes";
	}

	@Override
	public int getFrameCount()
	{
		return mPoints.size();
	}

	@Override
	public int setCurrentFrame(int frame)
	{
		if (frame > mPoints.size())
			mFrame = mPoints.size();
		else
			mFrame = frame;
		return mFrame;
	}

	@Override
	public void playToCurrentFrame(Canvas canvas)
	{
		float dx = mBrush.getWidth() / 2;
		float dy = mBrush.getHeight() / 2;
		for (int i = 0; i < mFrame; i++)
		{
			canvas.drawBitmap(mBrush, mPoints.get(i).x - dx, mPoints.get(i).y
					- dy, null);
		}
	}

	@Override
	public boolean getUpdated()
	{
		return this.updated;
	}

	@Override
	public boolean toggleUpdate()
	{
		this.updated = !this.updated;
		return false;
	}

}
