/*
 * Records a stamped stroke. addPoint keeps a point only if it lies at least spacing pixels from
 * the last kept point, and draw stamps the brush bitmap centered on every kept point.
 */
package com.zalratra.drawforkids.commands;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zalratra.drawforkids.geometry.Point2;

import java.util.ArrayList;

public class BrushCommand implements Command
{
	private Bitmap brush;

	/**
	 * Set by every addPoint call, even one that keeps no point; CommandHistory.getState reads it
	 * and clears it through toggle.
	 */
	private boolean dirty		= false;

	private int spacing			= 30;
	
	private ArrayList<Point2> points = new ArrayList<Point2>();
	int count = 0;

    public BrushCommand(Bitmap brush, int spacing)
    {
        this.brush 		= brush;
        this.spacing 	= spacing;
    }


	@Override
	public void onUndo()
	{
	}

	@Override
	public void addPoint(float lastx, float lasty)
	{

		dirty		= true;
		
		if(points.size() > 0)
		{
			if(points.get(points.size()-1).distanceTo(new Point2(lastx, lasty)) >= spacing)
			{

				points.add(new Point2(lastx, lasty));
			}
		}
		else
		{

			points.add(new Point2(lastx, lasty));
		}
	}

	@Override
	public void draw(Canvas canvas) 
	{
		// The division is done on ints before the float conversion, so a 31-pixel brush is offset
		// by 15.
		float brushWidth		= brush.getWidth() / 2;
		float brushHeight		= brush.getHeight() / 2;
		
        for (int i = 0; i < points.size(); i++)
        {
            canvas.drawBitmap(brush, points.get(i).x - brushWidth, points.get(i).y - brushHeight, null);
        }
	}

	@Override
	public String getType() {
		return "DrawingPathBrushes";
	}

	@Override
	public boolean isPending() 
	{
		return dirty;
	}


	@Override
	public boolean toggle() {
		// Always returns false, whatever value dirty takes.
		dirty = !dirty;
		return false;
	}

}
