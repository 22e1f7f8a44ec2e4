/*
 * The constructor builds one TableRow of brush images and adds it to the dialog's table. Each
 * image's click listener changes the drawing view's brush and the preview image. The round brush
 * resets drawView to its plain brush. Each bitmap brush stores its drawable in
 * Doodlz.brushBitmapResId, turns on useBitmapBrush and loads its bitmap into drawView.
 */
package helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zalratra.drawforkids.DoodleView;
import com.zalratra.drawforkids.Doodlz;
import com.zalratra.drawforkids.R;

/**
 * Fills the brush dialog's table: the plain round brush first, then the bitmap brushes. A tap
 * switches drawView's brush at once and shows it in the preview.
 */
public class BrushTable {
    /**
     * Light shapes, so that DoodleView's MULTIPLY colour filter tints them with the brush colour.
     */
    private static final int[] BITMAP_BRUSHES = {R.drawable.brush_square,
            R.drawable.brush_triangle, R.drawable.brush_diamond};

    /**
     * Builds and attaches the row during construction; the class keeps no fields, so the object
     * holds nothing afterwards.
     */
    public BrushTable(Doodlz activity, TableLayout table, final DoodleView drawView,
                      final ImageView preview) {
        TableRow row = new TableRow(activity);
        row.addView(brushView(activity, R.drawable.brush_round, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.resetBrush();
                preview.setImageResource(R.drawable.brush_round);
            }
        }));

        // resId is final, so each listener captures its own drawable id rather than the last one
        // in the loop.
        for (final int resId : BITMAP_BRUSHES) {
            row.addView(brushView(activity, resId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id goes both to the activity's static field and to drawView.
                    Doodlz.brushBitmapResId = resId;
                    drawView.useBitmapBrush = true;
                    drawView.setBitmapBrush(resId);
                    preview.setImageResource(resId);
                }
            }));
        }
        // The four brushes shrink to the dialog's width on a narrow screen.
        table.setShrinkAllColumns(true);
        table.addView(row);
    }

    private ImageView brushView(Doodlz activity, int resId, View.OnClickListener listener) {
        ImageView view = new ImageView(activity);
        view.setImageResource(resId);
        // The brushes are white, so they are shown on a dark background.
        view.setBackgroundResource(R.color.brush_back);
        // Eight raw pixels of padding on each side, not density-scaled.
        view.setPadding(8, 8, 8, 8);
        view.setOnClickListener(listener);
        return view;
    }
}
