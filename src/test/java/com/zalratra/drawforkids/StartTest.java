/*
 * Robolectric test that the app's launcher intent names Doodlz and that Doodlz and Draw, each
 * fully set up, give their drawing view a nonzero width and height.
 */
package com.zalratra.drawforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void theLauncherStartsDoodlzAndAnExplicitIntentStartsDraw() {
        Application app = RuntimeEnvironment.getApplication();
        // Null when no activity is declared as the launcher, which would make the next line fail
        // with a NullPointerException rather than an assertion.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Doodlz.class.getName(), launch.getComponent().getClassName());
        // setup drives the activity through create, start, resume and visible, so layout has run
        // before the sizes are read.
        Doodlz doodlz = Robolectric.buildActivity(Doodlz.class, launch).setup().get();
        DoodleView doodleView = doodlz.findViewById(R.id.doodleView);
        assertTrue(doodleView.getWidth() > 0 && doodleView.getHeight() > 0);

        Draw draw = Robolectric.buildActivity(Draw.class, new Intent(app, Draw.class)).setup().get();
        DrawView drawView = draw.findViewById(R.id.doodleView);
        assertTrue(drawView.getWidth() > 0 && drawView.getHeight() > 0);
    }
}
