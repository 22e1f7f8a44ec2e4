/*
 * Records one bitmap-brush gesture. addStamp fills two parallel lists while the gesture runs, and
 * draw stamps every entry in the order it was added.
 */
package actions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * One bitmap-brush gesture: every stamp at its point, drawn with a copy of the paint of the moment
 * the gesture began, so its colour filter stays.
 */
public class BrushStamp implements DrawAction {
    private final Paint paint;
    /**
     * bitmaps and points always have the same length, since addStamp appends to both; entry i of
     * one belongs to entry i of the other.
     */
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private final List<PointF> points = new ArrayList<>();

    public BrushStamp(Paint paint) {
        this.paint = new Paint(paint);
    }

    public void addStamp(Bitmap bitmap, float x, float y) {
        bitmaps.add(bitmap);
        points.add(new PointF(x, y));
    }

    @Override
    public void draw(Canvas canvas) {
        for (int i = 0; i < bitmaps.size(); i++) {
            canvas.drawBitmap(bitmaps.get(i), points.get(i).x, points.get(i).y, paint);
        }
    }
}
