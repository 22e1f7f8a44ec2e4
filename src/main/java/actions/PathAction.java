/*
 * Keeps a finished stroke as its own path and paint, and draws that path again on every replay.
 */
package actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A finished stroke. DoodleView resets its path and keeps changing its paint afterwards, so both
 * are copied here.
 */
public class PathAction implements DrawAction {
    private final Path path;
    private final Paint paint;

    public PathAction(Path path, Paint paint) {
        this.path = new Path(path);
        this.paint = new Paint(paint);
    }

    @Override
    public void draw(Canvas canvas) {
        // The replay draws with these copies, so the stroke keeps the width and colour it had when
        // it finished.
        canvas.drawPath(path, paint);
    }
}
