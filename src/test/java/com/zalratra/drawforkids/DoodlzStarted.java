package com.zalratra.drawforkids;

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
        activity = Robolectric.buildActivity(Doodlz.class).setup().get();
        view = activity.findViewById(R.id.doodleView);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
    }
}
