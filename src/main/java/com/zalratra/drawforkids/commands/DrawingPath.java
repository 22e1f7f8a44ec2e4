/*
 * Records a freehand stroke as a smoothed Path plus the list of accepted touch points. lineTo
 * starts the path at the first point, then adds a quadratic segment only when the finger has moved
 * at least 10 pixels on either axis, so the points and the path grow together. draw paints the
 * whole path, or a dot when there is only one point. The frame methods rebuild the stroke from the
 * first n points for step-by-step playback. Each accepted point sets the updated flag, which
 * CommandManager.getChanged reads and flips back.
 */
package com.zalratra.drawforkids.commands;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zalratra.drawforkids.math.Vector2D;

import java.util.ArrayList;

public class DrawingPath implements ICanvasCommand
{
	private DisplayMetrics mDisplayMetrics;
	public Path path;
	public Paint paint;

	private boolean updated = false;
	private int lastSize = 0;
	private ArrayList<Vector2D> mPoints = new ArrayList<Vector2D>();
	int mFrame = 0;

	public DrawingPath(Paint p)
	{
		this.paint = p;
	}

	@Override
	public void draw(Canvas canvas)
	{
		try
		{
			// Two or more points mean the path has real segments; one point leaves only a moveTo,
			// which paints nothing.
			if (mPoints.size() > 1)
				canvas.drawPath(path, paint);
			else
			{
				// a single touch is drawn as a dot of the stroke width
				float radius = TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_PX, paint.getStrokeWidth(),
						this.mDisplayMetrics);
				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setColor(paint.getColor());
				// The radius is half the stroke width, so width 12 gives a dot of radius 6; with
				// COMPLEX_UNIT_PX the width passes through applyDimension unchanged.
				canvas.drawCircle(mPoints.get(0).x, mPoints.get(0).y,
						radius / 2.0f, p);
			}
		} catch (Exception e)
		{
		}

	}

	@Override
	public void undo()
	{
	}

	@Override
	public void lineTo(float x, float y)
	{
		if (path == null)
		{
			updated = true;
			path = new Path();
			path.moveTo(x, y);
			mPoints.add(new Vector2D(x, y));
		} else
		{
			float dx = Math
					.abs(mPoints.get(mPoints.size() - 1).x - x);
			float dy = Math.abs(mPoints.get(mPoints.size() - 1).y - y);
			// Moves under 10 pixels on both axes are dropped: from (100,100) a touch at (105,108)
			// is ignored, while (112,104) adds a curve controlled by the old point and ending at
			// the midpoint (106,102).
			if (dx >= 10 || dy >= 10)
			{
				path.quadTo(mPoints.get(mPoints.size() - 1).x,
						mPoints.get(mPoints.size() - 1).y, (mPoints
								.get(mPoints.size() - 1).x + x) / 2,
						(mPoints.get(mPoints.size() - 1).y + y) / 2);
				updated = true;
				mPoints.add(new Vector2D(x, y));
			}
		}
	}

	
	@Override
	public String getName()
	{
		return "DrawingPath";
	}

	@Override
	public int getFrameCount()
	{
		return mPoints.size();
	}

	@Override
	public int setCurrentFrame(int frame)
	{
		// Only the upper end is clamped; frame 0 or below builds an empty path in
		// playToCurrentFrame.
		if(frame > mPoints.size())
			mFrame = mPoints.size();
		else
			mFrame = frame;
		return mFrame;
	}

	@Override
	public void playToCurrentFrame(Canvas canvas)
	{
		Path play = new Path();
		// Rebuilds the same midpoint curves that lineTo made, from the first mFrame points, so
		// playing at the full frame count matches draw.
		for(int i = 0; i < mFrame; i++)
		{
			if(i == 0)
			{
				play.moveTo(mPoints.get(i).x, mPoints.get(i).y);
			}
			else
			{
				play.quadTo(mPoints.get(i - 1).x,
						mPoints.get(i - 1).y, (mPoints
								.get(i - 1).x + mPoints.get(i).x) / 2,
						(mPoints.get(i - 1).y + mPoints.get(i).y) / 2);
			}
		}
		
		try
		{
			if (mPoints.size() > 1)
				canvas.drawPath(play, paint);
			else
			{

				float radius = TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_PX, paint.getStrokeWidth(),
						this.mDisplayMetrics);
				Paint p = new Paint();
				p.setColor(paint.getColor());
				canvas.drawCircle(mPoints.get(0).x, mPoints.get(0).y,
						radius / 2.0f, p);
			}
		} catch (Exception e)
		{
		}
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
		return this.updated;
	}

	public DisplayMetrics getDisplayMetrics()
	{
		return mDisplayMetrics;
	}

	public void setDisplayMetrics(DisplayMetrics mDisplayMetrics)
	{
		this.mDisplayMetrics = mDisplayMetrics;
	}

	public Path getPath()
	{
		return path;
	}

}
