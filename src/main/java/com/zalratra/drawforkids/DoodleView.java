/*
 * Turns touch input into strokes and keeps them in an off-screen bitmap that is copied to the
 * screen on each draw. A stroke is either a line path, shown live while the finger moves and drawn
 * into the bitmap on lift, or a bitmap brush stamped into the bitmap at each touch point. Each
 * finished stroke, and each background change, is appended to drawEvents as a DrawAction. Undo and
 * redo move the last action between drawEvents and redoEvents, clear the bitmap and flag a redraw,
 * so that onDraw replays the remaining actions.
 */
package com.zalratra.drawforkids;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import actions.BackgroundAction;
import actions.BrushStamp;
import actions.DrawAction;
import actions.PathAction;

import java.util.ArrayList;

public class DoodleView extends View {
    private final String logTag = DoodleView.class.getName();
    /**
     * Read and written directly as well as through setColor and setIntColor; only those setters
     * also push the value into paint.
     */
    public int brushColor = Color.parseColor("#FFFFCC00");

    //drawing path
    private Path path;
    //drawing and canvas paint
    private Paint paint, canvasPaint;
    //brushSize
    private float brushSize;
    /**
     * Width restored by resetBrush; it is set only at setup and through setLastBrushSize, so
     * setBrushSize does not change it.
     */
    private float lastBrushSize;
    //canvas
    private Canvas drawCanvas;
    //canvas bitmap
    private Bitmap drawBitmap;

    private boolean drawing = false;
    /**
     * Used as a flag: 1 means the bitmap was wiped and onDraw must replay drawEvents before
     * showing it, 0 means the bitmap is current.
     */
    private int redrawPending = 0;
    private ArrayList<DrawAction> drawEvents;
    /**
     * Actions taken by undo, newest last; any touch event the view handles empties it.
     */
    private ArrayList<DrawAction> redoEvents;
    /**
     * Paint alpha from 0 to 255 as set by setDrawViewAlpha; it stays 0 until that is called.
     */
    private int drawAlpha;

    //bitmap brush
    public boolean useBitmapBrush;
    private Bitmap brushBitmap;
    private BrushStamp brushStamp;

    private float touchX;
    private float touchY;
    private float brushOffsetX;
    private float brushOffsetY;
    private int brushHalfWidth;
    private int brushHalfHeight;

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDrawing();
    }

    //    Приводит экран в начальное состояние
    private void resetDrawing() {
        // The bitmap is wiped here and refilled by onDraw on the next frame, so the redraw must be
        // flagged before invalidate.
        redrawPending = 1;
        setBackgroundColor(Color.WHITE);
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    //    Установки для холста
    private void setupDrawing() {
//        еще не загружено ничего
        drawEvents = new ArrayList<>();
//        нечего восстанавливать
        redoEvents = new ArrayList<>();
//        Каждый раз новый путь
        path = new Path();
//        Объект Paint задает настройки рисования. Заводим начальные значения.
        paint = new Paint();
        paint.setColor(brushColor);
        Log.d(logTag, "alpha = " + drawAlpha);
        paint.setAntiAlias(false);
        // brushSize is still 0 here; setBrushSize below sets the real width in pixels.
        paint.setStrokeWidth(brushSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

//        Попытка определения начального значения кисти в px.
        setBrushSize(10);
        lastBrushSize = brushSize;
        CornerPathEffect pe = new CornerPathEffect(40);
        paint.setPathEffect(pe);

        canvasPaint = new Paint(Paint.DITHER_FLAG);
        useBitmapBrush = false;
        Log.d(logTag, "brushSize in setupDrawing = " + brushSize);
        brushStamp = new BrushStamp(paint);
    }

    /**
     * Moves the newest undone action back to the end of drawEvents and rebuilds the whole bitmap
     * from the list; does nothing when the redo list is empty.
     */
    public void redo() {
        if (redoEvents.size() > 0) {
            drawEvents.add(redoEvents.get(redoEvents.size() - 1));
            redoEvents.remove(redoEvents.size() - 1);
            Log.d(logTag, "redoUndoList Size redo() = " + redoEvents.size());
            resetDrawing();
        }
    }

    /**
     * Switches back to the line brush: clears the filter and shader, reapplies brushColor and sets
     * the stroke to lastBrushSize, while the brushSize field keeps its value.
     */
    public void resetBrush() {
        useBitmapBrush = false;
        paint.setColorFilter(null);
        paint.setShader(null);
        paint.setColor(brushColor);
        paint.setStrokeWidth(lastBrushSize);
    }

    /**
     * Any exception thrown while the touch is handled is logged, and the event is reported as not
     * consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            Log.e(logTag, "touch event failed", e);
            return false;
        }
    }

    //    Функция очистки
    public void clear() {
        // Both histories are dropped, so nothing can be undone or redone after a clear; no replay
        // is flagged because nothing is left to draw.
        drawEvents.clear();
        redoEvents.clear();
        setBackgroundColor(Color.WHITE);
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    /**
     * Moves the newest action to redoEvents, then wipes the bitmap and lets onDraw replay
     * everything before it; does nothing when there is no history.
     */
    public void undo() {
        if (drawEvents.size() > 0) {
            redoEvents.add(drawEvents.get(drawEvents.size() - 1));
            drawEvents.remove(drawEvents.size() - 1);
            Log.d(logTag, "redoUndoList Size undo() = " + redoEvents.size());
            resetDrawing();
        }
    }

    public float getBrushSize() {
        return brushSize;
    }

    /**
     * Converts the 0 to 255 alpha to a rounded percentage, e.g. 128 / 255 * 100 = 50.2, returned
     * as 50.
     */
    public int getDrawViewAlpha() {
        return Math.round(drawAlpha / 255.0f * 100.0f);
    }

    public float getLastBrushSize() {
        return lastBrushSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
//         перерисовыватель
        if (redrawPending == 1) {
            // Replay writes into the off-screen bitmap, not the screen canvas, so it runs once per
            // undo or redo rather than on every frame.
            for (int i = 0; i < drawEvents.size(); i++) {
                drawEvents.get(i).draw(drawCanvas);
            }
            redrawPending = 0;
        }

        //        Вывод сохраненного холста
        canvas.drawBitmap(drawBitmap, 0, 0, canvasPaint);
//        вывод линий
        if (drawing && !useBitmapBrush) {
            // The live path goes straight to the screen and reaches the bitmap only on ACTION_UP;
            // bitmap stamps go into the bitmap at once, so they need no preview.
            canvas.drawPath(path, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // A fresh empty bitmap is made on every size change. drawCanvas stays null until the first
        // layout, so clear, undo and redo need the view to have been laid out.
        drawBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(drawBitmap);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //obtain last touched point
        touchX = event.getX();
        touchY = event.getY();

        if (useBitmapBrush) {
            // Top-left corner that centres the stamp on the finger: with a 27 px brush the halves
            // are 13, so a touch at (100, 50) stamps at (87, 37).
            brushOffsetX = touchX - brushHalfWidth;
            brushOffsetY = touchY - brushHalfHeight;
            Log.d(logTag, "bitmapBrush.getWidth() / 2 = " + brushBitmap.getWidth() / 2);
        }

//         Определяет действия в зависимости от типа касания
        switch (event.getAction()) {
            // zacznij rysować
            case MotionEvent.ACTION_DOWN:
                if (useBitmapBrush) {
//                    Рисует bitmapBrush на drawCanvas
                    drawCanvas.drawBitmap(brushBitmap, brushOffsetX, brushOffsetY, paint);
                    // A new BrushStamp per finger-down, so all stamps up to the lift form one
                    // undoable action.
                    brushStamp = new BrushStamp(paint);
                    brushStamp.addStamp(brushBitmap, brushOffsetX, brushOffsetY);
                } else {
                    path.moveTo(touchX, touchY);
                }
                drawing = true;
                break;

            // рисуй линию
            case MotionEvent.ACTION_MOVE:
                if (useBitmapBrush) {
                    //    Рисует bitmapBrush на drawCanvas
                    drawCanvas.drawBitmap(brushBitmap, brushOffsetX, brushOffsetY, paint);
                    brushStamp.addStamp(brushBitmap, brushOffsetX, brushOffsetY);
                } else {
//                    рисует линию от бывшей точки Другой точки
                    path.lineTo(touchX, touchY);
                }
                break;

            // сохраняй нарисованное
            case MotionEvent.ACTION_UP:
                if (useBitmapBrush) {
                    drawEvents.add(brushStamp);
                } else {
//                    рисует линию от бывшей точки Другой точки
                    path.lineTo(touchX, touchY);
//                    Рисуем путь на drawCanvas
                    drawCanvas.drawPath(path, paint);
                    // Each completed line stroke adds one action, so one undo removes one whole
                    // stroke.
                    drawEvents.add(new PathAction(path, paint));
                }
                drawing = false;
                path.reset();
                Log.d(logTag, "drawEvents.size() = " + drawEvents.size());
                break;

            // the system took the gesture away: the unfinished line is dropped
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                path.reset();
                break;

//          если ничего не подошло
            default:
                // Other actions, such as extra pointers, are not consumed and neither clear
                // redoEvents nor invalidate.
                return false;
        }

        // A handled touch starts new history, so actions undone before it can no longer be redone.
        if (redoEvents.size() > 0) {
            redoEvents.clear();
        }
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setBitmapBrush(int id) {
        brushBitmap = BitmapFactory.decodeResource(getResources(), id);
        // Scaled to a square of brushSize truncated to whole pixels, e.g. 27.5 px gives 27 by 27;
        // a later setBrushSize does not rescale it until this runs again.
        brushBitmap = Bitmap.createScaledBitmap(brushBitmap, (int) brushSize, (int) brushSize, true);
        // The multiply filter tints the brush image with the current paint colour.
        paint.setColorFilter(new PorterDuffColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY));
        brushHalfWidth = brushBitmap.getWidth() / 2;
        brushHalfHeight = brushBitmap.getHeight() / 2;
    }


    public void setBrushSize(float newSize) {
//        конвертует dp to pixel
        float pixelAmount = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newSize, getResources().getDisplayMetrics());
        Log.d(logTag, "pixelAmount = " + pixelAmount);
        // newSize times the screen density, so 10 dp at density 2.75 gives 27.5 px.
        brushSize = pixelAmount;
        paint.setStrokeWidth(brushSize);
        Log.d(logTag, "brushSize in setBrushSize = " + brushSize);
    }

    //    Изменяет цвет кисти
    public void setColor(String newColor) {
//        Проверяет, что это hex-цвет
        if (newColor.startsWith("#")) {
//            Назначет цвет строки для кисти
            brushColor = Color.parseColor(newColor);
//            Устанавливает новый цвет в paint
            paint.setColor(brushColor);
            // Only the bitmap brush gets the colour filter, so the tint is rebuilt with the new
            // colour just in that mode.
            if (useBitmapBrush) {
                paint.setColorFilter(new PorterDuffColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY));
            }
            paint.setShader(null);
        }
    }

    public void setDrawViewAlpha(int n) {
        drawAlpha = n;
        // A later setColor, setIntColor or resetBrush calls paint.setColor, which replaces this
        // alpha with the colour's own.
        paint.setAlpha(drawAlpha);
    }

    /**
     * The background shows at once; on undo and redo, resetDrawing sets it back to white before
     * the replay.
     */
    public void setDrawViewBack(Drawable p) {
        setBackground(p);
        // The background change is recorded in drawEvents, so undo moves it to the redo list like
        // a stroke.
        drawEvents.add(new BackgroundAction(this, p));
    }

    /**
     * CLEAR makes strokes drawn into the bitmap wipe its pixels to transparent, so the view
     * background shows through; it stays on paint until turned off.
     */
    public void setErase(boolean isErase) {
        if (isErase) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setXfermode(null);
        }
    }

    /**
     * Same as setColor, but takes a packed colour int with no format check.
     */
    public void setIntColor(int cr) {
        brushColor = cr;
        paint.setColor(brushColor);
        if (useBitmapBrush) {
            paint.setColorFilter(new PorterDuffColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY));
        }
        paint.setShader(null);
    }

    /**
     * Only stores the width; it is applied the next time resetBrush runs.
     */
    public void setLastBrushSize(float lastSize) {
        lastBrushSize = lastSize;
    }
}
