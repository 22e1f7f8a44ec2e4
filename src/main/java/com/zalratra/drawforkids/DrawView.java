package com.zalratra.drawforkids;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.zalratra.drawforkids.commands.BrushCommand;
import com.zalratra.drawforkids.commands.CommandHistory;
import com.zalratra.drawforkids.commands.PathCommand;
import com.zalratra.drawforkids.commands.Command;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A custom view for drawing. It represents a digital canvas with several drawing
 * tools, where the user can draw on.
 */
public class DrawView extends View {
	// Log tag for debugging
	private final String logTag = "DrawView";

	// Default stroke size
	private final int defaultSize = 5;

	// A list to track the last selected colors
	private List<Integer> lastColors;

	private Bitmap canvasBitmap;
	private Canvas canvas;

	private DrawingState drawingState;
	private DrawingState localDrawingState;

	private Paint linePaint;
	private Paint screenPaint;

	private HashMap<Integer, Path> paths;
	private HashMap<Integer, Point> points;
	private HashMap<Integer, Command> activeStrokes;

    private CommandHistory history;

	/**
	 * Constructor. It is called in response to inflating the view from a layout
	 * file.
	 */
	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);

		drawingState = new DrawingState();
		localDrawingState = new DrawingState();

		// Initialize the last colors
		lastColors = new ArrayList<Integer>();

		// Prepare the toolbox and the paintbox
		setPaintScreen(new Paint());
		setPaintLine(new Paint());

		// Prepare the paint tool
		getPaintLine().setAntiAlias(true);
		getPaintLine().setColor(Color.BLACK);
		getPaintLine().setStyle(Paint.Style.STROKE);
		getPaintLine().setStrokeWidth(20);
		getPaintLine().setStrokeCap(Paint.Cap.ROUND);

		// Prepare the paths and points lists
		paths = new HashMap<Integer, Path>();
		points = new HashMap<Integer, Point>();

        // Prepare the history
        history = new CommandHistory();

		// Strokes currently being drawn, by pointer id
		activeStrokes = new HashMap<Integer, Command>();

		// Set the default mode to Path
		drawingState.mode = DrawTool.Path;
	}

    /**
     * Starts a stroke for this pointer id in Path or Brush mode only; other modes add no entry.
     * The Paint is copied, so later color or width changes leave this stroke as it was.
     */
    private void startStroke(float x, float y, int id) {
		if (drawingState.mode == DrawTool.Path) {
            Command cmd = new PathCommand(new Paint(getPaintLine()));
            this.activeStrokes.put(id, cmd);
            cmd.addPoint(x, y);
        } else if (drawingState.mode == DrawTool.Brush) {
            prepareBrush();

            // Prepare command
            Command cmd = new BrushCommand(drawingState.brushBitmap, (int)(drawingState.brushBitmap.getWidth() * 0.5));

            activeStrokes.put(id, cmd);
            cmd.addPoint(x, y);
        }
	}

	/**
	 * Moves strokes to next position
	 */
	private void moveStrokes(MotionEvent event) {
		float x, y;
		int id;

		for (int i = 0; i < event.getPointerCount(); i++) {
			id = event.getPointerId(i);
			// Strokes are keyed by pointer id, which stays stable while pointer indices can change
			// between events.
			int index = event.findPointerIndex(id);

			// Pointers with no active stroke are skipped.
			if (this.activeStrokes.containsKey(id)) {
				x = event.getX(index);
				y = event.getY(index);

				activeStrokes.get(id).addPoint(x, y);
			}
		}
	}

	/**
	 * Ends current stroke.
	 */
	private void endStroke(int id) {
        Command cmd;

        // The finished stroke is recorded in history and painted once onto the off-screen bitmap.
        // It is then removed, so onDraw stops drawing it live.
        cmd = activeStrokes.get(id);
        // Tools other than Path and Brush started no stroke for this pointer.
        if (cmd == null)
            return;

        this.history.add(cmd);
        cmd.draw(this.canvas);

        activeStrokes.remove(id);
	}

	/**
	 * Renders the drawing history to a PNG image and saves it at the given
	 * path. In case of success, it returns the absolute path to the created
	 * file. Otherwise, it returns null.
	 */
	public String saveBitmapToFile(String absoluteFilePath) {
		// Measuring time to save
		long startTime = System.nanoTime();

		String returnValue = null;

		try {
			// Prepare the destination file
			File destinationFile = new File(absoluteFilePath);
			destinationFile.getParentFile().mkdirs();
			destinationFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(destinationFile);

			// Generate an ARGB_8888 bitmap and draw the history on it
			Bitmap saveBitmap = Bitmap.createBitmap(this.getWidth(),
				this.getHeight(), Config.ARGB_8888);
			Canvas c = new Canvas(saveBitmap);
			// Cleared to transparent, then filled white, so the PNG has an opaque white
			// background.
			c.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			c.drawColor(Color.WHITE);

            this.history.drawAll(c);
			saveBitmap.compress(CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();

			// Update result
			long endTime = System.nanoTime();
			// Nanoseconds to milliseconds, e.g. 2,500,000 ns gives 2 ms.
			long elapsed = (endTime - startTime) / 1000000;

			// Update return value
			returnValue = destinationFile.getAbsolutePath();
		} catch (Exception e) {}

		return returnValue;
	}

	/**
	 * Cleans the paint box.
	 */
	public void clear() {
		// Only the bitmap is erased; the history is kept. clearHistory clears both.
		paths.clear();
		points.clear();
		canvasBitmap.eraseColor(Color.WHITE);
		this.invalidate();
	}

	/**
	 * Adds color to the last colors.
	 */
	public void addLastColor(int color) {
		// In case the list already contains the desired color, remove it first
		if (getLastColors().contains(color)) {
			// index is an int, so remove(int) removes by position. Passing color itself would also
			// be read as a position.
			int index = getLastColors().indexOf(color);
			getLastColors().remove(index);
			getLastColors().add(0, color);
		}
		// In case it doesn't, just insert it in the first position
		else {
			getLastColors().add(0, color);
		}

		// Trim the list once it holds more than twelve colors
		if (getLastColors().size() > 12) {
			// A 12th color is kept; a 13th cuts the list to its first 11. The stored list is a
			// subList view backed by the previous list.
			setLastColors(getLastColors().subList(0, 11));
		}
	}

    /**
     * Adds a drawn stroke to the history of the drawing.
     */
    public void addToHistory(Command cmd) {
        this.history.add(cmd);
    }

	/**
	 * Saves the current image to the external public photos directory.
	 */
	public void saveToGallery() {
		// Generate a file name based on the current time
		String imageName = "Image" + System.currentTimeMillis();

		// Prepare the content values to be recorded
		ContentValues contentVals = new ContentValues();
		// The MediaStore row is inserted first; the JPEG is then written to the URI it returns.
		// Strokes still in progress are not in canvasBitmap and are not saved.
		contentVals.put(MediaStore.Images.Media.TITLE, imageName);
		contentVals.put(MediaStore.Images.Media.DATE_ADDED,
			System.currentTimeMillis() / 1000);
		contentVals.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

		// Insert the media in to the database. The provider returns the URI
		// or null in case of failure
		Uri dbURI = this
			.getContext()
			.getContentResolver()
			.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentVals);

		// Try saving
		try {
			if (dbURI == null)
				throw new IOException("MediaStore refused the image");
			OutputStream outputStream = this.getContext()
				.getContentResolver().openOutputStream(dbURI);
			canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			outputStream.flush();
			outputStream.close();
			Toast message = Toast.makeText(this.getContext(),
				R.string.message_saved, Toast.LENGTH_SHORT);
			// Centered, using half the toast's default offsets.
			message.setGravity(Gravity.CENTER, message.getXOffset() / 2,
				message.getYOffset() / 2);
			message.show();
		} catch (IOException ioe) {
			Toast message = Toast.makeText(this.getContext(),
				R.string.message_error_saving, Toast.LENGTH_SHORT);
			message.setGravity(Gravity.CENTER, message.getXOffset() / 2,
				message.getYOffset() / 2);
			message.show();
		}
	}

    /**
     * Clears the history and the canvas.
     */
    public void clearHistory() {
        this.history.clear();
        // A bitmap cannot drop single strokes. Undo, redo and clear therefore wipe it to white,
        // and undo and redo replay the remaining history.
        this.canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
        this.canvas.drawColor(Color.WHITE);
        this.invalidate();
    }

    /**
     * Checks if an undo operation is possible for the current state.
     *
     * @return
     *  True if it is possible to perform an undo operation, false otherwise.
     */
    public boolean canUndo() {
        return this.history.canUndo();
    }

    /**
     * Reverses the last action.
     */
    public void undo() {
        this.history.undo();
        this.canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
        this.canvas.drawColor(Color.WHITE);
        this.history.drawAll(canvas);
        this.invalidate();
    }

    /**
     * Re-performs the last undone action.
     */
    public void redo() {
        this.history.redo();
        this.canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
        this.canvas.drawColor(Color.WHITE);
        this.history.drawAll(canvas);
        this.invalidate();
    }

    /**
     * Checks if a redo operation is possible for the current state.
     *
     * @return
     *  True if it is possible to perform a redo operation, false otherwise.
     */
    public boolean canRedo() {
        return this.history.canRedo();
    }

	/**
	 * Getter for current drawing color. By default, it is the paint color.
	 */
	public int getDrawingColor() {
		return getPaintLine().getColor();
	}

	public DrawingState getDrawingState() {
		return drawingState;
	}

	/**
	 * Getter for the last colors drawn.
	 */
	public List<Integer> getLastColors() {
		return lastColors;
	}

	/**
	 * Getter for current line width.
	 */
	public int getLineWidth() {
		return (int) getPaintLine().getStrokeWidth();
	}

	public DrawingState getLocalDrawingSate() {
		return localDrawingState;
	}

	/**
	 * Getter for the current paint object.
	 */
	public Paint getPaintLine() {
		return linePaint;
	}

	/**
	 * Getter for the current paint object for the screen.
	 */
	public Paint getPaintScreen() {
		return screenPaint;
	}

	public void saveDrawingState() {
		// Deep copy, bitmaps included, so later tool changes do not reach the snapshot. Restore
		// copies again, so one snapshot can be restored many times.
		localDrawingState = new DrawingState(drawingState);
	}

	public void restoreDrawingState() {
		drawingState = new DrawingState(localDrawingState);
	}

	/**
	 * Builds the brush bitmap: scales the source bitmap and recolors it with
	 * the drawing color.
	 */
	public void prepareBrush() {
		// drawingState.scale acts as the target brush width in pixels, e.g. 64 on a 256 px wide
		// source gives 0.25. sourceBitmap must be set before a Brush stroke starts.
		float scale = drawingState.scale / drawingState.sourceBitmap.getWidth();

		Bitmap scaledBitmap = Bitmap.createScaledBitmap(
			drawingState.sourceBitmap,
			(int) (drawingState.sourceBitmap.getWidth() * scale),
			(int) (drawingState.sourceBitmap.getHeight() * scale), false);

		int color = getDrawingColor();
		Paint paint = new Paint();

		// Recolor the bitmap
		Bitmap recolored = Bitmap.createBitmap(scaledBitmap.getWidth(),
			scaledBitmap.getHeight(), Config.ARGB_8888);
		recolored.eraseColor(color);
		Canvas c = new Canvas(recolored);
		// DST_IN keeps the solid color fill only where the source bitmap is opaque, scaled by its
		// alpha. The result is the brush shape in the drawing color, with the source's own colors
		// dropped.
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		c.drawBitmap(scaledBitmap, 0, 0, paint);

		drawingState.brushBitmap = recolored;
	}

	@Override
	protected void onDraw(Canvas canvas) {
        Log.e(this.logTag, "onDraw");

        // With redraw state 1 the bitmap is rebuilt from every command and the flag reset;
        // otherwise the cached bitmap is reused.
        if (this.history.getState() == 1) {
            // Re-render all history items onto the canvas bitmap
            this.canvas = new Canvas(canvasBitmap);
            this.canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            this.canvas.drawColor(Color.WHITE);

            this.history.drawAll(this.canvas);

            // Render this to the screen
            canvas.drawBitmap(canvasBitmap, 0, 0, new Paint(getPaintScreen()));

            this.history.resetState();
        } else {
            // Just copy the canvas bitmap
            canvas.drawBitmap(canvasBitmap, 0, 0, new Paint(getPaintScreen()));
        }

        Command cmd;
		// Active strokes go only onto the screen canvas, above the bitmap. They reach canvasBitmap
		// in endStroke.
		for (Integer id : activeStrokes.keySet()) {
            cmd = activeStrokes.get(id);
            cmd.draw(canvas);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A new white bitmap at the new size replaces the old one, and canvas is rebound to it.
		canvasBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
			Config.ARGB_8888);
        this.canvas = new Canvas(canvasBitmap);
        canvasBitmap.eraseColor(Color.WHITE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Retrieve the action and pointer ID of the event
		int action = event.getActionMasked();
		// The action index matters only for the POINTER_DOWN and POINTER_UP actions; for DOWN and
		// UP it is 0.
		int index = event.getActionIndex();

		switch (action) {
		case MotionEvent.ACTION_DOWN: // Starts drawing
		case MotionEvent.ACTION_POINTER_DOWN:
			startStroke(event.getX(index), event.getY(index),
				event.getPointerId(index));
			break;

		case MotionEvent.ACTION_POINTER_UP: // Stops drawing
		case MotionEvent.ACTION_UP:
			endStroke(event.getPointerId(index));
			break;

		// Any other action, ACTION_MOVE included, only extends the active strokes.
		default: // Moves
			moveStrokes(event);
			break;
		}

		// Redraw
		invalidate();
		// Returning true keeps the move and up events coming after a down.
		return true;
	}

	/**
	 * Setter for current drawing color. By default, it is the paint color. It
	 * also updates the list of last colors.
	 */
	public void setDrawingColor(int color) {
		// The color goes to the front of the last colors. Only strokes started after this use it.
		addLastColor(color);
		getPaintLine().setColor(color);
	}

	public void setDrawingState(DrawingState drawingState) {
		this.drawingState = drawingState;
	}

	/**
	 * Setter for the last colors drawn.
	 */
	public void setLastColors(List<Integer> lastColors) {
		this.lastColors = lastColors;
	}

	/**
	 * Setter for custom line width.
	 */
	public void setLineWidth(int size) {
		getPaintLine().setStrokeWidth(size);
	}

	public void setLocalDrawingSate(DrawingState localDrawingSate) {
		this.localDrawingState = localDrawingSate;
	}

	/**
	 * Setter for the current paint object. You can use it to set the color,
	 * texture, stroke line width, etc.
	 */
	public void setPaintLine(Paint paintLine) {
		this.linePaint = paintLine;
	}

	/**
	 * Setter for the current paint object. You can use it to set the color,
	 * texture, stroke line width, etc. to control the rendering of the screen.
	 */
	public void setPaintScreen(Paint paintScreen) {
		this.screenPaint = paintScreen;
	}
}
