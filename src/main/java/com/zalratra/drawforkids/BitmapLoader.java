/*
 * Loads an image from a file path or content URI into a Bitmap and can then reshape it. load
 * optionally reads a rotation angle, then decodes through a StreamSource. The source can be
 * reopened because the downsampling path reads the image twice: once for its bounds and once for
 * its pixels. The result goes to process, which applies portrait rotation, scaling and center
 * cropping in that order. Settings live in mutable fields set through chained setters, so they
 * must be in place before load or process runs. Some intermediate bitmaps are recycled when a step
 * replaces them.
 */
package com.zalratra.drawforkids;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader
{
    /**
     * EQUAL_OR_LOWER makes decode take one more sampling step than the search found, giving a
     * smaller bitmap; EQUAL_OR_GREATER, the default when unset, keeps the search result.
     */
    enum SampleMode
    {
        EQUAL_OR_GREATER,
        EQUAL_OR_LOWER
    }
    /**
     * In scaleToFit, EQUAL_OR_GREATER (the default when unset) scales so the result covers the
     * target on both sides; EQUAL_OR_LOWER scales so it fits inside the target.
     */
    enum FitMode
    {
        EQUAL_OR_GREATER,
        EQUAL_OR_LOWER
    }

    private FitMode fitMode;
    private SampleMode sampleMode;
    private Context context;
    /**
     * Stays 0 with the one-argument constructor; a zero target makes decode return null whenever
     * downsampling is on.
     */
    private int targetWidth;
    private int targetHeight;

    private boolean downsample;
    private boolean resize;
    private boolean crop;
    /**
     * Consulted only by scaleToFit and cropCenter; rotateToPortrait and the rotation in decode
     * recycle the replaced bitmap regardless.
     */
    private boolean recycleSource;
    /**
     * When false, load passes -1, so decode neither swaps the measured sides nor rotates.
     */
    private boolean readOrientation;
    /**
     * Used in two places: the power-of-two sample search measures a landscape image as portrait,
     * and process turns landscape bitmaps by 90 degrees.
     */
    private boolean portrait;

	/**
	 * When null, decode falls back to RGB_565.
	 */
	private Bitmap.Config config;

    /**
     * Selects the linear-divisor search in decode instead of the power-of-two one.
     */
    private boolean exactSampling;

    /**
     * Only recycleSource starts true, so with these defaults load just decodes the image at full
     * size with no reshaping.
     */
    public BitmapLoader(Context context)
    {
        this.context = context;
        downsample = false;
        resize = false;
        crop = false;
        recycleSource = true;
        readOrientation = false;
        portrait = false;
        exactSampling = false;
    }



    public BitmapLoader(Context context, int targetWidth, int targetHeight)
    {
        this(context);
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    /**
     * Returns the rotation in degrees, or -1 when unknown. For content URIs it reads the
     * MediaStore orientation column. For other URIs it reads EXIF from the URI's path and maps
     * only the four handled EXIF constants to 0, 90, 180 or 270; any other EXIF value and any
     * IOException give -1.
     */
    private static int getOrientation(Context context, Uri imageUri)
    {
        if ("content".equals(imageUri.getScheme()))
        {
            ContentResolver cr = context.getContentResolver();

            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            String sortOrder = null;
            String where = null;
            String[] selectionArgs = null;

            int orientation = -1;

            Cursor cursor = cr.query(imageUri, projection, where, selectionArgs, sortOrder);
            if (cursor != null)
            {
                // Zero rows or more than one row leave the result at -1.
                if (cursor.getCount() == 1)
                {
                    cursor.moveToFirst();
                    orientation = cursor.getInt(0);
                }

                cursor.close();
            }

            return orientation;
        }
        else
        {
            try
            {
                ExifInterface exif = new ExifInterface(imageUri.getPath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

                int angle = -1;

                switch (orientation)
                {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        angle = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        angle = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        angle = 270;
                        break;

                    case ExifInterface.ORIENTATION_NORMAL:
                        angle = 0;
                        break;
                }

                return angle;
            }
            catch (IOException ex)
            {
                return -1;
            }
        }
    }

    @SuppressLint("NewApi")
    private Bitmap decode(StreamSource source, int orientation)
    {
        Bitmap bitmap = null;

        try
        {
            InputStream input = source.openStream();
            if (input == null)
                return null;

            Bitmap.Config config = this.config != null ? this.config : Bitmap.Config.RGB_565;

            if (!downsample)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = config;

                // inMutable exists only from API 11; the SuppressLint on this method covers this
                // guarded use.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    options.inMutable = true;

                bitmap = BitmapFactory.decodeStream(input, null, options);
                input.close();
            }
            else
            {
                if (targetWidth == 0 || targetHeight == 0)
                {
                    if (input != null)
                        input.close();
                    return null;
                }

                SampleMode sampleMode = this.sampleMode != null ? this.sampleMode : SampleMode.EQUAL_OR_GREATER;

                int sampleSize = 1;

                // Two bytes per pixel for any config other than ARGB_8888. max is the byte size of
                // a target-sized bitmap, e.g. 800x600 at 2 bytes gives 960,000.
                int bytesPerPixel = config == Bitmap.Config.ARGB_8888 ? 4 : 2;
                int max = targetWidth * targetHeight * bytesPerPixel;

                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                // Decodes only the bounds into opt. This consumes the stream, so it is closed here
                // and reopened for the real decode.
                BitmapFactory.decodeStream(input, null, opt);

                input.close();

                int sourceWidth;
                int sourceHeight;

                // At 90 or 270 degrees the stored image lies sideways, so its sides are swapped to
                // compare them with the target as it will be shown.
                if (orientation == 90 || orientation == 270)
                {
                    sourceWidth = opt.outHeight;
                    sourceHeight = opt.outWidth;
                }
                else
                {
                    sourceWidth = opt.outWidth;
                    sourceHeight = opt.outHeight;
                }

                if (exactSampling)
                {
                    while (true)
                    {
                        // Raises the divisor by one until the scaled byte size fits max. For
                        // example, 4000x3000 at 2 bytes is 24,000,000 against 960,000: divisor 4
                        // gives 1,500,000, which is still too big, and divisor 5 gives 960,000,
                        // which fits, so the image decodes at 800x600.
                        double size = sourceWidth * sourceHeight * bytesPerPixel * (1f / Math.pow(sampleSize, 2d));
                        if (size <= max)
                            break;

                        sampleSize++;
                    }
                }
                else
                {
                    // Measuring a landscape source as portrait matches the 90-degree turn that
                    // process applies later.
                    if (portrait && sourceWidth > sourceHeight) // rotate
                    {
                        int temp = sourceWidth;
                        sourceWidth = sourceHeight;
                        sourceHeight = temp;
                    }

                    // Stops at the first exponent where either side, divided by 2^sampleSize, fits
                    // the target. For 4000x3000 against 800x600 the sides go to 2000x1500, then
                    // 1000x750, then 500x375, so sampleSize ends at 3 and the image is decoded at
                    // 2^(3-1) = 4, 1000x750, the last size at or above the target on both sides.
                    while (true)
                    {
                        double dw = sourceWidth / Math.pow(2d, sampleSize);
                        double dh = sourceHeight / Math.pow(2d, sampleSize);

                        if (dw <= targetWidth || dh <= targetHeight)
                            break;

                        sampleSize++;
                    }
                }

                // In power-of-two mode, the 4000x3000 example's exponent 3 becomes 4, decoding at
                // 8 to 500x375; in exact mode the divisor 5 becomes 6.
                if (sampleMode == SampleMode.EQUAL_OR_LOWER)
                    sampleSize++;

                opt = new BitmapFactory.Options();
                // In power-of-two mode sampleSize is an exponent, so the divisor is
                // 2^(sampleSize-1). If one halving already reaches the target, sampleSize stays 1
                // and the image decodes at full size. Unlike the full decode, this one does not
                // request a mutable bitmap.
                opt.inSampleSize = exactSampling ? sampleSize : (int) Math.pow(2d, sampleSize - 1);
                opt.inPreferredConfig = config;

                // A second stream is needed because the bounds pass consumed the first one.
                input = source.openStream();
                if (input == null)
                    return null;

                bitmap = BitmapFactory.decodeStream(input, null, opt);
                input.close();

                // Rotation happens only in the downsample branch, only for positive angles and only
                // for a decoded bitmap. The unrotated bitmap is recycled when createBitmap returns a
                // new object.
                if (orientation > 0 && bitmap != null)
                {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(orientation);

                    Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (bitmap != null && !bitmap.equals(rotated))
                        this.recycle(bitmap);

                    bitmap = rotated;
                }
            }
        }
        catch (IOException ex)
        {
            // An IOException, which here can only come from closing a stream, makes decode return
            // null even if decoding succeeded.
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Turns a landscape bitmap 90 degrees clockwise and returns square or portrait bitmaps
     * unchanged. The source is recycled whenever a new bitmap is produced, whatever recycleSource
     * says.
     */
    private Bitmap rotateToPortrait(Bitmap source)
    {
        if (source.getWidth() > source.getHeight())
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);

            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            if (source != null && !rotated.equals(source))
                this.recycle(source);

            source = rotated;
        }

        return source;
    }

    /**
     * Returns null for null input. For a 1000x500 source and a 400x400 target, EQUAL_OR_GREATER
     * gives 800x400 and EQUAL_OR_LOWER gives 400x200.
     */
    private Bitmap scaleToFit(Bitmap source)
    {
        Bitmap result = null;

        if (source == null)
        {
            return result;
        }
        else
        {
            FitMode fitMode = this.fitMode != null ? this.fitMode : FitMode.EQUAL_OR_GREATER;

            int sourceWidth = source.getWidth();
            int sourceHeight = source.getHeight();

            // A source already too small for the mode is stretched to exactly the target size,
            // ignoring its aspect ratio. For EQUAL_OR_GREATER that means either side at or below
            // the target; for EQUAL_OR_LOWER, both sides inside it. The source is not recycled in
            // this branch.
            if (
                    (fitMode == FitMode.EQUAL_OR_GREATER && (sourceWidth <= targetWidth || sourceHeight <= targetHeight))
                            ||
                            (fitMode == FitMode.EQUAL_OR_LOWER && (sourceWidth <= targetWidth && sourceHeight <= targetHeight))
                    )
            {
                result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
            }
            else
            {
                int resultWidth;
                int resultHeight;

                float ratioSource = (float) sourceWidth / sourceHeight;
                float ratioResult = (float) targetWidth / targetHeight;

                // A wider source under EQUAL_OR_GREATER, or a taller one under EQUAL_OR_LOWER,
                // pins the height to the target; otherwise the width is pinned. The other side
                // follows the source ratio, truncated to an int.
                if (ratioSource > ratioResult && fitMode == FitMode.EQUAL_OR_GREATER
                        ||
                        ratioSource < ratioResult && fitMode == FitMode.EQUAL_OR_LOWER)
                {
                    resultHeight = targetHeight;
                    resultWidth = (int) (resultHeight * ratioSource);
                }
                else
                {
                    resultWidth = targetWidth;
                    resultHeight = (int) (resultWidth / ratioSource);
                }

                result = Bitmap.createScaledBitmap(source, resultWidth, resultHeight, true);

                // Recycling is skipped when createScaledBitmap hands back the source itself.
                if (recycleSource && !source.equals(result))
                    this.recycle(source);
            }
        }

        return result;
    }

    /**
     * Cuts a target-sized window centered on each axis that exceeds the target; 800x600 against
     * 400x400 starts the window at (200, 100). If neither side exceeds the target, the source is
     * returned as is.
     */
    private Bitmap cropCenter(Bitmap source)
    {
        Bitmap result = null;

        if (source != null)
        {
            int sourceWidth = source.getWidth();
            int sourceHeight = source.getHeight();

            int sourceX = 0;
            int sourceY = 0;

            if (sourceWidth > targetWidth)
                sourceX = (sourceWidth - targetWidth) / 2;

            if (sourceHeight > targetHeight)
                sourceY = (sourceHeight - targetHeight) / 2;

            if (sourceX == 0 && sourceY == 0)
            {
                result = source;
            }
            else
            {
                try
                {
                    // If createBitmap rejects the window, for example because one side is narrower
                    // than the target, result stays null. The source is still recycled when
                    // recycleSource is set.
                    result = Bitmap.createBitmap(source, sourceX, sourceY, targetWidth, targetHeight);
                }
                catch (Exception ex)
                {
                    // IllegalArgumentException
                }

                if (recycleSource && !source.equals(result))
                    this.recycle(source);
            }
        }

        return result;
    }

    /**
     * Null input gives null. The order is fixed, so an EQUAL_OR_GREATER scale leaves at least the
     * target size on both sides for the crop. It also works on bitmaps that did not come from
     * load.
     */
    public Bitmap process(Bitmap source)
    {
        Bitmap result = null;

        if (source == null)
        {
            return result;
        }
        else
        {
            result = source;

            if (this.portrait)
                result = this.rotateToPortrait(result);

            if (this.resize)
                result = this.scaleToFit(result);

            if (this.crop)
                result = this.cropCenter(result);
        }

        return result;
    }

    public Bitmap load(String path)
    {
        Bitmap bitmap;

        // A plain file path has no scheme, so getOrientation takes the EXIF branch and reads the
        // file through getPath.
        Uri fileUri = Uri.parse(path);

        int orientation = -1;
        if(readOrientation)
            orientation = getOrientation(context, fileUri);

        StreamSource source = new PathStreamSource(context, path);
        bitmap = decode(source, orientation);

        return process(bitmap);
    }

    public BitmapLoader setFitMode(FitMode fitMode)
    {
        this.fitMode = fitMode;
        return this;
    }

    public BitmapLoader setSampleMode(SampleMode sampleMode)
    {
        this.sampleMode = sampleMode;
        return this;
    }

    public BitmapLoader setDownsample(boolean downsample)
    {
        this.downsample = downsample;
        return this;
    }

    public BitmapLoader setResize(boolean resize)
    {
        this.resize = resize;
        return this;
    }

    public BitmapLoader setCrop(boolean crop)
    {
        this.crop = crop;
        return this;
    }

    public BitmapLoader setReadOrientation(boolean readOrientation)
    {
        this.readOrientation = readOrientation;
        return this;
    }

    public BitmapLoader setPortrait(boolean portrait)
    {
        this.portrait = portrait;
        return this;
    }

    /**
     * Skips null and already recycled bitmaps, and requests a garbage collection after each
     * recycle.
     */
    public static void recycle(Bitmap bm)
    {
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
            System.gc();
        }
    }


    /**
     * Lets decode open the same image more than once, as the two-pass downsampling needs.
     */
    private interface StreamSource
    {
        public InputStream openStream();
    }

    private static class PathStreamSource implements StreamSource
    {
        private String path;
        private Context context;

        public PathStreamSource(Context context, String path)
        {
            this.path = path;
            this.context = context;
        }

        @Override
        public InputStream openStream()
        {
            InputStream input = null;

            try
            {
                Uri fileUri = Uri.parse(path);
                boolean isContentUri = "content".equals(fileUri.getScheme());
                if (isContentUri)
                {
                    ContentResolver cr = context.getContentResolver();
                    input = cr.openInputStream(fileUri);
                }
                else
                {
                    input = new FileInputStream(path);
                }
            }
            catch (FileNotFoundException ex)
            {
            }

            return input;
        }
    }
}
