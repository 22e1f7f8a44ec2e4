/*
 * Static helpers shared by the test classes: single-finger gestures, off-screen rendering of a
 * view, running the paused main looper, and reading or pressing the latest alert dialog.
 * refuseMediaInserts registers a MediaStore provider that stays in place for the rest of the test.
 * Nothing else keeps state.
 */
package com.zalratra.drawforkids;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * What a finger and an eye do on the screens under test.
 */
final class Screens {
    private Screens() {
    }

    /**
     * One finger: down at the first point, through the others, up at the last (x, y pairs).
     */
    static void swipe(View view, float... xy) {
        // Every event shares one timestamp, so the view sees no time pass between points.
        long time = SystemClock.uptimeMillis();
        // last is the index of the final x, so xy needs at least one pair. With one pair no move
        // is sent, only a down and an up at the same point.
        int last = xy.length - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // Moves cover every pair after the first, the final one included, so the up lands where
        // the last move did.
        for (int i = 2; i <= last; i += 2)
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }

    /**
     * One draw of the view, background included.
     */
    static Bitmap render(View view) {
        // The view must already be laid out: createBitmap throws IllegalArgumentException for a
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * MediaStore takes no new rows: every insert gives no URI, as on a full or failing storage.
     */
    static void refuseMediaInserts() {
        // Replaces whatever provider served MediaStore, so later inserts there return null and
        // queries return no cursor.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
    }

    static void idle() {
        // Runs every task already due on the main looper; delayed tasks wait for a clock advance
        // such as idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Presses a button of the latest alert dialog and lets its handler run.
     */
    static void press(int whichButton) {
        latestAlert().getButton(whichButton).performClick();
        // The click's handlers and the dialog's dismissal are posted as messages, so idle runs
        // them before the caller checks the result.
        idle();
    }
}
