/*
 * Keeps the ordered list of drawn commands, a stack of undone ones, and a state code telling
 * callers what changed since resetState. Background commands go to index 0, replacing an earlier
 * one. Other commands are appended and clear the redo stack. undo and redo move the last command
 * between the two lists. Both lists are synchronized wrappers, and drawAll holds the commands lock
 * while iterating.
 */
package com.zalratra.drawforkids.commands;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommandHistory
{
	private int state 		= 0;
	private int drawnCount 	= 0;
	private int limit 		= 5;

	public List<Command> commands;
	private List<Command> undone;

    public CommandHistory()
    {
    	commands	= Collections.synchronizedList(new ArrayList<Command>());
        undone 		= Collections.synchronizedList(new ArrayList<Command>());
    }
    

    public void undo()
    {
    	// State 3 is set even when there is nothing to undo.
    	state			= 3;
    	int commandCount	= getCommandCount();
        if (commandCount > 0)
        {

        	Command c = commands.get(commandCount - 1);
        	commands.remove(commandCount - 1);
            c.onUndo();
            undone.add(c);
        }
    }
    

    public void drawAll(Canvas canvas)
    {
    	drawnCount	= 0;
        if (commands != null)
        {
        	synchronized (commands)
        	{
	        	for(Command c : commands)
	        	{
                    c.draw(canvas);
                    drawnCount++;
	        	}
        	}
        }
    }
    
    public void add(Command cmd)
    {
    	state = 2;
    	// A background command is kept at index 0 so it is drawn under every stroke, and adding
    	// one leaves the redo stack untouched.
    	if(cmd.getType() == "BackgroundImageCommand")
    	{
    		if(commands.size() == 0)
    		{
                state = 1;
    			commands.add(cmd);
    		}
    		else if(commands.get(0).getType() == "BackgroundImageCommand")
    		{
                state = 1;
    			commands.remove(0);
    			commands.add(0, cmd);
    		}
    		else
    		{
                state = 1;
    			commands.add(0, cmd);
    		}
    	}
    	else
    	{
    		state = 2;
            // A new stroke makes the undone commands unreachable for redo.
            undone.clear();
    		commands.add(cmd);
    	}
    }

    public int getCommandCount()
    {
        return commands.toArray().length;
    }

    public boolean canRedo()
    {
    	return undone.toArray().length > 0;
    }
    
    public boolean canUndo()
    {
    	return commands.toArray().length > 0;
    }

    public void redo()
    {
    	state			= 3;
    	int undonLen = undone.toArray().length;
        if (undonLen > 0)
        {
        	Command c = undone.get(undonLen - 1);
            undone.remove(undonLen - 1);
            // The command goes back on top with no hook called, unlike undo, which calls onUndo.
            commands.add(c);
        }
    }
    

    public void clear()
    {
    	state			= 3;
    	drawnCount		= 0;
        undone.clear();
        commands.clear();
    }

    /*
    * Return the state since the last resetState()
    * 0: nothing changed
    * 1: the background image command was set
    * 2: a drawing command was added or the last one is still pending
    * 3: undo, redo or clear
    * A pending last command gets toggled by this call.
    * */
    public int getState() {
        // toggle clears the flag that addPoint set, so each new batch of points reports state 2
        // once; the state then stays 2 until resetState.
        if(   commands.size() > 0
                && (commands.get( getCommandCount() - 1 )).isPending() )
        {
            (commands.get(getCommandCount()-1)).toggle();
            state = 2;
        }
        return state;
    }

    public void resetState()
    {
        state = 0;
    }
}
