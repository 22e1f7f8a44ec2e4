package com.zalratra.drawforkids;

import static org.junit.Assert.assertTrue;

import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void bothScreensStartAndLayOutTheirCanvas() {
        Doodlz doodlz = Robolectric.buildActivity(Doodlz.class).setup().get();
        DoodleView doodleView = doodlz.findViewById(R.id.doodleView);
        assertTrue(doodleView.getWidth() > 0 && doodleView.getHeight() > 0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Draw.class);
        Draw draw = Robolectric.buildActivity(Draw.class, intent).setup().get();
        DrawView drawView = draw.findViewById(R.id.doodleView);
        assertTrue(drawView.getWidth() > 0 && drawView.getHeight() > 0);
    }
}
