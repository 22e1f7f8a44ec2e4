/*
 * Runs the drawing screen. It sizes the colour and tool buttons from the screen width and forwards
 * taps to the DoodleView for colour, brush size, erase, clear, undo and redo. It also opens
 * dialogs for brush and eraser size, colour picking, terms, privacy and ad removal. Saving and
 * sharing both capture the canvas as a bitmap through captureView and write it as JPEG: saving
 * goes to MediaStore or the public DCIM folder, sharing goes to an app-private file exposed
 * through a FileProvider. A gallery image passes through a cropper whose ratio matches the canvas,
 * comes back in onActivityResult and becomes the canvas background. Ads start only when the
 * terms-accepted and ads-disabled flags, read from shared preferences early in onCreate, allow it.
 */
package com.zalratra.drawforkids;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.canhub.cropper.CropImage;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;
import com.zalratra.drawforkids.color_picker.ColorPickerFragment;

import billing.BillingManager;

import colorpicker.ColorSelectionListener;

import helpers.BrushTable;
import helpers.PrivacyPolicyText;
import helpers.StartupHelper;
import helpers.TermsText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Acts as its own click listener for the tool buttons handled in onClick, and as the colour
 * picker's selection listener through onColorSelected.
 */
public class Doodlz extends AppCompatActivity
        implements View.OnClickListener, ColorSelectionListener {

    /**
     * Crop ratio given to the cropper. computeCropAspect fills both just before each crop, with Y
     * fixed at 100 so that X carries the canvas shape in hundredths.
     */
    private int cropAspectX;
    private int cropAspectY;
    /**
     * Read from preferences in onCreate, set by disableAds and written back by saveAdPreferences.
     * When it is true at startup, no billing manager is made and the ad views are hidden.
     */
    private boolean adsDisabled;
    private ActivityResultLauncher<String[]>
            permissionsLauncher;
    /**
     * Banner height in pixels for adSize. onCreate adds 14 dp to it to size the ad strip.
     */
    private int adHeight;
    private String tempImageName;
    /**
     * True once the terms dialog has been accepted. While it is false, the terms dialog cannot be
     * cancelled and ads are not initialised.
     */
    private boolean termsAccepted;
    /**
     * Size chosen on the brush or eraser seek bar, held until OK applies it. Cancel leaves the
     * canvas brush as it was.
     */
    private int pendingBrushSize;
    /**
     * Static, so the drawable used as bitmap brush is shared by every instance and can be read or
     * set from other classes. The brush dialog shows it in the preview and applies it on OK.
     */
    public static int brushBitmapResId;
    /**
     * Reassigned by each brush or eraser dialog to that dialog's own preview, so
     * updateBrushPreview resizes the preview of the dialog opened last.
     */
    private ImageView sizePreviewImage;
    private ActivityResultLauncher<String>
            writeStorageLauncher;
    private Context appContext;
    /**
     * Screen width in pixels, divided by nine in onCreate to size the square tool buttons.
     */
    private int screenWidthPixels;
    /**
     * Built in onCreate before initAds can run, because loadBannerAd sets it on each new AdView.
     */
    private AdSize adSize;
    private AdView adView;
    /**
     * Camera and read-storage permissions. All of them must be granted before a gallery image can
     * be cropped.
     */
    private String[] requiredPermissions;
    private LinearLayout adMobLayout;

    private LinearLayout optionsLayout;
    private ImageButton pinkButton, lightBlueButton, blueButton, darkGreenButton;
    private ImageButton yellowButton, blackButton, redButton, brownButton;
    private ImageButton greenButton, eraserButton, paletteButton, brushButton;
    /**
     * selectedColorButton is the last preset colour button applied. It is null after a picker
     * colour, so the next preset tap applies even if it is the same button as before.
     */
    private ImageButton optionButton, redoButton, undoButton, selectedColorButton;
    private SharedPreferences preferences;

    private DoodleView drawView;
    private String logTag = Doodlz.class
            .getSimpleName();

    private TextView privacyButton, consentButton, termsButton, adDisableButton;
    /**
     * Set by saveImageToStorage and read by scanSavedImage to rebuild the same DCIM path.
     */
    private String imageFileName;
    /**
     * Created only when ads are not disabled at startup, so otherwise it stays null; onDestroy
     * checks for that.
     */
    private BillingManager billingManager;

    /**
     * Shows the privacy text in a scrolling view, then a tappable advertising-privacy link and a
     * tappable feedback mail link. Only the first element of each text array is shown.
     */
    private void showPrivacyPolicy() {
        String[] text = PrivacyPolicyText.FIRST_PART,
                feedBackText = PrivacyPolicyText.SECOND_PART;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Privacy Policy");

        // Inflate the layout
        View view = getLayoutInflater().inflate(R.layout.privacy_policy_dialog, null);
        builder.setView(view);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog is created before its text fields are filled; this works because
        // builder.setView already holds the same inflated view, and every field is set before
        // show.
        AlertDialog dialog = builder.create();

        TextView mainText = view.findViewById(R.id.mainText1);
        mainText.setMovementMethod(new ScrollingMovementMethod());
        mainText.setText(text[0]);

        TextView privacyTextLink = view.findViewById(R.id.admobLink);
        privacyTextLink.setText(Html.fromHtml("<a href=\"https://policies.google.com/technologies/partner-sites\">Advertising Provider Privacy Policy: Google Admob</a>"));
        // LinkMovementMethod makes the anchor from Html.fromHtml respond to taps. Without it, the
        // link shows only as styled text.
        privacyTextLink.setMovementMethod(LinkMovementMethod.getInstance());

        TextView mainText2 = view.findViewById(R.id.mainText2);
        mainText2.setMovementMethod(new ScrollingMovementMethod());
        mainText2.setText(feedBackText[0]);

        TextView mailTextLink = view.findViewById(R.id.feedbackView);
        mailTextLink.setText(Html.fromHtml("<a href=\"mailto:support@mail.example\">support@mail.example.</a>"));
        mailTextLink.setMovementMethod(LinkMovementMethod.getInstance());

        // Not cancellable, so back or an outside tap cannot close it; OK is the only way out.
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Shows the terms text with a feedback link. A first Accept records the flag, opens the
     * privacy policy, starts ads and persists both flags; later openings only dismiss.
     */
    private void showTermsDialog() {
        String[] text = TermsText.TEXT;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Terms & Conditions");

        // Inflate the layout
        View view = getLayoutInflater().inflate(R.layout.terms_and_conditions_dialog, null);
        builder.setView(view);

        builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The guard keeps a second Accept, from the terms button after acceptance, from
                // initialising ads and reloading the banner again.
                if (!termsAccepted) {
                    termsAccepted = true;
                    showPrivacyPolicy();
                    initAds();
                    saveAdPreferences();
                }
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();

        TextView mainText = view.findViewById(R.id.mainText1);
        mainText.setMovementMethod(new ScrollingMovementMethod());
        mainText.setText(text[0]);

        TextView mailTextLink = view.findViewById(R.id.feedbackView);
        mailTextLink.setText(Html.fromHtml("<a href=\"mailto:support@mail.example\">support@mail.example.</a>"));
        mailTextLink.setMovementMethod(LinkMovementMethod.getInstance());

        // Before acceptance the dialog cannot be dismissed by back or an outside tap, so Accept is
        // the only way on. After acceptance it can be cancelled freely.
        if (!termsAccepted)
            dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Treats size as dp and sets the preview to a square of that many pixels: at density 3, size
     * 20 gives a 60 by 60 pixel preview. FIT_XY stretches the brush image to fill the square, so
     * its drawn size follows the chosen size.
     */
    private void updateBrushPreview(int size) {
        int adjustedSize = (int) dpToPx(size, this);
        sizePreviewImage.requestLayout();
        sizePreviewImage.getLayoutParams().width = adjustedSize;
        sizePreviewImage.getLayoutParams().height = adjustedSize;
        sizePreviewImage.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Marks every request as child-directed with a maximum content rating of G before initialising
     * the SDK, so this configuration is in place before the first banner request. The banner loads
     * only from the initialisation callback.
     */
    private void initAds() {

        MobileAds
                .setRequestConfiguration(
                        MobileAds
                                .getRequestConfiguration()
                                .toBuilder()
                                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                                .setMaxAdContentRating("G")
                                .build());

        MobileAds
                .initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        Log.d(logTag, "onInitializationComplete");

                        loadBannerAd();

                    }
                });
    }

    /**
     * Opens the brush-size dialog. Erase mode is switched off as soon as it opens, whether or not
     * OK is pressed.
     */
    private void showBrushDialog() {

        drawView.setErase(false);

        AlertDialog.Builder builder = new AlertDialog
                .Builder(this);

        View brushView = getLayoutInflater()
                .inflate(R.layout.brush_chooser, null);

        final SeekBar seekBar = brushView
                .findViewById(R.id.seekBar);
        // With a maximum of 100 and the +1 offset below, the chosen size is always in the range 1
        // to 101, and the bar starts one below the current size.
        seekBar.setMax(100);

        // With a last brush size of 10, progress starts at 9 and pendingBrushSize at 10, so
        // pressing OK without moving the bar keeps the size.
        seekBar.setProgress(
                (int) drawView
                        .getLastBrushSize() - 1);

        pendingBrushSize = seekBar.getProgress() + 1;
        sizePreviewImage = brushView
                .findViewById(R.id.brushSizeImg);
        // With a bitmap brush active, the preview shows that brush image instead of the layout
        // default, tinted by the current colour on the next step.
        if (drawView.useBitmapBrush) {
            sizePreviewImage.setImageDrawable(this
                    .getResources()
                    .getDrawable(brushBitmapResId));
        }
        sizePreviewImage.setColorFilter(drawView
                .brushColor);
        updateBrushPreview(seekBar.getProgress());

        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(
                            SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(
                            SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(
                            SeekBar seekBar, int progress,
                            boolean fromUser) {

                        // Progress 0 maps to size 1 and progress 100 to size 101, and the preview
                        // is redrawn at that size.
                        pendingBrushSize = progress + 1;
                        updateBrushPreview(pendingBrushSize);
                    }

                });
        builder.setView(brushView);

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // Both the active and the remembered size change, because paintClicked
                        // restores the active size from the remembered one after erasing.
                        drawView.setBrushSize(pendingBrushSize);
                        drawView
                                .setLastBrushSize(pendingBrushSize);

                        // When a bitmap brush is in use, it is set again after the size, from the
                        // static resource id.
                        if (drawView.useBitmapBrush)
                            drawView
                                    .setBitmapBrush(brushBitmapResId);
                    }
                });

        builder.setNegativeButton(
                R.string.button_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });

        TableLayout layOut = brushView
                .findViewById(R.id.brushTableLayout);

        // BrushTable receives the dialog's table, the canvas and the same preview view that the
        // seek bar resizes.
        new BrushTable(this, layOut, drawView, sizePreviewImage);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Uses the same seek bar mapping as the brush dialog, progress 0 to 100 giving sizes 1 to 101.
     * OK resets the brush, turns erase on and applies the size, so the eraser size also becomes
     * the remembered brush size.
     */
    private void showEraserDialog() {
        AlertDialog.Builder builder = new AlertDialog
                .Builder(this);
        builder.setTitle(
                R.string.title_eraser_size);

        final View eraseSeekBarView = getLayoutInflater()
                .inflate(R.layout.erease_seekbar, null);
        SeekBar seekBar = eraseSeekBarView
                .findViewById(R.id.eraeseSeekBar);

        seekBar.setMax(100);

        seekBar.setProgress(
                (int) drawView
                        .getLastBrushSize() - 1);

        pendingBrushSize = seekBar.getProgress() + 1;

        sizePreviewImage = eraseSeekBarView
                .findViewById(R.id.eraseSizeImg);
        sizePreviewImage.setColorFilter(drawView
                .brushColor);
        // The first preview is drawn at the current size itself; later moves draw progress plus
        // one, matching pendingBrushSize.
        updateBrushPreview((int) drawView
                .getLastBrushSize());
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(
                            SeekBar seekBar, int progress,
                            boolean fromUser) {
                        updateBrushPreview(progress + 1);

                        pendingBrushSize = progress + 1;
                    }

                    @Override
                    public void onStartTrackingTouch(
                            SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(
                            SeekBar seekBar) {
                    }
                });
        builder.setView(eraseSeekBarView);

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // resetBrush runs before setErase(true) and the size, so the eraser starts
                        // from the reset brush with the chosen size applied last.
                        drawView.resetBrush();
                        drawView.setErase(true);
                        drawView.setBrushSize(pendingBrushSize);
                        drawView
                                .setLastBrushSize(pendingBrushSize);
                    }
                });

        builder.setNegativeButton(
                R.string.button_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog colorDialog = builder.create();
        colorDialog.show();
    }

    /**
     * Opens the colour picker with an alpha slider and custom colours allowed. A chosen colour
     * comes back through onColorSelected, since this activity is a ColorSelectionListener.
     */
    private void showColorPicker() {
        ColorPickerFragment
                .newBuilder()
                .setDialogType(0)
                .setShowAlphaSlider(true)
                .setAllowCustom(true)
                .show(this);
    }

    /**
     * Divides by display density: 10 px at density 2.5 gives 4 dp.
     */
    private float pxToDp(float px,
                         Context context) {
        return px / context
                .getResources()
                .getDisplayMetrics()
                .density;
    }

    /**
     * Multiplies by display density: 14 dp at density 2.0 gives 28 px.
     */
    private float dpToPx(float dp,
                         Context context) {
        return dp * context
                .getResources()
                .getDisplayMetrics()
                .density;
    }

    /**
     * Works out the banner width in dp from the ad container's width. When the container has not
     * been laid out and reports 0, as in onCreate, it uses the full screen width instead. For 1080
     * px at density 2.625, 1080 / 2.625 = 411.4, cast to 411 dp, and the library picks an anchored
     * adaptive size for the current orientation at that width.
     */
    private AdSize createAdSize() {
        Display display = this
                .getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // This holds the display density, the divisor that turns pixels into dp.
        float widthPixels = outMetrics.density;
        float adWidthPixels = adMobLayout
                .getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / widthPixels);

        return AdSize
                .getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Returns an ARGB_8888 bitmap the size of the view. From Android O it copies the window pixels
     * under the view with PixelCopy, so anything drawn over that area is captured too. Before O it
     * draws the view's background, or white when there is none, and then the view onto a canvas.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap
                .createBitmap(view.getWidth(),
                        view.getHeight(),
                        Bitmap.Config.ARGB_8888);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int[] location = new int[2];
            view.getLocationInWindow(location);
            // The source rectangle is in window coordinates: a view at (0, 120) sized 1080 by 1500
            // copies from (0, 120) to (1080, 1620).
            android.graphics.Rect screenshotRect = new android.graphics.Rect(
                    location[0], location[1],
                    location[0] + view.getWidth(),
                    location[1] + view.getHeight()
            );

            final CountDownLatch copied = new CountDownLatch(1);
            PixelCopy.OnPixelCopyFinishedListener listener = new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    if (copyResult == PixelCopy.SUCCESS) {
                        // The bitmap is now filled with the view content
                        Log.d(logTag, "PixelCopy Success");
                    } else {
                        Log.d(logTag, "PixelCopy Error!");
                    }
                    copied.countDown();
                }
            };

            // The copy may finish after request returns, so the bitmap is returned only once the
            // listener has run, on a thread of its own while this one waits.
            HandlerThread copyThread = new HandlerThread("PixelCopy");
            copyThread.start();
            PixelCopy.request(getWindow(), screenshotRect, bitmap, listener, new Handler(copyThread.getLooper()));
            try {
                copied.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so code further up the stack can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
            // quitSafely ends the thread once the messages already queued, including the callback,
            // have been handled.
            copyThread.quitSafely();

        } else {

            Canvas canvas = new Canvas(bitmap);
            // With no background, white is filled first so that transparent parts of the drawing
            // come out white instead of staying transparent.
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null)
                bgDrawable.draw(canvas);
            else
                canvas.drawColor(Color.WHITE);
            view.draw(canvas);
        }

        return bitmap;
    }

    /**
     * The keys must match saveAdPreferences. Both default to false, so a fresh install starts with
     * ads on and the terms not yet accepted.
     */
    private void loadPreferences() {
        adsDisabled = preferences
                .getBoolean("isAdsDisabled", false);

        termsAccepted = preferences
                .getBoolean("isTermsAccept", false);
    }

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * array skips the checks and returns true.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                Log.d(logTag, "permission in hadPermissions = " + permission);

                if (ContextCompat
                        .checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only logs ad events and changes no layout or state, so a failed load leaves the ad strip
     * empty but visible.
     */
    private void attachAdListener(AdView adView) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.d(logTag, "onAdClicked()");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d(logTag, "onAdClosed()");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d(logTag, "onAdFailedToLoad = " + loadAdError.toString());
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.d(logTag, "onAdImpression()");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(logTag, "onAdLoaded()");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.d(logTag, "onAdOpened()");
            }
        });
    }

    /**
     * Hides every ad-related control and the ad strip. onCreate uses it when ads were already
     * disabled.
     */
    private void hideAdViews() {
        consentButton.setVisibility(View.GONE);
        privacyButton.setVisibility(View.GONE);
        termsButton.setVisibility(View.GONE);
        adDisableButton.setVisibility(View.GONE);
        adMobLayout.setVisibility(View.GONE);
    }

    /**
     * Scales the canvas width-to-height ratio by 100: a 1080 by 1620 canvas gives 0.667, times
     * 100, which is 66 after the int cast, so the crop ratio is 66:100. It reads the current
     * canvas size, so it needs the canvas to be laid out.
     */
    private void computeCropAspect() {
        cropAspectX = (int) (((float) drawView.getWidth() / (float) drawView.getHeight()) * 100);
        cropAspectY = 100;
    }

    /**
     * Replaces any previous banner: it empties the container, gives a new AdView the listener,
     * unit id and adSize, adds it and loads a fresh request. adSize must already be set, which
     * onCreate does before it can reach initAds.
     */
    private void loadBannerAd() {

        if (adView != null)
            adView = null;

        adMobLayout.removeAllViews();

        adView = new AdView(this);
        attachAdListener(adView);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSize(adSize);

        adMobLayout.addView(adView);

        AdRequest request = new AdRequest.Builder()
                .build();
        adView.loadAd(request);

    }

    /**
     * Both launchers are registered from onCreate, because AndroidX requires registration before
     * the activity is started and so they cannot be created on first use.
     */
    private ActivityResultLauncher<String[]> createPermissionsLauncher() {
        return registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onPermissionsResult
        );
    }

    private ActivityResultLauncher<String> createWriteStorageLauncher() {
        return registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onWriteStorageResult
        );
    }

    /**
     * Counts the request as granted only if every returned entry is true; an empty map counts as
     * granted. On success it goes back through requestGalleryPermissions, which checks again and
     * then starts the crop.
     */
    private void onPermissionsResult(Map<String, Boolean> permissions) {
        boolean isGranted = true;

        for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
            if (!entry.getValue()) {
                isGranted = false;
            }
        }

        if (isGranted) {
            requestGalleryPermissions();
        } else {
            Snackbar
                    .make(drawView, R.string.permission_access_gallery_camera_rationale, Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * On grant it re-enters checkAndSaveImage, which now passes the permission check and saves.
     */
    private void onWriteStorageResult(Boolean isGranted) {
        if (isGranted) {
            checkAndSaveImage();
        } else {
            Snackbar
                    .make(drawView, R.string.write_ext_storage_required, Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * There are three outcomes. If all are granted, the crop starts at once. If neither camera nor
     * storage needs a rationale, the system request launches directly, which is also what happens
     * on the very first request. Otherwise a snackbar explains why, and its OK action launches the
     * request.
     */
    private void requestGalleryPermissions() {
        boolean isGranted = hasPermissions(appContext, requiredPermissions);

        if (isGranted) {
            startCrop();
        } else if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) &&
                !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {

            this.permissionsLauncher.launch(requiredPermissions);

        } else {
            Snackbar.make(drawView,
                            R.string.permission_access_gallery_camera_rationale,
                            Snackbar.LENGTH_SHORT)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            permissionsLauncher.launch(requiredPermissions);
                        }

                    })
                    .show();
        }
    }

    /**
     * From Android Q saving goes through MediaStore, so no storage permission is checked. Earlier
     * versions need WRITE_EXTERNAL_STORAGE, requested either directly or after a rationale
     * snackbar, and the answer comes back through onWriteStorageResult.
     */
    private void checkAndSaveImage() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            saveDrawing();

        } else if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(drawView, R.string.write_ext_storage_required, Snackbar.LENGTH_LONG)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            writeStorageLauncher.launch(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }).show();

        } else {
            writeStorageLauncher.launch(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

    }

    /**
     * Names the file from hour, minute, second and millisecond with no padding: 9:05:07.042 gives
     * image_95742.jpg.
     */
    private void saveImageToStorage() throws IOException {

        Calendar calendar = Calendar
                .getInstance();

        int millis = calendar
                .get(Calendar.MILLISECOND);
        int seconds = calendar
                .get(Calendar.SECOND);
        int minutes = calendar
                .get(Calendar.MINUTE);
        int hour = calendar
                .get(Calendar.HOUR_OF_DAY);

        imageFileName = "image_"
                + hour + minutes + seconds + millis + ".jpg";

        FileOutputStream outStream = null;
        OutputStream images = null;

        // From Q the image is inserted into MediaStore under Pictures and written through the
        // returned URI. Before Q it is written as a file in the public DCIM folder and scanned
        // afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES);
            Uri uri = getContentResolver().insert(
                    MediaStore.Images.Media.getContentUri("external_primary"), contentValues);
            // A failed insert gives no URI to write to.
            if (uri == null)
                throw new IOException("MediaStore refused the image");
            images = getContentResolver().openOutputStream(uri);
        } else {
            String imagesDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .toString();

            File image = new File(imagesDir, imageFileName);

            Log.d(logTag, image.toString());

            outStream = new FileOutputStream(image);
            images = outStream;
        }

        try {
            Bitmap capturedBitmap = captureView(drawView);
            // Writes JPEG at quality 100. The bitmap is recycled straight after, since nothing
            // else uses it.
            capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, images);
            capturedBitmap.recycle();

        } finally {
            // The stream is flushed and closed whether or not capture and compression succeeded.
            images.flush();
            images.close();
        }
        Snackbar.make(drawView, R.string.message_saved, Snackbar.LENGTH_LONG)
                .show();

        // MediaStore already indexes the inserted image on Q and later, so only the file written
        // before Q needs a scan.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            scanSavedImage();
        }

    }

    /**
     * Hides the options panel and undo/redo first, then saves. Any IOException, including a
     * refused MediaStore insert, ends in an error snackbar.
     */
    private void saveDrawing() {
        setOptionsVisible(false);
        try {

            saveImageToStorage();

        } catch (IOException e) {
            e.printStackTrace();
            Snackbar.make(drawView, R.string.message_error_saving, Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Writes both flags together with apply, which saves asynchronously. The keys are the ones
     * loadPreferences reads.
     */
    private void saveAdPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isAdsDisabled", adsDisabled);
        editor.putBoolean("isTermsAccept", termsAccepted);
        editor.apply();
    }

    /**
     * Rebuilds the DCIM path from imageFileName, so it must follow saveImageToStorage within the
     * same save. The scan callback only logs.
     */
    private void scanSavedImage() {
        String path = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .toString() + File.separator + imageFileName;

        MediaScannerConnection.scanFile(
                this, new String[]{path},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.d(logTag, "scan completed");
                    }
                });

        Log.d(logTag, "path in scanFiles() = " + path);

    }

    /**
     * Moves the options panel, undo and redo to the same visibility in one call.
     */
    private void setOptionsVisible(boolean setVisible) {
        if (setVisible) {
            redoButton.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.VISIBLE);
            optionsLayout.setVisibility(View.VISIBLE);
        } else {
            optionsLayout.setVisibility(View.GONE);
            redoButton.setVisibility(View.GONE);
            undoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Captures the canvas and writes it as JPEG at quality 90 to one fixed file in app-private
     * storage, overwriting the previous share. The file is exposed through FileProvider. Any
     * failure is only logged, and the bitmap is recycled either way.
     */
    private void shareDrawing() {
        Bitmap backBitmap = captureView(drawView);

        tempImageName = "temp image" + ".jpeg";

        File path = appContext
                .getFilesDir();

        File tempImageFile = new File(path, tempImageName);

        try {
            FileOutputStream outputStream =
                    new FileOutputStream(tempImageFile);
            backBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();

            Uri imageUri = FileProvider
                    .getUriForFile(appContext,
                            "com.example.drawforkids.fileprovider",
                            tempImageFile);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");

            List<ResolveInfo> resInfoList =
                    appContext
                            .getPackageManager()
                            .queryIntentActivities(
                                    shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

            // Read and write access to the URI is granted to every app that can handle the send
            // intent, before the chooser opens, because the file lies in this app's private
            // storage.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                appContext
                        .grantUriPermission(
                                packageName,
                                imageUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);

                appContext
                        .grantUriPermission(
                                packageName,
                                imageUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            }

            startActivity(Intent.createChooser(shareIntent,
                    this.getResources()
                            .getString(R.string.send)));

        } catch (Exception e) {
            e.printStackTrace();
        }
        backBitmap.recycle();
    }

    /**
     * Back asks before closing: OK finishes the activity, and Cancel only closes the dialog.
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.to_exit);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        AlertDialog dialog = builder.show();
    }

    /**
     * Offers purchase, a refresh of existing purchases, or cancel; this dialog only starts the
     * billing calls. The button that opens it is hidden when ads were disabled at startup, which
     * is also when billingManager stays null.
     */
    private void showAdDisableDialog() {

        AlertDialog.Builder builder = new AlertDialog
                .Builder(this);
        builder.setTitle(R.string.billing_dialog_title);
        builder.setMessage(R.string.billing_dialog_mess);
        builder.setPositiveButton(R.string.disable_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                billingManager.purchaseAdRemoval();
            }
        });

        builder.setNegativeButton(R.string.refresh_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                billingManager.refreshPurchases();
            }
        });

        builder.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog =
                builder.create();
        dialog.show();
    }

    /**
     * Sets the ratio from the current canvas size and starts the cropper activity. Its result
     * returns in onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCrop() {
        computeCropAspect();
        CropImage
                .activity()
                .setAspectRatio(cropAspectX, cropAspectY)
                .start(this);
    }

    /**
     * Public, so it can be called from outside this class. It hides the ad controls, destroys any
     * banner, hides the strip and persists adsDisabled, so the next onCreate skips ads.
     */
    public void disableAds() {
        adsDisabled = true;
        adDisableButton.setVisibility(View.GONE);
        privacyButton.setVisibility(View.GONE);
        termsButton.setVisibility(View.GONE);
        if (adView != null)
            adView.destroy();
        adMobLayout.setVisibility(View.GONE);
        saveAdPreferences();
    }

    @Override
    protected void onActivityResult(int
                                            requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,
                resultCode, data);

        // Only a successful crop result is decoded; every other result is ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode ==
                RESULT_OK) {

            Uri resultUri = CropImage.getActivityResult(data)
                    .getUriContent();
            ContentResolver resolver =
                    getContentResolver();
            try {
                Bitmap bitmap;
                // Below Android P the older MediaStore.getBitmap decodes the content URI; from P,
                // ImageDecoder decodes the same URI.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    bitmap = MediaStore.Images.Media.getBitmap(resolver,
                            resultUri);
                } else {
                    ImageDecoder.Source source =
                            ImageDecoder
                                    .createSource(resolver, resultUri);
                    bitmap =
                            ImageDecoder
                                    .decodeBitmap(source);
                }

                // Wrapped as a drawable so the canvas can take it as its background.
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                drawView.setDrawViewBack(drawable);

            } catch (Exception ex) {
                ex.printStackTrace();
                Snackbar
                        .make(drawView, "Error! Can't get image!", Snackbar.LENGTH_SHORT)
                        .show();
            }

        }

    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Dispatches by view id, and most branches hide the options panel first. The eraser branch
     * leaves the panel as it is.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.brushBtn) {
            setOptionsVisible(false);
            showBrushDialog();

        } else if (v.getId() == R.id.eraserBtn) {
            showEraserDialog();

        } else if (v.getId() == R.id.paletteBtn) {
            setOptionsVisible(false);
            showColorPicker();

        } else if (v.getId() == R.id.trashBtn) {
            AlertDialog.Builder builder = new AlertDialog
                    .Builder(this);
            setOptionsVisible(false);
            builder.setTitle(R.string.message_erase);

            builder.setPositiveButton(R.string.button_erase,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int button) {

                            // The canvas is cleared only after the user confirms in the dialog.
                            drawView.clear();
                            dialog.dismiss();
                        }
                    });

            builder.setNegativeButton(R.string.button_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            dialog.cancel();
                        }
                    });

            AlertDialog eraseClear = builder.create();
            eraseClear.show();

        } else if (v.getId() == R.id.saveBtn) {
            setOptionsVisible(false);

            // The save is posted 100 ms later so the controls hidden just above can be laid out
            // and drawn before the canvas is captured.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAndSaveImage();
                }
            }, 100);

        } else if (v.getId() == R.id.optionBtn) {
            // The options button toggles the panel: GONE becomes visible, and any other state
            // becomes hidden.
            if (optionsLayout.getVisibility() == View.GONE) {
                setOptionsVisible(true);
            } else {
                setOptionsVisible(false);
            }

        } else if (v.getId() == R.id.addImgFromGallery) {
            setOptionsVisible(false);
            requestGalleryPermissions();
        } else if (v.getId() == R.id.shareButton) {
            setOptionsVisible(false);

            // Uses the same 100 ms delay as saving, so the hidden controls are redrawn before the
            // share capture.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shareDrawing();
                }
            }, 100);

        }
    }

    @Override
    protected void onCreate(Bundle
                                    savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(
                Window.FEATURE_NO_TITLE);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);

        appContext = getApplicationContext();

        preferences = getSharedPreferences("doodls_app", Context.MODE_PRIVATE);
        // Flags are loaded before anything depends on them; the ad decision at the end of onCreate
        // reads both.
        loadPreferences();

        requiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

        // Registered here, before the activity starts, as registerForActivityResult requires.
        writeStorageLauncher = createWriteStorageLauncher();
        permissionsLauncher = createPermissionsLauncher();

        screenWidthPixels = getResources()
                .getDisplayMetrics().widthPixels;
        int screenHeightPixels = getResources()
                .getDisplayMetrics().heightPixels;

        adMobLayout = findViewById(R.id.adMobLayout);
        adMobLayout.setGravity(Gravity.TOP);
        // The ad container has not been laid out yet, so createAdSize falls back to the screen
        // width.
        adSize = createAdSize();
        adHeight = adSize.getHeightInPixels(appContext);
        // The strip is 14 dp taller than the banner: a 100 px banner at density 2 gets 28 px more,
        // 128 px in all.
        int additionAdHeight = (int) dpToPx(14, this);
        LinearLayout.LayoutParams layoutParamsMobAd
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adHeight + additionAdHeight);
        adMobLayout.setLayoutParams(layoutParamsMobAd);

        drawView = findViewById(
                R.id.doodleView);
        // Converts 10 px to dp for the starting brush size and also stores it as the remembered
        // size, which the brush dialog and paintClicked read.
        float brushSize = pxToDp(10, appContext);
        drawView.setBrushSize(brushSize);
        drawView.setLastBrushSize(brushSize);

        optionsLayout = findViewById(R.id.optionsLayout);
        privacyButton = findViewById(R.id.privacyBtn);
        consentButton = findViewById(R.id.consentBtn);
        consentButton.setVisibility(View.GONE);
        termsButton = findViewById(R.id.termsBtn);

        // Each tool button is a square one ninth of the screen width: 1080 px gives 120 by 120.
        // The same params object is shared by all twelve buttons, and the option button below gets
        // its own, twice as tall at 120 by 240.
        int width = screenWidthPixels / 9;

        TableRow.LayoutParams lp = new TableRow
                .LayoutParams(width, width);
        pinkButton = findViewById(
                R.id.pinkBtn);
        pinkButton.setLayoutParams(
                lp);

        lightBlueButton = findViewById(
                R.id.lightBlueBtn);
        lightBlueButton.setLayoutParams(
                lp);

        blueButton = findViewById(
                R.id.blueBtn);
        blueButton.setLayoutParams(
                lp);

        darkGreenButton = findViewById(
                R.id.darkGreenBtn);
        darkGreenButton.setLayoutParams(
                lp);

        yellowButton = findViewById(
                R.id.yellowBtn);
        yellowButton.setLayoutParams(
                lp);

        blackButton = findViewById(
                R.id.blackBtn);
        blackButton.setLayoutParams(
                lp);

        redButton = findViewById(
                R.id.redBtn);
        redButton.setLayoutParams(
                lp);

        brownButton = findViewById(
                R.id.brownBtn);
        brownButton.setLayoutParams(
                lp);

        greenButton = findViewById(
                R.id.greenBtn);
        greenButton.setLayoutParams(
                lp);

        eraserButton = findViewById(
                R.id.eraserBtn);
        eraserButton.setLayoutParams(
                lp);

        paletteButton = findViewById(
                R.id.paletteBtn);
        paletteButton.setLayoutParams(
                lp);

        brushButton = findViewById(
                R.id.brushBtn);
        brushButton.setLayoutParams(
                lp);

        lp = new TableRow.LayoutParams(width,
                width * 2);
        optionButton = findViewById(
                R.id.optionBtn);
        optionButton.setLayoutParams(
                lp);

        redoButton = findViewById(
                R.id.redo_btn);
        // Undo and redo start hidden and appear only together with the options panel.
        redoButton.setVisibility(View.GONE);
        undoButton = findViewById(
                R.id.undo_btn);
        undoButton.setVisibility(View.GONE);

        StartupHelper.init(this);

        adDisableButton = findViewById(R.id.adDisableBtn);
        adDisableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdDisableDialog();
            }
        });

        // Billing is set up only while ads are still on. Before acceptance the terms dialog comes
        // first and starts ads on Accept; otherwise ads start at once.
        if (!adsDisabled) {

            billingManager = new BillingManager(this);

            if (!termsAccepted)
                showTermsDialog();
            else
                initAds();

        } else {
            hideAdViews();
        }
    }

    @Override
    protected void onDestroy() {

        // No banner exists until ad initialisation completes, or ever when ads are disabled, so
        // each call checks for null.
        if (adView != null)
            adView.destroy();

        if (billingManager != null)
            billingManager.destroy();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The banner is paused with the activity and resumed in onResume.
        if (adView != null)
            adView.pause();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null)
            adView.resume();
    }

    /**
     * Reapplied on every focus change, so system bars shown while a dialog or swipe had focus are
     * hidden again in sticky immersive mode.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();

            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

    }

    /**
     * Applies a preset colour from the button's tag string. Erase is switched off and the
     * remembered size restored first, so tapping a colour after erasing returns to the last brush
     * size. Tapping the button already selected changes only those two, not the colour.
     */
    public void paintClicked(View view) {
        setOptionsVisible(false);
        drawView.setErase(false);

        drawView
                .setBrushSize(drawView.getLastBrushSize());

        if (view != selectedColorButton) {
            String color = view
                    .getTag()
                    .toString();
            drawView.setColor(color);
            selectedColorButton = (ImageButton) view;
        }
    }

    /**
     * Required by ColorSelectionListener; a dismissal needs no action here.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Clears selectedColorButton so the next preset tap, even on the button used before, applies
     * its colour over the picker colour.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        drawView.setIntColor(color);
        selectedColorButton = null;
    }

    /**
     * Public with a single View parameter, the form a layout onClick attribute calls.
     */
    public void privacyOnClick(View view) {
        showPrivacyPolicy();
    }

    /**
     * Passes straight through to the canvas's redo.
     */
    public void redoOnClick(View view) {
        drawView.redo();
    }

    public void termsOnClick(View view) {
        showTermsDialog();
    }

    /**
     * Passes straight through to the canvas's undo.
     */
    public void undoOnClick(View view) {
        drawView.undo();
    }
}
