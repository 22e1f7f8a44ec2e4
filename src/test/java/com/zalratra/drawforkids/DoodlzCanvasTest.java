package com.zalratra.drawforkids;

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
import android.view.View;

import org.junit.Test;

public class DoodlzCanvasTest extends DoodlzStarted {
    private static final int RED = Color.parseColor("#F44336");
    private static final int BLUE = Color.parseColor("#1A237E");

    /** A horizontal stroke at height y. */
    private void stroke(float y) {
        swipe(view, 20, y, 60, y, 100, y);
    }

    private int pixelAt(float y) {
        return render(view).getPixel(60, (int) y);
    }

    @Test
    public void aStrokeIsDrawnInTheCurrentColour() {
        stroke(30);
        assertEquals(view.brushColor, pixelAt(30));
        assertEquals(Color.WHITE, pixelAt(60));
    }

    @Test
    public void aColourButtonSetsTheColourAndASecondTapKeepsIt() {
        click(R.id.redBtn);
        stroke(30);
        assertEquals(RED, pixelAt(30));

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

        click(R.id.undo_btn);
        assertEquals(RED, pixelAt(30));
        assertEquals(Color.WHITE, pixelAt(60));

        click(R.id.redo_btn);
        assertEquals(RED, pixelAt(30));
        assertEquals(BLUE, pixelAt(60));

        // A new stroke drops what could be redone.
        click(R.id.undo_btn);
        stroke(90);
        click(R.id.redo_btn);
        assertEquals(Color.WHITE, pixelAt(60));
        assertEquals(BLUE, pixelAt(90));
    }

    @Test
    public void clearAsksThenWipesThePictureAndItsHistory() {
        stroke(30);
        click(R.id.trashBtn);
        assertEquals(activity.getString(R.string.message_erase),
                shadowOf(latestAlert()).getTitle().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(view.brushColor, pixelAt(30));

        click(R.id.trashBtn);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Color.WHITE, pixelAt(30));
        click(R.id.undo_btn);
        click(R.id.redo_btn);
        assertEquals(Color.WHITE, pixelAt(30));
    }

    @Test
    public void theOptionButtonShowsAndHidesTheOptionsAndAToolHidesThem() {
        View options = activity.findViewById(R.id.optionsLayout);
        click(R.id.optionBtn);
        assertEquals(View.VISIBLE, options.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.undo_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.redo_btn).getVisibility());

        click(R.id.optionBtn);
        assertEquals(View.GONE, options.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.undo_btn).getVisibility());

        click(R.id.optionBtn);
        click(R.id.brushBtn);
        assertEquals(View.GONE, options.getVisibility());
    }

    @Test
    public void backAsksBeforeLeaving() {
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
