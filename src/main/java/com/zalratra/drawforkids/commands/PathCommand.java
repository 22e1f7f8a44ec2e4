/*
 * Builds a smoothed freehand stroke. The first point starts a Path, and each later point that
 * moves at least 10 pixels on either axis adds a quadratic curve to the midpoint between the
 * previous point and the new one. draw strokes the path once there are two or more points, and
 * otherwise draws a filled dot for a single tap.
 */
package com.zalratra.drawforkids.commands;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zalratra.drawforkids.geometry.Point2;

import java.util.ArrayList;

public class PathCommand implements Command
{
    public Path 		path;
    public Paint 		paint;
    private DisplayMetrics metrics;

	private boolean dirty		= false;
	private int pointIndex		= 0;

    private ArrayList<Point2> points = new ArrayList<Point2>();
    int strokeIndex = 0;

    public PathCommand(Paint brush)
    {
        paint 		= brush;
    }


	@Override
	public void onUndo() {
		
	}

	@Override
	public void addPoint(float lastx, float lasty)
	{

		if(path == null)
		{
			dirty = true;
			path	= new Path();
			path.moveTo(lastx, lasty);
			points.add(new Point2(lastx, lasty));

		}
		else
		{
			float dx = Math.abs(points.get(points.size()-1).x - lastx);
	        float dy = Math.abs(points.get(points.size()-1).y - lasty);
	        if (dx >= 10 || dy >= 10)
			{
				// The previous point is the control point and the midpoint is the end, e.g.
				// previous (0,0) and new (20,10) curve to (10,5), so the path ends half a step
				// short of the last point.
				path.quadTo(points.get(points.size()-1).x, points.get(points.size()-1).y, (points.get(points.size()-1).x + lastx) / 2, (points.get(points.size()-1).y + lasty) / 2);
				dirty = true;
				points.add(new Point2(lastx, lasty));
			}
		}

		
	}

	@Override
	public void draw(Canvas canvas) 
	{
        // Any exception while drawing, such as one from a stroke with no points, is swallowed so
        // drawAll goes on to the other commands.
        try
        {
            if (points.size() > 1)
            {
                canvas.drawPath(path, paint);
            }
            else
            {
                // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so the dot's
                // diameter equals the stroke width.
                float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                        paint.getStrokeWidth(), metrics);
                Paint paint2 = new Paint();
                paint2.setAntiAlias(true);
                paint2.setColor(paint.getColor());
                canvas.drawCircle(points.get(0).x, points.get(0).y, radius/2, paint2);
            }
        }
        catch(Exception e)
        {

        }
	}

	@Override
	public String getType() {
		return "DrawingPath";
	}
	
	@Override
	public boolean isPending()
	{
		return dirty;
	}


	@Override
	public boolean toggle()
	{
		// Returns the new flag value, unlike BrushCommand.toggle.
		dirty = !dirty;
		return dirty;
	}

}
