/*
 * Declares the single replay step that every recorded drawing action implements.
 */
package actions;

import android.graphics.Canvas;

/**
 * One step of a DoodleView drawing, replayed onto the wiped bitmap after undo and redo.
 */
public interface DrawAction {
    void draw(Canvas canvas);
}
