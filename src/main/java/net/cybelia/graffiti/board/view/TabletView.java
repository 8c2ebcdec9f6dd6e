/*
 * Shows touch input as strokes painted into an offscreen ARGB bitmap through strokesCanvas, and
 * composites that layer over a background on every redraw. Touch handling, the eraser and
 * eraserAll only ever change the stroke layer. The setters only change the background fields or
 * the shared paint, and they take effect on the next redraw or the next stroke. onSizeChanged must
 * run before the first touch or eraserAll, because it creates the layer and its canvas. saveImage
 * renders the view through draw, so a saved PNG matches what onDraw paints.
 */
package net.cybelia.graffiti.board.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The drawing board: finger strokes are drawn on a transparent layer that lies over the background,
 * so the eraser and eraserAll clear strokes back to whatever background is set.
 */
public class TabletView extends View {

	/** The screen's size in pixels. */
	public static class Screen {
		public int widthPixels;
		public int heightPixels;
	}

	/**
	 * One paint serves every stroke, so colour, width and eraser changes affect only later
	 * strokes; earlier ones are already pixels in the layer.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect bounds = new Rect();
	/**
	 * Stays null until the first onSizeChanged, which is why onDraw checks it.
	 */
	private Bitmap strokes;
	private Canvas strokesCanvas;
	private int backgroundColor = Color.WHITE;
	private Bitmap backgroundBitmap;
	private float lastX, lastY;

	public TabletView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(8);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Copying the old layer at the top-left keeps existing strokes across a resize; shrinking
		// crops them, and growing leaves a transparent margin.
		Bitmap old = strokes;
		strokes = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		strokesCanvas = new Canvas(strokes);
		if (old != null) {
			strokesCanvas.drawBitmap(old, 0, 0, null);
		}
		// The background bitmap is stretched to these bounds, so even a 4x4 photo fills the whole
		// view.
		bounds.set(0, 0, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (backgroundBitmap != null) {
			canvas.drawBitmap(backgroundBitmap, null, bounds, null);
		} else {
			canvas.drawColor(backgroundColor);
		}
		if (strokes != null) {
			canvas.drawBitmap(strokes, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A down event leaves a dot, so a tap without movement still marks the board; it also
			// seeds lastX and lastY for the first line.
			strokesCanvas.drawPoint(x, y, paint);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Each move or up event joins the previous point to this one, and the round caps and
			// joins hide the seams between the segments.
			strokesCanvas.drawLine(lastX, lastY, x, y, paint);
			break;
		default:
			// Other actions are declined and do not update the last point.
			return false;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	public void setTextColor(int color) {
		paint.setColor(color);
	}

	public void setTextSize(int size) {
		paint.setStrokeWidth(size);
	}

	public void setBackgroudColor(int color) {
		backgroundColor = color;
		// Dropping the bitmap is needed because onDraw prefers a bitmap over the colour.
		backgroundBitmap = null;
		invalidate();
	}

	public void setBackgroudBitmap(Bitmap bitmap) {
		backgroundBitmap = bitmap;
		invalidate();
	}

	/** With true, strokes clear the layer back to the background; with false they draw again. */
	public void eraser(boolean on) {
		// CLEAR writes transparent pixels into the stroke layer, so the background shows through
		// where the finger passes and is never touched itself.
		paint.setXfermode(on ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
	}

	public void eraserAll() {
		// Makes the whole layer transparent; the paint settings and the background stay as they
		// are.
		strokes.eraseColor(Color.TRANSPARENT);
		invalidate();
	}

	/** Writes what the board shows to path as a PNG, making missing folders. */
	public boolean saveImage(String path) {
		Bitmap image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		// draw runs onDraw, so the image holds the background with the strokes on top.
		draw(new Canvas(image));
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value has no effect. A failure to open or write the
			// file, including a parent path that is a regular file, comes back as false.
			return image.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		}
	}

	public Screen getScreen() {
		// Reports the display's size, not this view's size.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Screen screen = new Screen();
		screen.widthPixels = metrics.widthPixels;
		screen.heightPixels = metrics.heightPixels;
		return screen;
	}
}
