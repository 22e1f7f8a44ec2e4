/*
 * Draws a background bitmap centered on the canvas as a history command. It takes no points and is
 * never pending, and CommandHistory checks its type string to keep it at the front of the list.
 */
package com.zalratra.drawforkids.commands;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BackgroundCommand implements Command
{
	private Bitmap bitmap	= null;

	public BackgroundCommand(Bitmap bitmap)
	{
		super();
		this.bitmap = bitmap;
	}

	@Override
	public void onUndo()
	{

	}

	@Override
	public void addPoint(float lastx, float lasty)
	{

	}

	@Override
	public void draw(Canvas canvas)
	{
		Paint p = new Paint(Paint.DITHER_FLAG);
		int heightScreen 	= canvas.getHeight();
		int widthScreen 	= canvas.getWidth();
		int heightImage 	= bitmap.getHeight();
		int widthImage 		= bitmap.getWidth();
		
		// The offsets use integer halves; an image larger than the canvas gets negative offsets
		// and is clipped evenly, e.g. 1200 wide on 800 gives x = -200.
		canvas.drawBitmap(bitmap, (widthScreen/2 - widthImage/2), heightScreen/2 - heightImage/2, p);
	}

	@Override
	public String getType()
	{
		return "BackgroundImageCommand";
	}

	@Override
	public boolean isPending()
	{
		return false;
	}

	@Override
	public boolean toggle()
	{
		return false;
	}

}
