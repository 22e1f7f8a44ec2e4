/*
 * Tests brush size, bitmap brushes, the eraser and the palette by swiping on the activity's
 * DoodleView and reading pixels from a render of it. The activity and view fields and the click
 * and option calls are inherited through DoodlzStarted. Pixel positions sit just inside or just
 * outside the expected stroke width, so a change in size or shape flips a check between the brush
 * colour and white.
 */
package com.zalratra.drawforkids;

import static com.zalratra.drawforkids.Screens.idle;
import static com.zalratra.drawforkids.Screens.latestAlert;
import static com.zalratra.drawforkids.Screens.press;
import static com.zalratra.drawforkids.Screens.render;
import static com.zalratra.drawforkids.Screens.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;

public class DoodlzBrushColourTest extends DoodlzStarted {
    /**
     * The colour the red button must draw in.
     */
    private static final int RED = Color.parseColor("#F44336");

    private int pixel(int x, int y) {
        return render(view).getPixel(x, y);
    }

    /**
     * Opens the brush dialog, sets its bar and, when brush >= 0, taps that brush of the table;
     * returns the table's row of brushes.
     */
    private TableRow chooseBrush(int progress, int brush) {
        click(R.id.brushBtn);
        idle();
        ((SeekBar) latestAlert().findViewById(R.id.seekBar)).setProgress(progress);
        TableLayout table = latestAlert().findViewById(R.id.brushTableLayout);
        TableRow brushes = (TableRow) table.getChildAt(0);
        // Brush 0 is the round brush and 1 to 3 are the bitmap ones, in the order BrushTable adds
        // them; a negative value taps none.
        if (brush >= 0)
            brushes.getChildAt(brush).performClick();
        return brushes;
    }

    @Test
    public void theBrushSizeChangesOnOkOnly() {
        float size = view.getBrushSize();
        click(R.id.brushBtn);
        press(AlertDialog.BUTTON_POSITIVE);
        // Opening the dialog and pressing OK without moving the bar must leave the size unchanged.
        assertEquals(size, view.getBrushSize(), 0);

        chooseBrush(29, -1);
        press(AlertDialog.BUTTON_NEGATIVE);
        swipe(view, 20, 40, 100, 40);
        // With Cancel the bar value 29 is dropped, so a stroke at y 40 in the old size leaves y 52
        // white.
        assertEquals(Color.WHITE, pixel(60, 52));

        chooseBrush(29, -1);
        press(AlertDialog.BUTTON_POSITIVE);
        swipe(view, 20, 100, 100, 100);
        // After OK, the size from bar 29 must reach 12 px below the stroke's centre but not 18.
        assertEquals(view.brushColor, pixel(60, 112));
        assertEquals(Color.WHITE, pixel(60, 118));
    }

    @Test
    public void aBitmapBrushStampsItsShapeInTheColourAndUndoesAsOneStep() {
        // All four brushes show in the dialog.
        View diamond = chooseBrush(39, 1).getChildAt(3);
        int[] at = new int[2];
        diamond.getLocationInWindow(at);
        assertTrue(at[0] + diamond.getWidth() <= latestAlert().getWindow().getDecorView().getWidth());
        press(AlertDialog.BUTTON_POSITIVE);
        swipe(view, 40, 40, 140, 40, 140, 40);
        assertEquals(view.brushColor, pixel(40, 40));
        assertEquals(view.brushColor, pixel(140, 40));
        // The square stamps leave their corners coloured and the way between them blank.
        assertEquals(view.brushColor, pixel(54, 54));
        // x 90 lies halfway between the stamp points at 40 and 140 and must stay white at bar 39,
        // so the shapes are stamped at points rather than joined by a line.
        assertEquals(Color.WHITE, pixel(90, 40));

        // One undo must remove every stamp of the gesture, which fits BrushStamp recording the
        // whole gesture as one action.
        option(R.id.undo_btn);
        assertEquals(Color.WHITE, pixel(40, 40));
        assertEquals(Color.WHITE, pixel(140, 40));

        chooseBrush(39, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        swipe(view, 40, 40, 140, 40, 140, 40);
        // With brush 0 the same swipe becomes a continuous round stroke, so the middle is
        // coloured.
        assertEquals(view.brushColor, pixel(90, 40));
    }

    @Test
    public void theEraserClearsStrokesUntilAColourIsTapped() {
        swipe(view, 20, 40, 100, 40);
        float size = view.getBrushSize();
        click(R.id.eraserBtn);
        press(AlertDialog.BUTTON_POSITIVE);
        // OK in the eraser's dialog must keep the brush size.
        assertEquals(size, view.getBrushSize(), 0);
        swipe(view, 20, 40, 100, 40);
        // The erasing stroke paints white over the earlier stroke.
        assertEquals(Color.WHITE, pixel(60, 40));

        click(R.id.redBtn);
        swipe(view, 20, 80, 100, 80);
        // A colour button ends erasing and draws in its own colour.
        assertEquals(RED, pixel(60, 80));
    }

    /** Picks a colour in the palette and presses OK. */
    private void pickInPalette(int alpha, int red, int green, int blue) {
        click(R.id.paletteBtn);
        idle();
        AlertDialog picker = latestAlert();
        ((SeekBar) picker.findViewById(R.id.alphaSeekBar)).setProgress(alpha);
        ((SeekBar) picker.findViewById(R.id.redSeekBar)).setProgress(red);
        ((SeekBar) picker.findViewById(R.id.greenSeekBar)).setProgress(green);
        ((SeekBar) picker.findViewById(R.id.blueSeekBar)).setProgress(blue);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void thePaletteColourWithItsAlphaIsUsedForTheNextStrokeAndCancelKeepsTheOld() {
        int before = view.brushColor;
        click(R.id.paletteBtn);
        idle();
        ((SeekBar) latestAlert().findViewById(R.id.redSeekBar)).setProgress(7);
        // Cancel must leave brushColor alone even though a bar moved to 7.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(before, view.brushColor);

        pickInPalette(128, 0, 0, 255);
        assertEquals(Color.argb(128, 0, 0, 255), view.brushColor);
        swipe(view, 20, 40, 100, 40);
        int pixel = pixel(60, 40);
        // Blue at alpha 128 over white gives a red channel of 255 × (255 − 128) / 255 ≈ 127, while
        // blue stays 255.
        assertEquals(127, Color.red(pixel), 2);
        assertEquals(255, Color.blue(pixel));
    }

    @Test
    public void aColourButtonTappedBeforeThePaletteSetsItsColourAgainAfterIt() {
        click(R.id.redBtn);
        swipe(view, 20, 40, 100, 40);
        pickInPalette(255, 0, 0, 255);
        // Tapping red again after the palette must set red anew, even though red was the last
        // button tapped.
        click(R.id.redBtn);
        swipe(view, 20, 80, 100, 80);
        assertEquals(RED, pixel(60, 80));
    }
}
