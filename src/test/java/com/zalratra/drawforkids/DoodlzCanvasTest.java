/*
 * Tests the canvas and the controls around it: colour buttons, undo and redo, a cancelled touch,
 * clearing, the options panel and leaving. Each stroke is a three-point horizontal swipe from x 20
 * to 100, and each check reads the pixel at x 60 of a fresh render, so a stroke is tested at its
 * middle.
 */
package com.zalratra.drawforkids;

import static com.zalratra.drawforkids.Screens.idle;
import static com.zalratra.drawforkids.Screens.latestAlert;
import static com.zalratra.drawforkids.Screens.press;
import static com.zalratra.drawforkids.Screens.render;
import static com.zalratra.drawforkids.Screens.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DoodlzCanvasTest extends DoodlzStarted {
    private static final int RED = Color.parseColor("#F44336");
    private static final int BLUE = Color.parseColor("#1A237E");
    /**
     * Every control that must lie fully on screen, without overlapping another, while the options
     * panel is open.
     */
    private static final int[] BUTTONS = {R.id.trashBtn, R.id.saveBtn, R.id.addImgFromGallery,
            R.id.shareButton, R.id.undo_btn, R.id.redo_btn, R.id.pinkBtn, R.id.blackBtn, R.id.redBtn,
            R.id.eraserBtn, R.id.paletteBtn, R.id.brushBtn, R.id.optionBtn};

    /** A horizontal stroke at height y. */
    private void stroke(float y) {
        swipe(view, 20, y, 60, y, 100, y);
    }

    private int pixelAt(float y) {
        return render(view).getPixel(60, (int) y);
    }

    @Test
    public void aColourButtonSetsTheColourAndASecondTapKeepsIt() {
        click(R.id.redBtn);
        stroke(30);
        assertEquals(RED, pixelAt(30));
        // y 60 must stay white, so the stroke at y 30 reaches less than 30 px below its centre.
        assertEquals(Color.WHITE, pixelAt(60));

        // A second tap on the same button must neither switch the colour off nor change it.
        click(R.id.redBtn);
        stroke(60);
        assertEquals(RED, pixelAt(60));
    }

    @Test
    public void undoAndRedoShowTheRemainingStrokesAtTheNextDraw() {
        click(R.id.redBtn);
        stroke(30);
        click(R.id.blueBtn);
        stroke(60);

        // Undo drops only the last stroke, the blue one; the red stroke is replayed.
        option(R.id.undo_btn);
        assertEquals(RED, pixelAt(30));
        assertEquals(Color.WHITE, pixelAt(60));

        option(R.id.redo_btn);
        assertEquals(RED, pixelAt(30));
        assertEquals(BLUE, pixelAt(60));

        // A new stroke drops what could be redone.
        option(R.id.undo_btn);
        stroke(90);
        option(R.id.redo_btn);
        assertEquals(Color.WHITE, pixelAt(60));
        assertEquals(BLUE, pixelAt(90));
    }

    @Test
    public void aStrokeCancelledByTheSystemIsNotDrawnWithTheNextOne() {
        long time = SystemClock.uptimeMillis();
        // Down, move and cancel, all at the same time, make a stroke that the system then takes
        // back.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 100, 30, 0));
        // The next stroke must not carry the cancelled path with it, so y 30 stays white.
        stroke(60);
        assertEquals(Color.WHITE, pixelAt(30));
        assertEquals(view.brushColor, pixelAt(60));
    }

    @Test
    public void clearAsksThenWipesThePictureAndItsHistory() {
        stroke(30);
        option(R.id.trashBtn);
        assertEquals(activity.getString(R.string.message_erase),
                shadowOf(latestAlert()).getTitle().toString());
        // Cancel on the erase question must keep the stroke.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(view.brushColor, pixelAt(30));

        option(R.id.trashBtn);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Color.WHITE, pixelAt(30));
        // Undo and redo after clearing must bring nothing back, so clearing also empties the
        // history.
        option(R.id.undo_btn);
        option(R.id.redo_btn);
        assertEquals(Color.WHITE, pixelAt(30));
    }

    @Test
    public void theOptionsShowOverTheCanvasWithoutWipingItAndAToolHidesThem() {
        stroke(30);
        View options = activity.findViewById(R.id.optionsLayout);
        click(R.id.optionBtn);
        idle();
        assertEquals(View.VISIBLE, options.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.undo_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.redo_btn).getVisibility());
        assertEquals(view.brushColor, pixelAt(30));

        // Every button lies whole on the screen, none over another.
        View screen = activity.getWindow().getDecorView();
        // Each rectangle is compared with all earlier ones, so any overlapping pair fails.
        List<Rect> placed = new ArrayList<>();
        for (int id : BUTTONS) {
            View button = activity.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            // Window position plus size gives each button's rectangle; for example, a 48 by 48
            // button at (10, 20) spans (10, 20) to (58, 68).
            Rect rect = new Rect(at[0], at[1], at[0] + button.getWidth(), at[1] + button.getHeight());
            assertTrue(rect.left >= 0 && rect.top >= 0 && rect.right <= screen.getWidth()
                    && rect.bottom <= screen.getHeight());
            for (Rect other : placed)
                assertFalse(Rect.intersects(rect, other));
            placed.add(rect);
        }

        // A second tap on the options button closes the panel and undo with it.
        click(R.id.optionBtn);
        assertEquals(View.GONE, options.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.undo_btn).getVisibility());

        click(R.id.optionBtn);
        // Picking a tool while the panel is open must close it too.
        click(R.id.brushBtn);
        assertEquals(View.GONE, options.getVisibility());
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Back asks first: Cancel keeps the activity and OK finishes it.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.to_exit),
                shadowOf(latestAlert()).getTitle().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
