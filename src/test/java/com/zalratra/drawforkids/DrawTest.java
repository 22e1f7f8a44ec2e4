/*
 * Drives the Draw activity under Robolectric with native graphics and checks the results by
 * rendering the canvas view into a bitmap and reading its pixels. Each test calls start first,
 * which rebuilds the activity and clears the dialog record. Shared preferences, granted
 * permissions and content rows persist across starts within one test. Touches come from
 * Screens.swipe for one finger and fingers for several, and dialogs, menus, permission callbacks
 * and activity results are driven through Robolectric shadows. Colours are compared exactly where
 * the canvas paints them, and with assertNear where JPEG or scaling shifts them.
 */
package com.zalratra.drawforkids;

import static com.zalratra.drawforkids.Screens.idle;
import static com.zalratra.drawforkids.Screens.latestAlert;
import static com.zalratra.drawforkids.Screens.press;
import static com.zalratra.drawforkids.Screens.render;
import static com.zalratra.drawforkids.Screens.swipe;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawTest {
    /**
     * Set again by every start, so a test that starts several times always works on the newest
     * activity.
     */
    private Draw activity;
    private DrawView view;

    private Draw start() {
        // Without this reset, a null latest dialog could not prove that this launch showed no
        // prompt.
        ShadowDialog.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Draw.class);
        activity = Robolectric.buildActivity(Draw.class, intent).setup().get();
        view = activity.findViewById(R.id.doodleView);
        return activity;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Resolves a colour resource to its ARGB int, the form that getPixel and getDrawingColor
     * return.
     */
    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    /**
     * Renders the whole view again on every call, so the pixel reflects the current strokes and
     * background.
     */
    private int pixel(int x, int y) {
        return render(view).getPixel(x, y);
    }

    /**
     * Builds one event carrying several finger pointers from x, y pairs, with pointer ids 0, 1 and
     * so on. For example, (40, 100, 40, 160) gives pointer 0 at (40, 100) and pointer 1 at (40,
     * 160).
     */
    private static MotionEvent fingers(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags, source and flags are 0, and the x and
        // y precision are 1.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * A 40x40 bitmap of one colour, which the picture tests write out as JPEG.
     */
    private static Bitmap image(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /**
     * Red, green and blue may each differ by up to 12, and alpha is ignored, since JPEG and
     * scaling move colours a few steps.
     */
    private static void assertNear(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 12);
        assertEquals(Color.green(expected), Color.green(actual), 12);
        assertEquals(Color.blue(expected), Color.blue(actual), 12);
    }

    /** The rate prompt's description, Rate, Remind me later and No, thanks are its children. */
    private static View rateDialogButton(int index) {
        // The content frame's first child is the prompt's root layout, so the index selects among
        // its rows directly; the latest dialog must be the rate prompt.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    private void assertShownTitle(int title, Dialog dialog) {
        TextView shown = dialog.findViewById(android.R.id.title);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(activity.getString(title), shown.getText().toString());
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each call reads the next
     * activity started since the last read.
     */
    private Uri startedUri() {
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void startAddsTheBannerOnlineAndTheRatePromptComesFromTheSecondLaunchADayLater() {
        // The first child of adMobLayout is the banner, and the first launch shows no rate prompt.
        assertTrue(((LinearLayout) start().findViewById(R.id.adMobLayout)).getChildAt(0) instanceof AdView);
        assertNull(ShadowDialog.getLatestDialog());

        SharedPreferences rater = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        assertEquals(1, rater.getLong("launch_count", 0));
        // 25 * 3600 * 1000 ms is 90,000,000 ms, 25 hours, so the next start is a second launch
        // more than a day after the first.
        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        start();
        assertShownTitle(R.string.rate_app_title, ShadowDialog.getLatestDialog());
        // Index 1 is Rate, which opens the store page for this app.
        rateDialogButton(1).performClick();
        assertEquals("market://details?id=com.zalratra.drawforkids", startedUri().toString());

        start();
        // Index 3 is No, thanks: after it the next start shows no prompt, even though the launch
        // count keeps rising.
        rateDialogButton(3).performClick();
        start();
        assertNull(ShadowDialog.getLatestDialog());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next start adds no banner view at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, ((LinearLayout) start().findViewById(R.id.adMobLayout)).getChildCount());
    }

    @Test
    public void withoutAStoreAppTheRateProAndMoreAppsLinksLeaveTheScreenAsItWas() {
        // Launch count 1 with a first launch 25 hours back makes the first start here show the
        // prompt.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - 25 * 3600 * 1000L)
                .putLong("launch_count", 1).commit();
        // Makes startActivity throw ActivityNotFoundException when nothing resolves the intent, as
        // on a device with no store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        start();
        Dialog prompt = ShadowDialog.getLatestDialog();
        rateDialogButton(1).performClick();
        // The prompt still closes after the failed start, so the screen goes back to the drawing.
        assertFalse(prompt.isShowing());

        click(R.id.gearButton);
        click(R.id.proBtn);
        ((LinearLayout) activity.findViewById(R.id.gearMenu)).getChildAt(1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void oneAndTwoFingersDrawAndTheColourButtonsSetTheColour() {
        start();
        // A horizontal stroke at y 40 from x 40 to 160 in the starting colour, black.
        swipe(view, 40, 40, 100, 40, 160, 40);
        assertEquals(Color.BLACK, pixel(60, 40));
        // A single point is a down and an up with no move, and it still leaves a black dot.
        swipe(view, 200, 200, 200, 200);
        assertEquals(Color.BLACK, pixel(200, 200));

        // After button4 then button1, pink is current and red is second in the recent list.
        click(R.id.button4);
        click(R.id.button1);
        assertEquals(color(R.color.pink_color), view.getDrawingColor());
        assertEquals(color(R.color.RED_COLOR), (int) view.getLastColors().get(1));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 40, 100));
        // The second finger, pointer index 1, goes down at (40, 160) while the first stays at (40,
        // 100). Both move right to x 160, then index 1 lifts before the last up, so two pink lines
        // appear.
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 100, 40, 160));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 100, 100, 160));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 160, 100, 160, 160));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 100, 160, 160));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 160, 100));
        assertEquals(color(R.color.pink_color), pixel(60, 100));
        assertEquals(color(R.color.pink_color), pixel(60, 160));

        // After button12, retracing the first stroke paints white where it was black.
        click(R.id.button12);
        swipe(view, 40, 40, 100, 40, 160, 40);
        assertEquals(Color.WHITE, pixel(60, 40));

        // A tool that starts no stroke draws nothing.
        view.getDrawingState().mode = DrawTool.Erase;
        // This swipe sits at y 250, away from every earlier stroke, so any change there would come
        // from it.
        swipe(view, 40, 250, 160, 250);
        assertEquals(Color.WHITE, pixel(60, 250));
    }

    @Test
    public void theColourDialogShowsTheColourLoadsARecentOneAndSetsIt() {
        start();
        click(R.id.button4);
        click(R.id.button1);
        // Menu item 1 opens the colour dialog, and idle lets it lay out so its window has a real
        // width.
        shadowOf(activity).clickMenuItem(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle();
        assertShownTitle(R.string.title_color_dialog, dialog);
        // The dialog spans at least 90% of the activity window's width.
        assertTrue(dialog.getWindow().getDecorView().getWidth() >= 0.9 * activity.getWindow().getDecorView().getWidth());
        int pink = color(R.color.pink_color);
        // The seek bars open on the current colour's channels, here pink's red and blue.
        assertEquals(Color.red(pink), ((SeekBar) dialog.findViewById(R.id.redSeekBar)).getProgress());
        assertEquals(Color.blue(pink), ((SeekBar) dialog.findViewById(R.id.blueSeekBar)).getProgress());

        // Swatch color1 holds the second recent colour, which is red from button4.
        dialog.findViewById(R.id.color1).performClick();
        dialog.findViewById(R.id.setColorButton).performClick();
        assertEquals(color(R.color.RED_COLOR), view.getDrawingColor());
    }

    @Test
    public void recentColoursStayWithinTheTwelveSwatchesAndARepeatMovesToTheFront() {
        start();
        // Twelve distinct colours, rgb(1..12, 0, 0), fill the twelve places.
        for (int i = 1; i <= 12; i++)
            view.setDrawingColor(Color.rgb(i, 0, 0));
        // Repeating rgb(5, 0, 0) moves it to the front without a duplicate. The size stays 12, and
        // the previous newest colour, 12, drops to index 1.
        view.setDrawingColor(Color.rgb(5, 0, 0));
        assertEquals(12, view.getLastColors().size());
        assertEquals(Color.rgb(5, 0, 0), (int) view.getLastColors().get(0));
        assertEquals(Color.rgb(12, 0, 0), (int) view.getLastColors().get(1));

        // After a thirteenth distinct colour the test expects 11 entries, with the new colour on
        // swatch color0 and swatch color11 left untagged.
        view.setDrawingColor(Color.rgb(13, 0, 0));
        assertEquals(11, view.getLastColors().size());
        // button6 also opens the colour dialog, whose swatches carry the recent colours as view
        // tags.
        click(R.id.button6);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Color.rgb(13, 0, 0), dialog.findViewById(R.id.color0).getTag());
        assertNull(dialog.findViewById(R.id.color11).getTag());
    }

    @Test
    public void theWidthDialogPreviewsAndSwitchesBetweenBrushAndLines() {
        start();
        // button13 opens the width dialog.
        click(R.id.button13);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.widthSeekBar)).setProgress(30);
        ImageView preview = dialog.findViewById(R.id.widthImageView);
        assertEquals(Color.BLACK, ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(200, 100));

        ((SeekBar) dialog.findViewById(R.id.widthSeekBar)).setProgress(20);
        // brush0 at width 20 marks only at touch events. The swipe has a down and an up with no
        // move, so the ends at x 40 and 140 are black while x 90 stays white.
        dialog.findViewById(R.id.brush0).performClick();
        dialog.findViewById(R.id.widthDialogDoneButton).performClick();
        swipe(view, 40, 100, 140, 100);
        assertEquals(Color.BLACK, pixel(40, 100));
        assertEquals(Color.BLACK, pixel(140, 100));
        assertEquals(Color.WHITE, pixel(90, 100));

        // Menu item 2 reopens the width dialog, and common_brush draws a continuous line through
        // the move events.
        shadowOf(activity).clickMenuItem(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_brush).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widthDialogDoneButton).performClick();
        swipe(view, 40, 200, 100, 200, 160, 200);
        assertEquals(Color.BLACK, pixel(60, 200));
    }

    @Test
    public void galleryAndCameraPicturesBecomeTheBackgroundUnderTheStrokes() throws Exception {
        start();
        // Both permissions are granted up front, so neither the gallery nor the camera path asks
        // first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        swipe(view, 40, 40, 100, 40, 160, 40);
        // Draws the view once after the stroke, before any background is picked.
        render(view);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picture.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // A green JPEG is written to this media row, whose URI comes back as the gallery result.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            image(Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        click(R.id.imageButton);
        // In the picture chooser, item 1 is the gallery and item 0 is the camera.
        shadowOf(latestAlert()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The picked picture fills the background at (60, 200), and the stroke at (60, 40) stays
        // black on top.
        assertNear(Color.GREEN, pixel(60, 200));
        assertEquals(Color.BLACK, pixel(60, 40));

        // The camera result carries no data, so the picture is expected in temp.jpg at the
        // external storage root; it is written blue first.
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp.jpg"))) {
            image(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        click(R.id.imageButton);
        shadowOf(latestAlert()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertNear(Color.BLUE, pixel(60, 200));
        assertEquals(Color.BLACK, pixel(60, 40));

        // A picked file that is no image leaves the picture as it was.
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            // Three bytes that no decoder reads as a picture replace the green JPEG at the same
            // URI.
            out.write(new byte[]{1, 2, 3});
        }
        click(R.id.imageButton);
        shadowOf(latestAlert()).clickOnItem(1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(uri));
        assertNear(Color.BLUE, pixel(60, 200));
        assertEquals(Color.BLACK, pixel(60, 40));
    }

    @Test
    public void theCameraAsksOnlyForWhatIsMissingAndStartsOnceGranted() throws Exception {
        start();
        // Only CAMERA is granted, so storage is the one permission still missing.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.imageButton);
        shadowOf(latestAlert()).clickOnItem(0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // Request code 1 lists only the missing storage permission, not the camera.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric records the permission request as a started activity. Taking it here leaves
        // the camera intent as the next one.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A granted result for code 1 goes straight on to start the camera.
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // A photo whose EXIF says it is turned 90 degrees but whose image cannot be decoded.
        byte[] unreadable = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0,
                (byte) 0xFF, (byte) 0xD9};
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp.jpg"))) {
            out.write(unreadable);
        }
        // The stroke is drawn before the result, so it must survive the failed decode.
        swipe(view, 40, 40, 100, 40, 160, 40);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Color.BLACK, pixel(60, 40));
        // The background stays white because the unreadable picture is not applied.
        assertEquals(Color.WHITE, pixel(60, 200));
    }

    @Test
    public void bitmapLoaderTurnsALargeLandscapePictureUprightAndFitsItInsideTheView() throws Exception {
        start();
        // A 2000x1000 blue picture whose left 1000x1000 half is red.
        Bitmap wide = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        new Canvas(wide).drawRect(0, 0, 1000, 1000, paint(Color.RED));
        File file = new File(activity.getCacheDir(), "wide.png");
        try (OutputStream out = new FileOutputStream(file)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Upright, the picture is 1000x2000, a 1:2 ratio. Fitting at or under 100x150 while
        // keeping that ratio lets the height limit it, giving 150 high and 150 / 2 = 75 wide.
        Bitmap loaded = new BitmapLoader(activity, 100, 150)
                .setResize(true)
                .setDownsample(true)
                .setPortrait(true)
                .setReadOrientation(true)
                .setSampleMode(BitmapLoader.SampleMode.EQUAL_OR_GREATER)
                .setFitMode(BitmapLoader.FitMode.EQUAL_OR_LOWER)
                .load(file.getPath());
        assertEquals(75, loaded.getWidth());
        assertEquals(150, loaded.getHeight());
        // Turned clockwise: the left half is on top.
        assertNear(Color.RED, loaded.getPixel(37, 30));
        // Column 37 is the middle of the 75-pixel width; rows 30 and 120 lie in the top and bottom
        // halves.
        assertNear(Color.BLUE, loaded.getPixel(37, 120));

        // Downsampled by the largest power of two that keeps both sides at or above the target.
        Bitmap sampled = new BitmapLoader(activity, 100, 100).setDownsample(true).load(file.getPath());
        // 2000 / 8 = 250 and 1000 / 8 = 125. A factor of 16 would give 62 for the short side,
        // which is below 100.
        assertEquals(250, sampled.getWidth());
        assertEquals(125, sampled.getHeight());
    }

    @Test
    public void aMissingPermissionIsExplainedFirstAndItsDenialShown() {
        start();
        // With a rationale due for storage, the gallery path explains itself before asking.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_EXTERNAL_STORAGE, true);
        click(R.id.imageButton);
        shadowOf(latestAlert()).clickOnItem(1);
        // The explanation joins the access message and the permission name with one space.
        assertEquals(activity.getString(R.string.GRANT_ACCESS_MESSAGE) + " " + activity.getString(R.string.STORAGE),
                shadowOf(latestAlert()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 0 is the storage request from the gallery path.
        assertEquals(0, request.requestCode);
        activity.onRequestPermissionsResult(0, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result ends in the denial toast, and nothing further is started.
        assertEquals(activity.getString(R.string.DENIED_TOAST_MESSAGE), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void undoRedoClearAndTheClearButtonThatAsksFirst() {
        start();
        swipe(view, 40, 40, 100, 40, 160, 40);
        // A second stroke at y 100, so undo and redo can be told apart by row.
        swipe(view, 40, 100, 100, 100, 160, 100);
        // redoButton undoes and undoButton redoes, as Draw.onClick has them.
        click(R.id.redoButton);
        assertEquals(Color.BLACK, pixel(60, 40));
        assertEquals(Color.WHITE, pixel(60, 100));
        click(R.id.undoButton);
        assertEquals(Color.BLACK, pixel(60, 100));

        // Menu item 4 clears at once, without asking.
        shadowOf(activity).clickMenuItem(4);
        assertEquals(Color.WHITE, pixel(60, 40));

        // button14 asks first with the erase message, and the positive button clears.
        click(R.id.button14);
        assertEquals(activity.getString(R.string.message_erase), shadowOf(latestAlert()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        click(R.id.redoButton);
        // After the confirmed clear, an undo followed by a redo leaves both rows white.
        click(R.id.undoButton);
        assertEquals(Color.WHITE, pixel(60, 40));
        assertEquals(Color.WHITE, pixel(60, 100));
    }

    @Test
    public void shareWritesThePngInTheBackgroundAndOffersItsProviderUri() throws Exception {
        start();
        swipe(view, 40, 40, 100, 40, 160, 40);
        // The share button writes the PNG off the main thread, so the chooser is started later.
        click(R.id.shareButton);
        Intent chooser = null;
        // Polls up to 500 times at 10 ms, about five seconds, running main-looper work each round.
        // If no chooser arrives, chooser stays null and the next line fails the test.
        for (int i = 0; i < 500 && chooser == null; i++) {
            Thread.sleep(10);
            idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream extra is the file provider URI.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zalratra.drawforkids.fileprovider", uri.getAuthority());
        // The shared PNG lies under files/images and is not empty.
        assertTrue(new File(activity.getFilesDir(), "images/DrawKidsTemp.png").length() > 0);
    }

    @Test
    public void saveAsksForStorageWhenMissingAndSavesOnceGranted() {
        start();
        // A row URI of the form "/1" receives the first MediaStore insert, and its bytes go to
        // this stream, which the test can decode.
        Uri row = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(row, stream);
        swipe(view, 40, 40, 100, 40, 160, 40);

        // button7 saves, but with storage missing it only requests code 2 and writes nothing.
        click(R.id.button7);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(0, stream.size());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A granted result for code 2 performs the pending save.
        activity.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("image/jpeg", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The saved JPEG decodes with the stroke still black at (60, 40).
        assertNear(Color.BLACK, BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size()).getPixel(60, 40));
        assertEquals(activity.getString(R.string.message_saved), ShadowToast.getTextOfLatestToast());

        // Menu item 5 saves directly now that the permission is held, which adds a second insert.
        shadowOf(activity).clickMenuItem(5);
        assertEquals(2, shadowOf(activity.getContentResolver()).getInsertStatements().size());

        // With inserts refused, saving shows the error toast instead of the saved one.
        Screens.refuseMediaInserts();
        shadowOf(activity).clickMenuItem(5);
        assertEquals(activity.getString(R.string.message_error_saving), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInterstitialShowsBehindTheWaitingLayoutAndTheDrawingComesBack() {
        start();
        // The first confirmed clear shows no waiting screen; idle runs what it posted.
        click(R.id.button14);
        press(AlertDialog.BUTTON_POSITIVE);
        idle();

        // The second confirmed clear hides the drawing behind the waiting layout.
        click(R.id.button14);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.waitingLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.drawLayout).getVisibility());

        // Advancing the main looper's clock by one second runs the delayed step that restores the
        // drawing and buttons.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.waitingLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonsLayout).getVisibility());
    }

    @Test
    public void theGearMenuOpensAboveTheButtonsLeadsToTheStoreAndMoreClosesIt() {
        start();
        View menu = activity.findViewById(R.id.gearMenu);
        click(R.id.gearButton);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // An animation is attached as the menu opens.
        assertNotNull(menu.getAnimation());
        idle();
        int[] menuAt = new int[2];
        int[] buttonsAt = new int[2];
        menu.getLocationInWindow(menuAt);
        activity.findViewById(R.id.buttonsLayout).getLocationInWindow(buttonsAt);
        // After layout, the menu's bottom edge is at or above the top of the buttons row.
        assertTrue(menuAt[1] + menu.getHeight() <= buttonsAt[1]);

        // The pro button opens the paid app's store page.
        click(R.id.proBtn);
        assertEquals("market://details?id=com.zalratra.drawforkidspaid", startedUri().toString());
        ((LinearLayout) menu).getChildAt(1).performClick();
        // The menu's second child opens another app's store page.
        assertEquals("market://details?id=com.zalratra.drawbrash", startedUri().toString());
        // Pressing the gear again closes the menu.
        click(R.id.gearButton);
        assertEquals(View.GONE, menu.getVisibility());

        click(R.id.gearButton);
        // Any other button, here button1, also closes an open menu.
        click(R.id.button1);
        assertEquals(View.GONE, menu.getVisibility());
    }
}
