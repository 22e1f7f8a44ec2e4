/*
 * Tests saving, sharing and picking pictures. Each drawing test draws a red stroke, taps an option
 * and advances the main looper 100 ms so that the delayed work has run. It then checks what
 * reached the content resolver, the started intents or the snackbar. Saved and shared files are
 * JPEG, so their pixels are compared within 40 per channel rather than exactly.
 */
package com.zalratra.drawforkids;

import static com.zalratra.drawforkids.Screens.idle;
import static com.zalratra.drawforkids.Screens.render;
import static com.zalratra.drawforkids.Screens.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class DoodlzFilesTest extends DoodlzStarted {
    private static final int RED = Color.parseColor("#F44336");

    /** A red stroke across (20..100, 40), then a tap on the option and its 100 ms delay. */
    private void drawAndTap(int id) {
        click(R.id.redBtn);
        swipe(view, 20, 40, 60, 40, 100, 40);
        option(id);
        // idleFor runs the tasks posted on the main looper that fall due within the next 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void assertNear(int expected, int actual) {
        // Alpha is not compared, and each colour channel may be off by 40 either way; for example,
        // RED's red channel of 244 accepts anything from 204 up.
        assertEquals(Color.red(expected), Color.red(actual), 40);
        assertEquals(Color.green(expected), Color.green(actual), 40);
        assertEquals(Color.blue(expected), Color.blue(actual), 40);
    }

    private String snackbarText() {
        idle();
        // The snackbar's text is found among the activity's views by the material library's id.
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text.getText().toString();
    }

    @Test
    public void saveWritesThePictureToMediaStoreAsJpeg() {
        // The insert must target the external_primary images collection, and the new row is
        // expected to be number 1.
        Uri images = MediaStore.Images.Media.getContentUri("external_primary");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // The resolver hands this in-memory stream to whoever opens that row for writing, so the
        // saved bytes can be decoded below.
        resolver.registerOutputStream(Uri.parse(images + "/1"), stream);

        drawAndTap(R.id.saveBtn);

        ShadowContentResolver.InsertStatement row = resolver.getInsertStatements().get(0);
        assertEquals(images, row.getUri());
        assertEquals("image/jpeg", row.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The display name must be image_, then digits, then .jpg, for example image_42.jpg.
        assertTrue(row.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME)
                .matches("image_\\d+\\.jpg"));
        Bitmap saved = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
        // The saved picture keeps the view's full width.
        assertEquals(view.getWidth(), saved.getWidth());
        assertNear(RED, saved.getPixel(60, 40));
        assertNear(Color.WHITE, saved.getPixel(60, 80));
        assertEquals(activity.getString(R.string.message_saved), snackbarText());
    }

    @Test
    public void aSaveThatMediaStoreRefusesIsReportedAsNotSaved() {
        // With inserts refused, the save must end with the not-saved message.
        Screens.refuseMediaInserts();
        drawAndTap(R.id.saveBtn);
        assertEquals(activity.getString(R.string.message_error_saving), snackbarText());
    }

    @Test
    public void shareHandsTheFileProviderUriOfThePictureToAChooser() {
        drawAndTap(R.id.shareButton);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser that wraps an ACTION_SEND intent, whose stream is a
        // content URI from the file provider.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.drawforkids.fileprovider", uri.getAuthority());

        // The picture is shared from this file in the app's files directory, which the check
        // decodes.
        File file = new File(activity.getFilesDir(), "temp image.jpeg");
        Bitmap shared = BitmapFactory.decodeFile(file.getPath());
        assertNear(RED, shared.getPixel(60, 40));
    }

    @Test
    public void aPickedPictureBecomesTheBackgroundAndUndoTakesItOff() throws Exception {
        // Both permissions are granted up front, so the tap goes straight to the picker.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        drawAndTap(R.id.addImgFromGallery);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picked picture must come back under this request code.
        assertEquals(203, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        File picture = new File(activity.getCacheDir(), "picture.png");
        Bitmap green = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // A 40 by 40 green PNG is written to the cache and returned as the picked file.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // The picture fills the background, so y 80 is green, while the red stroke stays drawn
        // over it.
        assertEquals(Color.GREEN, render(view).getPixel(60, 80));
        assertEquals(RED, render(view).getPixel(60, 40));

        // The picture was the last action, so undo removes it and keeps the earlier stroke.
        option(R.id.undo_btn);
        assertEquals(Color.WHITE, render(view).getPixel(60, 80));
        assertEquals(RED, render(view).getPixel(60, 40));
    }

    @Test
    public void aPictureThatCannotBeReadIsReported() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        option(R.id.addImgFromGallery);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A file URI for a file that was never written, so reading it fails.
        Uri missing = Uri.fromFile(new File(activity.getCacheDir(), "missing.png"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(missing));
        assertEquals("Error! Can't get image!", snackbarText());
    }

    @Test
    public void aDeniedPermissionShowsTheRationaleAndStartsNothing() {
        // No permission is granted here, so the tap requests the permissions instead of opening
        // the picker.
        option(R.id.addImgFromGallery);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivity().getAction());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_access_gallery_camera_rationale), snackbarText());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
