/*
 * Keeps the ordered list of commands that make up the picture and a second list of undone commands
 * for redo. A new command goes on the end and empties the redo list, except a background image,
 * which goes to index zero and replaces any background already there. Undo and redo move the last
 * command between the two lists. A change code records what kind of change happened last, and
 * executeLast resets it to 0.
 */
package com.zalratra.drawforkids.commands;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CommandManager
{
	/**
	 * Change code read by getChanged: 0 nothing pending, 1 background placed, 2 command added or
	 * last command grown, 3 undo, redo or clear.
	 */
	private int mChanged = 0;
	/**
	 * Number of commands from the start of currentStack already drawn by executeAll or
	 * executeLast; executeLast skips the ones before the last of them.
	 */
	private int mLastExecuted = 0;
	@SuppressWarnings("unused")
	private int commandStep = 5;


	public List<ICanvasCommand> currentStack = Collections.synchronizedList(new ArrayList<ICanvasCommand>());
	private List<ICanvasCommand> redoStack = Collections.synchronizedList(new ArrayList<ICanvasCommand>());

	public void addCommand(ICanvasCommand command)
	{
		mChanged = 2;
		// A background image leaves the redo list alone and sits at the bottom of the stack, so
		// every other command draws over it.
		if(command.getName() == "BackgroundImageCommand")
		{
			if (this.currentStack.size() == 0)
			{
				mChanged = 1;
				this.currentStack.add(command);
			}
			else
			{
				if (this.currentStack.get(0).getName() == "BackgroundImageCommand")
				{
					mChanged = 1;
					this.currentStack.remove(0);
					this.currentStack.add(0, command);
				}
				else
				{
					mChanged = 1;
					this.currentStack.add(0, command);
				}
			}
		}
		else
		{
			mChanged = 2;
			this.redoStack.clear();
			this.currentStack.add(command);
		}
	}

	public void undo()
	{
		mChanged = 3;
		int length = currentStackLength();
		if (length > 0)
		{
			ICanvasCommand undoCommand = this.currentStack.get(length - 1);
			this.currentStack.remove(length - 1);
			undoCommand.undo();
			// The same object goes onto the redo list, so redo puts it back with all its points
			// intact.
			this.redoStack.add(undoCommand);
		}
	}

	public int currentStackLength()
	{
		return this.currentStack.toArray().length;
	}
	
	public void executeAll(Canvas canvas)
	{
		mLastExecuted = 0;
		if (this.currentStack != null)
		{
			// Iterating a synchronized list requires holding its lock, or an add or remove from
			// another thread can break the loop.
			synchronized (currentStack)
			{
				Iterator<ICanvasCommand> i = this.currentStack.iterator();
				while (i.hasNext())
				{
					ICanvasCommand drawingPath = i.next();
					drawingPath.draw(canvas);
					mLastExecuted++;
				}
			}
		}
	}

	public void executeLast(Canvas canvas)
	{
		int currentCommand = 0;
		if (this.currentStack != null)
		{
			synchronized (currentStack)
			{
				Iterator<ICanvasCommand> i = this.currentStack.iterator();
				while (i.hasNext())
				{
					ICanvasCommand command = i.next();
					// Draws from index mLastExecuted - 1 onward, repainting the previously last
					// command as well as newer ones; with mLastExecuted 3 and five commands,
					// indices 2, 3 and 4 are drawn and mLastExecuted becomes 5.
					if(currentCommand == this.mLastExecuted - 1)
					{
						command.draw(canvas);
					}
					else if(currentCommand >= this.mLastExecuted)
					{
						command.draw(canvas);
					}
					currentCommand++;
				}
				this.mLastExecuted = currentCommand;
			}
		}
		DropChanged();
	}

	public boolean hasMoreRedo()
	{
		return this.redoStack.toArray().length > 0;
	}
	
	public boolean hasMoreUndo()
	{
		return this.currentStack.toArray().length > 0;
	}
	
	public void redo()
	{
		mChanged = 3;
		int length = this.redoStack.toArray().length;
		if (length > 0)
		{
			ICanvasCommand redoCommand = this.redoStack.get(length - 1);
			this.redoStack.remove(length - 1);
			this.currentStack.add(redoCommand);
		}
	}

	public void clearCommnds()
	{
		mChanged = 3;
		this.mLastExecuted = 0;
		this.redoStack.clear();
		this.currentStack.clear();
	}

	public void playAll(Canvas canvas)
	{
		if (this.currentStack != null)
		{
			synchronized (currentStack)
			{
				Iterator<ICanvasCommand> i = this.currentStack.iterator();
				while (i.hasNext())
				{
					ICanvasCommand drawingPath = i.next();
					drawingPath.draw(canvas);
				}
			}
		}
	}

	public int getChanged()
	{
		// When the last command reports growth, its updated flag is flipped back and the code
		// becomes 2, so each growth is reported once.
		if(this.currentStack.size() > 0 && currentStack.get(currentStackLength() - 1).getUpdated())
		{
			currentStack.get(currentStackLength() - 1).toggleUpdate();
			mChanged = 2;
		}
		return mChanged;
	}

	public void setChanged(int mChanged)
	{
		this.mChanged = mChanged;
	}

	public void DropChanged()
	{
		mChanged = 0;
	}

}
