/*
 * Runs the drawing screen: it routes toolbar, menu and dialog input to a DrawView, loads a
 * background photo from the camera or gallery, saves or shares the picture, and shows banner and
 * interstitial ads. The dialog listeners are fields that all read their controls through the
 * shared dialog field, so they work only while showColorDialog or showWidthDialog has filled it.
 * Actions that need runtime permissions go through checkAndRequestPermissions with a request code,
 * and onRequestPermissionsResult resumes them by that code (0 gallery, 1 camera, 2 save).
 * onActivityResult uses its own codes for the returned image (0 camera, 1 gallery). Clearing or
 * saving can swap the screen for a waiting layout that shows an interstitial, and closing that ad
 * brings the drawing back and loads the next ad.
 */
package com.zalratra.drawforkids;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalratra.drawforkids.commands.BackgroundCommand;
import com.zalratra.drawforkids.commands.BrushCommand;
import com.zalratra.drawforkids.commands.PathCommand;
import com.zalratra.drawforkids.messages.MessageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The layout wires its buttons to the public onClick and *_Click methods by name, so their
 * signatures must stay public and take a single View.
 */
public class Draw extends Activity {
    private AdView adView;
    private InterstitialAd interstitialAd;
    private FirebaseAnalytics analytics;
    private DrawView drawView;
    /**
     * Holds the color or width dialog currently on screen. Every listener field below looks up its
     * seek bars and image views through it, so it must be set before they run. The set-color and
     * width-done buttons null it when they close the dialog.
     */
    private Dialog dialog;
    private MessageHelper messageHelper;
    /**
     * Set to true when the color, width or erase dialog is shown, and back to false by those
     * dialogs' confirm and cancel buttons.
     */
    private AtomicBoolean dialogOpen = new AtomicBoolean();
    private String logTag = Draw.class.getName();
    private LinearLayout waitingLayout;
    private LinearLayout adMobLayout;
    private LinearLayout drawLayout;
    private LinearLayout buttonsLayout;
    private View gearMenu;
    /**
     * Recomputed from network availability by both initAds and loadInterstitialAd, and checked
     * again by showInterstitialAd before it shows anything.
     */
    private boolean adsEnabled;
    private Button proButton;
    /**
     * Copies a tapped palette swatch's color into the four channel seek bars. Each setProgress
     * that changes a bar's value fires colorSeekListener, which repaints the preview. For example,
     * a tag of 0xFF3366CC sets alpha 255, red 51, green 102 and blue 204.
     */
    private View.OnClickListener paletteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            SeekBar alphaSeekBar = dialog.findViewById(R.id.alphaSeekBar);
            SeekBar redSeekBar = dialog.findViewById(R.id.redSeekBar);
            SeekBar greenSeekBar = dialog.findViewById(R.id.greenSeekBar);
            SeekBar blueSeekBar = dialog.findViewById(R.id.blueSeekBar);
            // The tag is the Integer that showColorDialog stored on the swatch. Only tagged
            // swatches get this listener, so the tag is never null here.
            Integer color = (Integer) v.getTag();
            int alpha = Color.alpha(color);
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            alphaSeekBar.setProgress(alpha);
            redSeekBar.setProgress(red);
            greenSeekBar.setProgress(green);
            blueSeekBar.setProgress(blue);
        }
    };
    /**
     * Rebuilds the color from all four bars whenever any one of them moves, because each bar holds
     * only one channel. The progress argument alone cannot give the whole color.
     */
    private SeekBar.OnSeekBarChangeListener colorSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            SeekBar alphaSeekBar = dialog.findViewById(R.id.alphaSeekBar);
            SeekBar redSeekBar = dialog.findViewById(R.id.redSeekBar);
            SeekBar greenSeekBar = dialog.findViewById(R.id.greenSeekBar);
            SeekBar blueSeekBar = dialog.findViewById(R.id.blueSeekBar);
            View colorView = dialog.findViewById(R.id.colorView);
            int alpha = alphaSeekBar.getProgress();
            int red = redSeekBar.getProgress();
            int green = greenSeekBar.getProgress();
            int blue = blueSeekBar.getProgress();
            // Color.argb packs the channels into one int. For example, argb(128, 255, 0, 0) gives
            // 0x80FF0000, a half-transparent red.
            int color = Color.argb(alpha,red,green,blue);
            colorView.setBackgroundColor(color);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Commits the color from the four bars to drawView, then closes the dialog and clears the
     * shared dialog field.
     */
    private View.OnClickListener setColorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SeekBar alphaSeekBar = dialog.findViewById(R.id.alphaSeekBar);
            SeekBar redSeekBar = dialog.findViewById(R.id.redSeekBar);
            SeekBar greenSeekBar = dialog.findViewById(R.id.greenSeekBar);
            SeekBar blueSeekBar = dialog.findViewById(R.id.blueSeekBar);
            int alpha = alphaSeekBar.getProgress();
            int red = redSeekBar.getProgress();
            int green = greenSeekBar.getProgress();
            int blue = blueSeekBar.getProgress();
            int color = Color.argb(alpha,red,green,blue);
            drawView.setDrawingColor(color);
            dialogOpen.set(false);
            dialog.dismiss();
            // Once the field is null, none of the listener fields may run until another dialog is
            // built.
            dialog = null;
        }
    };
    /**
     * Handles the twelve brush views in the width dialog. The common brush selects Path mode. Any
     * other brush selects Brush mode and uses its image as the stamp. Either way the tapped view's
     * id is stored in fillColor, and the preview is redrawn at the current width.
     */
    private View.OnClickListener brushClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView brushView = (ImageView) v;
            drawView.getLocalDrawingSate().fillColor = v.getId();
            if (R.id.common_brush == v.getId()) {
                drawView.getLocalDrawingSate().mode = DrawTool.Path;
            } else {
                drawView.getLocalDrawingSate().mode = DrawTool.Brush;
                BitmapDrawable bitmapDrawable = (BitmapDrawable) brushView.getDrawable();
                // copy(ARGB_8888, true) makes a new mutable bitmap in a fixed config, separate
                // from the one held by the ImageView's drawable.
                Bitmap bitmap =  bitmapDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                drawView.getLocalDrawingSate().sourceBitmap = bitmap;
            }
            SeekBar seekBar = dialog.findViewById(R.id.widthSeekBar);
            ImageView imageView = dialog.findViewById(R.id.widthImageView);
            int width = seekBar.getProgress();
            updateWidthPreview(width, imageView);
        }
    };
    private SeekBar.OnSeekBarChangeListener widthSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            ImageView imageView = dialog.findViewById(R.id.widthImageView);
            updateWidthPreview(progress,imageView);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Draws a 400x200 preview of the current tool at the given seek bar progress into imageView.
     * Path mode strokes a horizontal line at y=100 from x=30 to x=370. Brush mode tints the stamp
     * with the drawing color and draws it once at the centre, (200, 100).
     */
    private void updateWidthPreview(int progress,ImageView imageView){
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (drawView.getLocalDrawingSate().mode == DrawTool.Path) {
            // Copies drawView's line paint so that changing the color and stroke width here leaves
            // the live paint unchanged.
            Paint paint =  new Paint(drawView.getPaintLine());
            paint.setColor(drawView.getDrawingColor());
            paint.setStrokeWidth(progress);
            PathCommand pathCommand = new PathCommand(paint);
            bitmap.eraseColor(Color.WHITE);
            pathCommand.addPoint(30, 100);
            pathCommand.addPoint(100, 100);
            pathCommand.addPoint(300, 100);
            pathCommand.addPoint(370, 100);
            pathCommand.draw(canvas);
            imageView.setImageBitmap(bitmap);
        } else if (drawView.getLocalDrawingSate().mode == DrawTool.Brush) {
            // Brush widths below 2 are raised to 2, and the seek bar is moved too. That
            // setProgress re-enters widthSeekListener, which draws the preview for 2 before this
            // call goes on to draw it again.
            if (progress < 2) {
                SeekBar seekBar1 = dialog.findViewById(R.id.widthSeekBar);
                seekBar1.setProgress(2);
                progress = 2;
            }
            // Converts progress to pixels as progress × density × 2. For example, progress 10 at
            // density 3.0 gives 60 px.
            int width = (int) ( progress *(getResources().getDisplayMetrics().density * 2.0f));
            // Scales the stamp uniformly so its width becomes the target width. A 120-px-wide
            // stamp with a 60-px target gives 0.5, which halves both its width and its height.
            float scale = (float)width / (float)(drawView.getLocalDrawingSate().sourceBitmap.getWidth());
            // Source width × scale is the target width again, so this returns without drawing when
            // the scaled stamp would be under one pixel wide. Bitmap creation rejects a zero
            // width. The preview then keeps its previous image.
            if (drawView.getLocalDrawingSate().sourceBitmap.getWidth() * scale < 1.0f) {
                return;
            }
            Bitmap scaledSourceBitmap = Bitmap.createScaledBitmap(drawView.getLocalDrawingSate().sourceBitmap, (int)(drawView.getLocalDrawingSate().sourceBitmap.getWidth() * scale), (int)(drawView.getLocalDrawingSate().sourceBitmap.getHeight() * scale), false);
            int drawing_color = drawView.getDrawingColor();
            Paint paint = new Paint();
            // Fills a bitmap of the stamp's size with the drawing color. Drawing the stamp onto it
            // with DST_IN keeps that color only where the stamp is opaque, scaled by the stamp's
            // alpha. The result is the stamp's shape in the current color.
            Bitmap grayMask = Bitmap.createBitmap(scaledSourceBitmap.getWidth(), scaledSourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            grayMask.eraseColor(drawing_color);
            Canvas maskedImageCanvas = new Canvas(grayMask);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            maskedImageCanvas.drawBitmap(scaledSourceBitmap,0,0,paint);
            // Passes half the pixel width, truncated: a width of 60 gives 30.
            BrushCommand brushCommand = new BrushCommand(grayMask,(int)(width*0.5));
            // The preview bitmap starts out transparent, so it is filled with white before the
            // stamp is drawn. This matches the white background of the Path preview.
            bitmap.eraseColor(Color.WHITE);
            brushCommand.addPoint(200, 100);
            brushCommand.draw(canvas);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Applies the width dialog. The brush scale becomes progress × density × 2, with a floor of
     * 1.0. It is written into the local drawing state that showWidthDialog saved earlier, and then
     * restoreDrawingState is called. The raw progress is also stored as the line width.
     */
    private View.OnClickListener widthDoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            SeekBar seekBar = dialog.findViewById(R.id.widthSeekBar);
            drawView.getLocalDrawingSate().scale = (float)seekBar.getProgress() * (getResources().getDisplayMetrics().density * 2.0f);
            // A progress of 0 gives a scale of 0, which is raised to 1.0 here.
            if (drawView.getLocalDrawingSate().scale < 1.0f) {
                drawView.getLocalDrawingSate().scale = 1.0f;
            }
            drawView.restoreDrawingState();
            drawView.setLineWidth(seekBar.getProgress());
            dialogOpen.set(false);
            dialog.dismiss();
            dialog = null;
        }
    };

    /**
     * Returns true only when there is an active network and it is connected or connecting. With no
     * active network (null) it returns false.
     */
    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
    }

    /**
     * Adds the permission to the list only if it is not yet granted. Returns true only when it is
     * not granted and the system says a rationale should be shown. A granted permission leaves the
     * list unchanged and returns false.
     */
    private boolean collectDeniedPermission(List<String> permissions, String permission) {
        boolean result = false;
        if (ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);
            result = ActivityCompat.shouldShowRequestPermissionRationale(Draw.this, permission);
        }
        return result;
    }

    /**
     * Builds and shows the color dialog. The listeners are attached before the bars are set to the
     * current color, so each setProgress that changes a value already updates the preview swatch.
     */
    private void showColorDialog() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.color_dialog);
        dialog.setTitle(R.string.title_color_dialog);
        dialog.setCancelable(true);
        SeekBar alphaSeekBar = dialog.findViewById(R.id.alphaSeekBar);
        SeekBar redSeekBar = dialog.findViewById(R.id.redSeekBar);
        SeekBar greenSeekBar = dialog.findViewById(R.id.greenSeekBar);
        SeekBar blueSeekBar = dialog.findViewById(R.id.blueSeekBar);
        alphaSeekBar.setOnSeekBarChangeListener(colorSeekListener);
        redSeekBar.setOnSeekBarChangeListener(colorSeekListener);
        greenSeekBar.setOnSeekBarChangeListener(colorSeekListener);
        blueSeekBar.setOnSeekBarChangeListener(colorSeekListener);
        int color = drawView.getDrawingColor();
        alphaSeekBar.setProgress(Color.alpha(color));
        redSeekBar.setProgress(Color.red(color));
        greenSeekBar.setProgress(Color.green(color));
        blueSeekBar.setProgress(Color.blue(color));
        Button setColorButton = dialog.findViewById(R.id.setColorButton);
        setColorButton.setOnClickListener(setColorListener);
        // Twelve palette swatches, filled in order from drawView's recent colors.
        List<ImageView> brushViews = new ArrayList<>();
        brushViews.add(dialog.findViewById(R.id.color0));
        brushViews.add(dialog.findViewById(R.id.color1));
        brushViews.add(dialog.findViewById(R.id.color2));
        brushViews.add(dialog.findViewById(R.id.color3));
        brushViews.add(dialog.findViewById(R.id.color4));
        brushViews.add(dialog.findViewById(R.id.color5));
        brushViews.add(dialog.findViewById(R.id.color6));
        brushViews.add(dialog.findViewById(R.id.color7));
        brushViews.add(dialog.findViewById(R.id.color8));
        brushViews.add(dialog.findViewById(R.id.color9));
        brushViews.add(dialog.findViewById(R.id.color10));
        brushViews.add(dialog.findViewById(R.id.color11));

        // Swatches beyond the length of getLastColors keep their layout appearance and get no
        // listener. The list must hold no more than twelve colors, or get(i) throws.
        for (int i = 0; i < drawView.getLastColors().size(); i++) {
            brushViews.get(i).setBackgroundColor(drawView.getLastColors().get(i));
            brushViews.get(i).setTag(drawView.getLastColors().get(i));
            brushViews.get(i).setOnClickListener(paletteClickListener);
        }

        dialogOpen.set(true);
        dialog.show();

    }
    /**
     * Saves the drawing state before building the dialog, so the listeners that edit
     * getLocalDrawingSate work against a saved copy. widthDoneListener later calls
     * restoreDrawingState. The seek bar listener is attached before setProgress, so setting a new
     * value draws the first preview.
     */
    private void showWidthDialog(){
        drawView.saveDrawingState();
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.width_dialog);
        dialog.setTitle(R.string.title_line_width_dialog);
        dialog.setCancelable(true);
        SeekBar widthSeekBar = dialog.findViewById(R.id.widthSeekBar);
        widthSeekBar.setOnSeekBarChangeListener(widthSeekListener);
        widthSeekBar.setProgress(drawView.getLineWidth());
        Button widthDoneButton = dialog.findViewById(R.id.widthDialogDoneButton);
        widthDoneButton.setOnClickListener(widthDoneListener);
        // All twelve brush views share one listener, which tells them apart by view id.
        dialog.findViewById(R.id.common_brush).setOnClickListener(brushClickListener);
        dialog.findViewById(R.id.brush0).setOnClickListener(brushClickListener);
        dialog.findViewById(R.id.brush1).setOnClickListener(brushClickListener);
        dialog.findViewById(R.id.brush2).setOnClickListener(brushClickListener);
        dialog.findViewById(R.id.brush3).setOnClickListener(brushClickListener);
        dialog.findViewById(R.id.brush4).setOnClickListener(brushClickListener);
        dialog.findViewById(R.id.brush5).setOnClickListener(brushClickListener);
        dialog.findViewById(R.id.brush6).setOnClickListener(brushClickListener);
        dialog.findViewById(R.id.brush7).setOnClickListener(brushClickListener);
        dialog.findViewById(R.id.brush8).setOnClickListener(brushClickListener);
        dialog.findViewById(R.id.brush9).setOnClickListener(brushClickListener);
        dialog.findViewById(R.id.brush10).setOnClickListener(brushClickListener);
        dialogOpen.set(true);
        dialog.show();
    }
    /**
     * Uses request code 2. If the permission is already granted (or the device is below Android
     * M), the Runnable saves at once. Otherwise the save happens in case 2 of
     * onRequestPermissionsResult once the user grants it.
     */
    private void saveWithStoragePermission() {
        String[] permissions = { android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String[] messages = { this.getResources().getString(R.string.STORAGE)};
        checkAndRequestPermissions(2, permissions, messages, new Runnable() {
            @Override
            public void run() {
                drawView.saveToGallery();
            }
        });
    }
    /**
     * Activity request code 1 routes the picked image to case 1 of onActivityResult, which turns
     * the returned Uri into a file path.
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    /**
     * Asks the camera app to write the full-size photo to temp.jpg at the root of external
     * storage. Case 0 of onActivityResult reads the same path, so the two file names must stay the
     * same.
     */
    private void captureCameraImage() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        Uri outputFileUri = Uri.fromFile( file );
        cameraIntent.putExtra( android.provider.MediaStore.EXTRA_OUTPUT, outputFileUri );
        startActivityForResult( cameraIntent, 0 );
    }
    /**
     * Hides the ad, drawing and button layouts behind the waiting layout, then shows the
     * interstitial after 1000 ms. The drawing comes back only through onAdClosed, which calls
     * showDrawingLayout.
     */
    private void showWaitingLayout() {
        adMobLayout.setVisibility(View.GONE);
        drawLayout.setVisibility(View.GONE);
        buttonsLayout.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitialAd();
            }
        }, 1000);
    }
    /**
     * Restores the normal layouts and immediately starts loading a new interstitial, so the next
     * clear or save can show one.
     */
    private void showDrawingLayout() {
        adMobLayout.setVisibility(View.VISIBLE);
        drawLayout.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);
        loadInterstitialAd();
    }

    /**
     * Goes through the waiting screen only when an interstitial has finished loading. Otherwise it
     * shows the drawing layout directly, which also starts a load.
     */
    private void showInterstitialOrContinue() {

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            showWaitingLayout();
        } else {
           showDrawingLayout();
        }
    }

    /**
     * Offers two background sources. Index 0 (camera) needs CAMERA and READ_EXTERNAL_STORAGE under
     * permission code 1. Index 1 (gallery) needs READ_EXTERNAL_STORAGE under code 0. The Runnable
     * starts the capture or pick only when nothing has to be requested.
     */
    public void OnChangeBackground_Click(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.message_select_background);
        builder.setItems(new CharSequence[]
                        {
                                getResources().getString(R.string.item_select_camera),
                                getResources().getString(R.string.item_select_image)
                        },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        if (which == 0) {
                            // The messages array runs parallel to the permissions array, one entry
                            // for each. checkAndRequestPermissions does nothing if the lengths
                            // differ.
                            String[] permissions = {android.Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
                            String[] messages = {getResources().getString(R.string.CAMERA), getResources().getString(R.string.STORAGE)};
                            checkAndRequestPermissions(1, permissions, messages, new Runnable() {
                                @Override
                                public void run() {
                                    captureCameraImage();
                                }
                            });
                        }
                        else if (which==1) {
                            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                            String[] messages = {getResources().getString(R.string.STORAGE)};
                            checkAndRequestPermissions(0, permissions, messages, new Runnable() {
                                @Override
                                public void run() {
                                    pickImageFromGallery();
                                }
                            });
                        }}});
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key closes the whole drawing activity, not only this dialog. Returning
                // true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.show();
    }

    /**
     * Undo runs only when drawView reports something to undo.
     */
    public void OnUndo_Click(View view) {
        if (drawView.canUndo()) {
            drawView.undo();
        }
    }

    // Saves the drawing to a file in the background
    private class ShareImageTask extends AsyncTask<Void, Integer, String> {
        /**
         * The file path given to drawView.saveBitmapToFile.
         */
        private String imagePath;
        public ShareImageTask(String path) {
            imagePath = path;
        }

        /**
         * Runs on the background thread through doInBackground and returns whatever
         * saveBitmapToFile returns.
         */
        protected String computeImagePath(Void... params) {
            return drawView.saveBitmapToFile(imagePath);
        }

        /**
         * Empty hook that subclasses override. It runs on the UI thread with the background result
         * once saving has finished.
         */
        protected void onImageReady(String result) {
        }


        // This is run in a background thread
        @Override
        protected String doInBackground(Void... params) {
            // The incoming params are not used; computeImagePath is called with no arguments.
            return computeImagePath();
        }
        // This is called when doInBackground() is finished
        protected void onPostExecute(String result) {
            onImageReady(result);
        }
    }

    /**
     * Saves the picture to files/images/DrawKidsTemp.png in app-private storage and shares it
     * through a content Uri. The authority must match a registered FileProvider whose paths cover
     * files/images, or getUriForFile throws. The share chooser opens only after the background
     * save has finished.
     */
    public void OnShare_Click(View view) {
        File filesDir = getFilesDir();
        File imagesDir = new File(filesDir, "images");
        final File newFile = new File(imagesDir, "DrawKidsTemp.png");
        final Uri contentUri = FileProvider.getUriForFile(this, "com.zalratra.drawforkids.fileprovider", newFile);
        String path = newFile.getPath();
        ShareImageTask shareImageTask = new ShareImageTask(path) {
                @Override
                protected void onImageReady(String result) {
                    // Whether the file exists decides if the share happens; the returned string is
                    // not checked.
                    if (newFile.exists()) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setData(contentUri);
                        shareIntent.setType("image/png");
                        // Lets the receiving app read the private file through the content Uri
                        // without any storage permission.
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        Draw.this.startActivity(Intent.createChooser(shareIntent, Draw.this.getResources().getString(R.string.message_share)));
                    }
                    super.onImageReady(result);
                }
            };
            shareImageTask.execute();
    }

    public void OnRedo_Click(View view){

        // Redo runs only when drawView reports something to redo.
        if (drawView.canRedo()) {
            drawView.redo();
        }
    }


    /**
     * Queries the media DATA column for the Uri and returns the first row's file path. A null
     * cursor, a missing column or an empty result throws here, and case 1 of onActivityResult
     * catches it. The cursor is closed in finally even when the call throws.
     */
    public String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(uri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Adds a smart banner to adMobLayout and loads it, but only when a network is available at
     * startup. Without a network no banner view is created.
     */
    public void initAds() {
        adsEnabled = isNetworkAvailable(this);
        if (adsEnabled) {
            adView = new AdView(this);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            adView.setAdSize(AdSize.SMART_BANNER);
            LinearLayout layout = findViewById(R.id.adMobLayout);
            layout.addView(adView);
            // tagForChildDirectedTreatment(true) marks each request as child-directed for the ad
            // library.
            AdRequest adRequest = new AdRequest.Builder()
                    .tagForChildDirectedTreatment(true)
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("E455BE95057AF6A7217BA40C948045B2")
                    .addTestDevice("56B9200AE73E4BAE33F016FB9EB3A199")
                    .addTestDevice("BE06E7B22DA9D347BB9F5E6EAEAEF444")
                    .addTestDevice("C595909092684734E7E5391FEF51D06A")
                    .build();
            adView.loadAd(adRequest);
        }
    }
    /**
     * Runs superCode when every permission is already granted, or directly below Android M, where
     * permissions are granted at install. Otherwise it requests only the missing ones under
     * requestCode, with an explanatory dialog first if any of them needs a rationale. In that case
     * superCode is not run; onRequestPermissionsResult must repeat the action for the same code.
     * Empty arrays, or arrays of different lengths, return without doing anything.
     */
    public void checkAndRequestPermissions(final int requestCode, final String [] requestPermissions, final String [] messages, final Runnable superCode){
        if (requestPermissions.length == 0 || messages.length == 0 || requestPermissions.length != messages.length) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> messagesTemp = new ArrayList<>();
                final List<String> deniedPermissions = new ArrayList<>();
                for (int i = 0; i < requestPermissions.length; i++) {
                    if (collectDeniedPermission(deniedPermissions, requestPermissions[i])) {
                        messagesTemp.add(messages[i]);
                    }
                }
                if (deniedPermissions.size() > 0) {
                    if (messagesTemp.size() > 0) {
                        // Builds a message such as the grant-access text followed by "camera text,
                        // storage text", listing only the permissions that need a rationale.
                        String dialogMessage = getResources().getString(R.string.GRANT_ACCESS_MESSAGE) + " " + messagesTemp.get(0) ;
                        for (int i = 1; i < messagesTemp.size(); i++) {
                            dialogMessage += ", " + messagesTemp.get(i) ;
                        }
                        messageHelper.showConfirmDialog(dialogMessage, new Runnable() {
                            @Override
                            public void run() {
                                // Requests every denied permission, including those that needed no
                                // rationale.
                                ActivityCompat.requestPermissions(Draw.this, deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
                            }
                        }, new Runnable() {
                            // If the user declines the explanation, nothing is requested and the
                            // action does not happen.
                            @Override
                            public void run() {
                            }
                        });
                    }
                    else {
                        ActivityCompat.requestPermissions(Draw.this, deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
                    }
                } else {
                    superCode.run();
                }
            } else {
                superCode.run();
            }

        } catch (Exception ex) {
            // Any exception is logged at debug level and swallowed, so the action quietly does not
            // run.
            Log.d("TAG", ex.getMessage());
        }
    }
    /**
     * Creates a new interstitial on each call, replacing any earlier one, and only when a network
     * is available.
     */
    public void loadInterstitialAd(){
        adsEnabled = isNetworkAvailable(this);
        if (adsEnabled) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            AdRequest adRequest = new AdRequest.Builder()
                    .tagForChildDirectedTreatment(true)
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("E455BE95057AF6A7217BA40C948045B2")
                    .addTestDevice("56B9200AE73E4BAE33F016FB9EB3A199")
                    .addTestDevice("BE06E7B22DA9D347BB9F5E6EAEAEF444")
                    .addTestDevice("C595909092684734E7E5391FEF51D06A")
                    .build();
            interstitialAd.loadAd(adRequest);
            setInterstitialListener();
        }
    }

    /**
     * Only onAdClosed does anything beyond logging. It restores the drawing layout, which in turn
     * loads the next interstitial.
     */
    public void setInterstitialListener() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(logTag, "Ad loaded");
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.d(logTag, "Ad Failed To Load");
            }
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.d(logTag, "Ad opened");

            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d(logTag, "Ad closed");
                showDrawingLayout();
            }
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.d(logTag, "Ad Left Application");
            }

        });
    }

    /**
     * Does not check isLoaded itself. It relies on showInterstitialOrContinue having checked
     * before the one-second delay.
     */
    public void showInterstitialAd(){
        if (interstitialAd != null && adsEnabled) {
            interstitialAd.show();
        }
    }
    /**
     * Opens an app store page. If no app can handle the intent, the exception is swallowed.
     */
    public void makarClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.zalratra.drawbrash"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app store is installed to open the link.
        }
    }

    /**
     * Both branches decode the chosen image to fit drawView and add it to drawView's history as a
     * BackgroundCommand. Case 0 reads the camera's temp.jpg. Case 1 resolves the gallery Uri to a
     * file path first. A cancelled result changes nothing except the final redraw.
     */
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");

                    // The loader is bounded by drawView's current pixel size. Both branches
                    // configure it the same way, so camera and gallery images are fitted alike.
                    BitmapLoader loader = new BitmapLoader(this, drawView.getWidth(), drawView.getHeight());
                    loader.setResize(true);
                    loader.setDownsample(true);
                    loader.setPortrait(true);
                    loader.setReadOrientation(true);
                    loader.setSampleMode(BitmapLoader.SampleMode.EQUAL_OR_GREATER);
                    loader.setFitMode(BitmapLoader.FitMode.EQUAL_OR_LOWER);
                    Bitmap bitmap = loader.load(file.getAbsolutePath());
                    // A photo that cannot be decoded leaves the picture as it was.
                    if (bitmap != null) {
                        BackgroundCommand backgroundCommand = new BackgroundCommand(bitmap);
                        drawView.addToHistory(backgroundCommand);
                    }
                    drawView.invalidate();
                }

                break;
            case 1:
                if (resultCode == RESULT_OK) {

                    // data is read only on RESULT_OK, the case in which the gallery returns the
                    // picked Uri.
                    Uri photoUri = data.getData();
                    try {
                        String path = getPathFromUri(this,photoUri);
                        File file = new File(path);

                        BitmapLoader loader = new BitmapLoader(this, drawView.getWidth(), drawView.getHeight());
                        loader.setResize(true);
                        loader.setDownsample(true);
                        loader.setPortrait(true);
                        loader.setReadOrientation(true);
                        loader.setSampleMode(BitmapLoader.SampleMode.EQUAL_OR_GREATER);
                        loader.setFitMode(BitmapLoader.FitMode.EQUAL_OR_LOWER);
                        Bitmap bitmap = loader.load(file.getAbsolutePath());
                        // As with the camera, a file that cannot be decoded adds nothing.
                        if (bitmap != null) {
                            BackgroundCommand backgroundCommand = new BackgroundCommand(bitmap);
                            drawView.addToHistory(backgroundCommand);
                        }

                        drawView.postInvalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }

        // Redraws for every request code and result, including cancelled ones.
        drawView.invalidate();
    }
    /**
     * Shared click handler for the toolbar. showMenu runs first, so any button other than the gear
     * collapses the gear menu, while the gear toggles it. The switch then picks a preset color,
     * opens a dialog, or starts the background, share, undo, redo or save flow.
     */
    public void onClick(View v) {

        showMenu(v);
        switch (v.getId()) {
            case R.id.button1 :
                drawView.setDrawingColor(getResources().getColor(R.color.pink_color));
                break;
            case R.id.button2 :
                drawView.setDrawingColor(getResources().getColor(R.color.dark_blue_color));
                break;
            case R.id.button3 :
                drawView.setDrawingColor(getResources().getColor(R.color.yellow_color));
                break;
            case R.id.button4 :
                drawView.setDrawingColor(getResources().getColor(R.color.RED_COLOR));
                break;
            case R.id.button5 :
                drawView.setDrawingColor(getResources().getColor(R.color.green_color));
                break;
            case R.id.button6 :
                showColorDialog();
                break;
            case R.id.button8 :
                drawView.setDrawingColor(getResources().getColor(R.color.blue_color));
                break;
            case R.id.button9 :
                drawView.setDrawingColor(getResources().getColor(R.color.dark_green_color));
                break;
            case R.id.button10 :
                drawView.setDrawingColor(getResources().getColor(R.color.black_color));
                break;
            case R.id.button11 :
                drawView.setDrawingColor(getResources().getColor(R.color.brawn_color));
                break;
            case R.id.button12 :
                // Sets Path mode on the drawing state, not on the local copy the width dialog
                // edits, and switches to the eraser color resource.
                drawView.getDrawingState().mode = DrawTool.Path;
                drawView.setDrawingColor(getResources().getColor(R.color.eraser_color));
                break;
            case R.id.button13:
                showWidthDialog();
                break;
            case R.id.button14:
                // Asks for confirmation before clearing. Only the positive button clears the
                // history and then goes through the interstitial step.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage(R.string.message_erase);
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveButton(R.string.button_erase, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int id) {
                        dialogOpen.set(false);
                        drawView.clearHistory();
                        showInterstitialOrContinue();
                    }
                })
                        .setNegativeButton(R.string.button_cancel,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialogOpen.set(false);
                                dialog.cancel();
                            }
                        });
                dialogOpen.set(true);
                alertDialogBuilder.show();
                break;
            case R.id.imageButton:
                OnChangeBackground_Click(v);
                break;
            case R.id.shareButton:
                OnShare_Click(v);
                break;
            case R.id.undoButton :
                drawView.redo();
                break;
            case R.id.redoButton :
                drawView.undo();
                break;
            case R.id.button7 :
                saveWithStoragePermission();
                // The ad step starts at once, whether or not the save is still waiting on a
                // permission prompt.
                showInterstitialOrContinue();
                break;
        }
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, because the window rejects
        // feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.draw);
        drawView = findViewById(R.id.doodleView);
        gearMenu = findViewById(R.id.gearMenu);
        // While this activity is in front, the volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        proButton = findViewById(R.id.proBtn);
        messageHelper = new MessageHelper();
        // MessageHelper is attached here so the confirm dialogs and toasts in the permission flows
        // have this activity to show in.
        messageHelper.attach(this);
        waitingLayout = findViewById(R.id.waitingLayout);
        adMobLayout = findViewById(R.id.adMobLayout);
        drawLayout = findViewById(R.id.drawLayout);
        buttonsLayout = findViewById(R.id.buttonsLayout);

        analytics = FirebaseAnalytics.getInstance(this);
        // The ad library is initialized before initAds requests the first banner.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        AppRater.maybeShowRatePrompt(this);
        initAds();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item ids 1 to 5 must match the cases in onOptionsItemSelected.
        menu.add(0, 1, 0, R.string.menuitem_color);
        menu.add(0, 2, 0, R.string.menuitem_line_width);
        menu.add(0, 3, 0, R.string.menuitem_erase);
        menu.add(0, 4, 0, R.string.menuitem_clear);
        menu.add(0, 5, 0, R.string.menuitem_save_image);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
            case 1: // color_paint
                showColorDialog();
                break;
            case 2: // line_width
                showWidthDialog();
                break;
            case 3: // erase
                // Unlike the toolbar eraser, this only switches to white and leaves the tool mode
                // unchanged.
                drawView.setDrawingColor(Color.WHITE);
                break;
            case 4: // clear
                drawView.clear();
                break;
            case 5: // save image
                saveWithStoragePermission();
                break;
            default:
                // Item ids this menu did not add go to the superclass, whose result is returned.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes match the checkAndRequestPermissions calls: 0 is the gallery, 1 the camera, 2
        // saving. Each case repeats its action when permission is granted, and otherwise shows the
        // denied toast.
        switch(requestCode) {
            //get the image from a gallery
            case 0: {
                // Only one permission is requested for code 0, so only the first result is
                // checked. An empty result array, such as an interrupted request, counts as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImageFromGallery();
                } else {
                     messageHelper.showToast(R.string.DENIED_TOAST_MESSAGE);
                }
                break;
            }
            case 1: { // image from camera
                // Starts from the current status of both permissions, because the request may have
                // covered only the one that was missing. The returned results are then laid over
                // them. For example, if CAMERA was already granted and only storage was requested
                // and granted, both end up granted and the capture starts.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(android.Manifest.permission.CAMERA,
                        ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA));
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE,
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE));
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    captureCameraImage();
                } else {
                    messageHelper.showToast(R.string.DENIED_TOAST_MESSAGE);
                }
                break;
            }
            // save image to storage
            case 2: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    drawView.saveToGallery();
                } else {
                    messageHelper.showToast(R.string.DENIED_TOAST_MESSAGE);
                }
                break;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, so the immersive flags are applied again after a dialog or
        // another app has taken focus.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // immersive full-screen mode with hidden navigation bar
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
    /**
     * Opens an app store page. If no app can handle the intent, the exception is swallowed.
     */
    public void proClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.zalratra.drawforkidspaid"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app store is installed to open the link.
        }
    }

    /**
     * The gear button toggles the gear menu with the show and hide animations. Any other view
     * hides the menu only when it is visible, so a click with the menu already gone does not run
     * the animation again.
     */
    public void showMenu(View v) {
        if (v.getId() != R.id.gearButton) {
            if (gearMenu.getVisibility() != View.GONE) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_layout);
                gearMenu.startAnimation(animation);
                gearMenu.setVisibility(View.GONE);
            }
        } else if (gearMenu.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.show_layout);
            gearMenu.startAnimation(animation);
            gearMenu.setVisibility(View.VISIBLE);
        } else {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_layout);
            gearMenu.startAnimation(animation);
            gearMenu.setVisibility(View.GONE);
        }
    }
}
