/*
 * Makes the activity the click listener of a fixed set of buttons in one pass.
 */
package helpers;

import com.zalratra.drawforkids.Doodlz;
import com.zalratra.drawforkids.R;

public class StartupHelper {
    /**
     * The buttons that Doodlz.onClick handles; the others name their handlers in the layout.
     */
    private static final int[] CLICK_IDS = {R.id.brushBtn, R.id.eraserBtn, R.id.paletteBtn,
            R.id.trashBtn, R.id.saveBtn, R.id.optionBtn, R.id.addImgFromGallery, R.id.shareButton};

    /**
     * Runs from onCreate once the layout is set: the activity becomes the click listener of
     * those buttons.
     */
    public static void init(Doodlz activity) {
        for (int id : CLICK_IDS) {
            // findViewById returns null for an id that is not in the current layout, so every
            // listed id must exist there or this line throws.
            activity.findViewById(id).setOnClickListener(activity);
        }
    }
}
