/*
 * Contract for canvas operations that CommandHistory stores, redraws in order and polls for
 * pending changes.
 */
package com.zalratra.drawforkids.commands;

import android.graphics.Canvas;

public interface Command 
{
    public void onUndo();

    public void addPoint(float lastx, float lasty);
    public void draw(Canvas canvas);
    public String getType();
    public boolean isPending();
    public boolean toggle();
    
}
