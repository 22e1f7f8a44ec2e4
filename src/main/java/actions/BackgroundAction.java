/*
 * A DrawAction that restores a picked background picture on the view whenever the drawing is
 * replayed.
 */
package actions;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A background picture. resetDrawing sets the view's background to white before the replay, so
 * the replay puts the picture back as the view's background.
 */
public class BackgroundAction implements DrawAction {
    private final View view;
    private final Drawable background;

    public BackgroundAction(View view, Drawable background) {
        this.view = view;
        this.background = background;
    }

    @Override
    public void draw(Canvas canvas) {
        // The canvas is ignored, because the picture is the view's background and not pixels in
        // the bitmap.
        view.setBackground(background);
    }
}
