/*
 * Records an erase stroke as a Path of straight segments through every touch point, with no
 * distance filter, and draws it with the paint it was built with. The first point adds a
 * zero-length line after moveTo, so a single tap still yields a segment. Playback rebuilds the
 * path from the first n points with quadratic segments whose control point is the previous point,
 * which trace the same straight lines.
 */
package com.zalratra.drawforkids.commands;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.zalratra.drawforkids.math.Vector2D;

import java.util.ArrayList;

public class EraseCommand implements ICanvasCommand
{
	public Path path;
	public Paint paint;

	private boolean updated = false;
	private ArrayList<Vector2D> mPoints = new ArrayList<Vector2D>();
	int mFrame = 0;

	public EraseCommand(Paint p)
	{
		this.paint = p;
	}

	@Override
	public void draw(Canvas canvas)
	{
		// Requires at least one lineTo first, because path stays null until then.
		canvas.drawPath(path, paint);
	}

	@Override
	public void undo()
	{

	}

	@Override
	public void lineTo(float x, float y)
	{
		updated = true;
		if (path == null)
		{
			path = new Path();
			path.moveTo(x, y);
			path.lineTo(x, y);
			mPoints.add(new Vector2D(x, y));
		} else
		{
			path.lineTo(x, y);
			mPoints.add(new Vector2D(x, y));
		}
	}

	@Override
	public String getName()
	{
		return "EraseCommand";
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
		Path play = new Path();
		for (int i = 0; i < mFrame; i++)
		{
			if (i == 0)
			{
				play.moveTo(mPoints.get(i).x, mPoints.get(i).y);
				play.lineTo(mPoints.get(i).x, mPoints.get(i).y);
			} else
			{
				play.quadTo(mPoints.get(i - 1).x, mPoints.get(i - 1).y,
						mPoints.get(i).x, mPoints.get(i).y);
			}
		}
		canvas.drawPath(play, paint);
	}

	@Override
	public boolean getUpdated()
	{
		return updated;
	}

	@Override
	public boolean toggleUpdate()
	{
		this.updated = !this.updated;
		return false;
	}

}
