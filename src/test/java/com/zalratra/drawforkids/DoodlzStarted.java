/*
 * Base for Robolectric tests of Doodlz that launch it fresh before each test. setup() takes the
 * activity through create, start and resume, and the activity and its DoodleView are kept for
 * subclasses. The helpers press views by id, opening the options panel first when needed.
 */
package com.zalratra.drawforkids;

import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Doodlz started from the launcher before each test, with its canvas; pixels use native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class DoodlzStarted {
    protected Doodlz activity;
    protected DoodleView view;

    @Before
    public void start() {
        // Each test gets a new activity, so strokes and options state never carry over from the
        // previous test.
        activity = Robolectric.buildActivity(Doodlz.class).setup().get();
        view = activity.findViewById(R.id.doodleView);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Taps Options first where they are hidden, lets the layout run, then taps one of the options
     * or Undo or Redo, which show with them.
     */
    protected void option(int id) {
        // When the options already show, Options is not tapped again, so repeated calls do not
        // toggle the panel shut.
        if (activity.findViewById(R.id.optionsLayout).getVisibility() == View.GONE)
            click(R.id.optionBtn);
        Screens.idle();
        click(id);
    }
}
