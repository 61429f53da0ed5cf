/*
 * Paints the scan overlay in onDraw from the view's current size. The overlay is a centred square
 * whose side is five eighths of the shorter edge, the area around it filled with the mask colour,
 * the square outlined in the frame colour, and an optional centred label below it. Both colours
 * are read once from XML attributes in the constructor, and setLabel stores the label and asks for
 * a redraw. One Paint serves all three passes, so each pass sets its own style and colour before
 * it draws.
 */
package com.lanveria.engine.device;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lanveria.bazilua.R;

/**
 * Draws the scan frame over the camera preview: a centred square outlined in frame_color, the
 * rest dimmed with mask_color, and the label below the square.
 */
public class ViewfinderView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	/**
	 * Stays null until setLabel is called, and onDraw skips the text while it is null.
	 */
	String label;
	int labelColor = Color.WHITE;
	float labelSize;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewfinderView);
		maskColor = a.getColor(R.styleable.ViewfinderView_mask_color, 0x60000000);
		frameColor = a.getColor(R.styleable.ViewfinderView_frame_color, Color.WHITE);
		a.recycle();
		// With centre alignment the x given to drawText is the middle of the text, so width / 2
		// centres the label.
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** The label text, its colour and its size in pixels. */
	public void setLabel(String text, int color, float sizePx) {
		label = text;
		labelColor = color;
		labelSize = sizePx;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Example: a 1080x1920 view gives side 1080 * 5 / 8 = 675, left (1080 - 675) / 2 = 202 and
		// top (1920 - 675) / 2 = 622, because integer division rounds down.
		int side = Math.min(width, height) * 5 / 8;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		int right = left + side;
		int bottom = top + side;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		canvas.drawRect(0, 0, width, top, paint);
		// The side strips run only from top to bottom, so no part of the translucent mask is
		// painted twice.
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		// Two density-independent pixels, converted to pixels with the display density.
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(frameColor);
		canvas.drawRect(left, top, right, bottom, paint);

		if (label != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(labelColor);
			paint.setTextSize(labelSize);
			// The baseline sits twice labelSize below the square, so 30 px text lands 60 px under
			// the frame.
			canvas.drawText(label, width / 2f, bottom + labelSize * 2, paint);
		}
	}
}
