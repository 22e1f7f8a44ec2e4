/*
 * Draws a fixed string at a fixed point with a new Paint whose text size is set at construction.
 * It takes no points, reports zero frames and no updates, and playback simply draws the whole
 * text. Paint access is protected, so subclasses can replace or restyle it.
 */
package com.zalratra.drawforkids.commands;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.zalratra.drawforkids.math.Vector2D;

public class TextCommand implements ICanvasCommand
{

	protected float mSize;
	protected String mText;
	protected Vector2D mStart;
	private Paint mPaint = null;

	public TextCommand(String text, float size, float x, float y)
	{
		mText = text;
		mSize = size;
		mStart = new Vector2D(x, y);
		this.setPaint(new Paint());
		this.mPaint.setTextSize(size);
	}

	@Override
	public void draw(Canvas canvas)
	{
		try
		{
			// drawText treats mStart.y as the baseline, so the glyphs rise above that point.
			canvas.drawText(mText, mStart.x, mStart.y, getPaint());
		} catch (Exception e)
		{
			Log.e("TextCommand:darw", e.getMessage());
		}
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
		return "TextCommand";
	}

	@Override
	public int getFrameCount()
	{
		return 0;
	}

	@Override
	public int setCurrentFrame(int frame)
	{
		return 0;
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

	protected Paint getPaint()
	{
		return mPaint;
	}

	protected void setPaint(Paint mPaint)
	{
		this.mPaint = mPaint;
	}

}
